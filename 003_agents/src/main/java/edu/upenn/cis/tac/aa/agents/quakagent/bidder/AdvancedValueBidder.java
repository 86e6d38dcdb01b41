package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.ValueEstimator;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that bids a percentage of the estimated value.
 * Assumes that a ValueEstimator has been implemented and can be used.
 * 
 */
public class AdvancedValueBidder extends AbstractBidder {

	protected ValueEstimator valueEst;
	protected Map<Query, Double> alphas = new HashMap<Query, Double>();
	
	// bidding strategy parameters
	protected double alphaLowValue; // bidding factor for low-Id-value queries
	protected double IdBound; // bound on Id value for classifying queries as
								// low-value
	protected double alphaDay0; // bidding factor to use for day 0
	protected double alphaLastDay; // bidding factor to use for the last day

	public double getBid(Query q) {

		// q must be in gameInfo.querySpace, which init uses to fill alphas; the lookup on the next
		// line unboxes a Double.
		double value = valueEst.getValue(q);
		double alpha = alphas.get(q);

		// check bounds
		double lastIdDist = 1.0 - dailyReports.lastId;
		if (alphaLowValue > alpha) {
			// This moves alpha toward alphaLowValue by 1 - lastId, and only ever raises it. For
			// example, alpha 0.4, alphaLowValue 0.8 and lastId 0.75 give 0.4 + 0.4*0.25 = 0.5.
			alpha = alpha + (alphaLowValue - alpha) * lastIdDist;
		}

		// On day 0 use at least the day-0 bidding factor
		if (dailyReports.day == 0) {
			log.info("AdvancedValueBidder", "getBid", "using day0 alpha; day=" + dailyReports.day);
			// The day-0 and last-day factors act as floors applied after the adjustment above, so
			// they win only when they are larger.
			if (alphaDay0 > alpha) {
				alpha = alphaDay0;
			}
		}
		
		// Be aggressive on the last day
		if (dailyReports.day == gameInfo.numDays - 2) {
			// The check is day == numDays - 2, so with numDays 60 it fires on day 58.
			log.info("AdvancedValueBidder", "getBid", "using lastDay alpha; day=" + dailyReports.day);
			if (alphaLastDay > alpha) {
				alpha = alphaLastDay;
			}			
		}

		double bid = value * alpha;

		logBid(q, bid);

		return bid;
	}

	@Override
	public void init(GameInfo gameInfo, Log lg, Config conf) {

		// call parent's init
		super.init(gameInfo, lg, conf);

		// Get parameters for bidding strategy
		valueEst = config.getValueEstimator();

		double alphaF0 = readAlphaValue("alphaF0");
		double alphaF1 = readAlphaValue("alphaF1");
		double alphaF2 = readAlphaValue("alphaF2");
		alphaDay0 = readAlphaValue("alphaDay0");
		alphaLastDay = readAlphaValue("alphaLastDay");

		// if distribution capacity == CapL, use agressive parameters
		double capacity = gameInfo.advertiserInfo.getDistributionCapacity();
		String capLStr = config.getProperty("capL");
		double capL = CommonFunctions.getDoubleFromStr(capLStr, "AdvancedValueBidder::init", log);
		String capHStr = config.getProperty("capH");
		double capH = CommonFunctions.getDoubleFromStr(capHStr, "AdvancedValueBidder::init", log);
		// Capacities are matched by exact double equality. The CapH branch runs after this one, so
		// if capL equals capH, alphaF2 ends up with the CapH value.
		if (capacity == capL) {
			alphaF0 = readAlphaValue("alphaF0CapL");
			alphaF2 = readAlphaValue("alphaF2CapL");
		}
		
		// if distribution capacity == CapH, be very aggressive
		if (capacity == capH) {
			alphaF2 = readAlphaValue("alphaF2CapH");
		}

		// Built after the capacity overrides so the overridden factors are stored. Any query type
		// other than focus level zero or one gets alphaF2.
		for (Query query : gameInfo.querySpace) {
			if (query.getType() == QueryType.FOCUS_LEVEL_ZERO) {
				alphas.put(query, alphaF0);
			} else if (query.getType() == QueryType.FOCUS_LEVEL_ONE) {
				alphas.put(query, alphaF1);
			} else {
				alphas.put(query, alphaF2);
			}
		}

		// get parameters for fixed bidding strategy
		alphaLowValue = readAlphaValue("alphaLowValue");
		IdBound = readAlphaValue("IdBound");

		// init value estimator
		valueEst.init(gameInfo, lg, conf);
	}

	/**
	 * Read a parameter from the configuration parameters.
	 * 
	 * @param alphaProp The name of the parameter.
	 * @return The value of the parameter.
	 */
	protected double readAlphaValue(String alphaProp) {
		String alphaStr = config.getProperty(alphaProp);
		// Any failure, including a missing property, where valueOf gets null and throws, yields
		// 0.2. Non-alpha parameters read through here fall back to 0.2 as well.
		double alpha = 0.2;
		try {
			alpha = Double.valueOf(alphaStr);
		} catch (Exception e) {
			log.config("AdvancedValueBidder", "constructor", "Cannot parse value of " + alphaProp + " from config file: " + e.getMessage());
			alpha = 0.2; // fall back on some default values
		}
		return alpha;
	}
	
	@Override
	public void updateState(DailyReports dailyReports) {
		super.updateState(dailyReports);
		valueEst.updateState(dailyReports);

	}
	
	@Override
	public void cleanup() {
		valueEst.cleanup();
	}

}
