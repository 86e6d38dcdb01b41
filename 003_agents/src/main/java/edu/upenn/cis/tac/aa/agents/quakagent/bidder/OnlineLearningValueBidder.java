package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.SalesReport;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.learning.DoubleExpert;
import edu.upenn.cis.tac.aa.agents.learning.Expert;
import edu.upenn.cis.tac.aa.agents.learning.LearningAlgorithm;
import edu.upenn.cis.tac.aa.agents.learning.NoRegretMAB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that bids a percentage of the estimated value. The percentage changes
 * using learning.
 * 
 * 
 */
public class OnlineLearningValueBidder extends AdvancedValueBidder {

	// Bidding strategy parameters
	double alpha0;
	/**
	 * Four experts with initial probabilities; initp values missing from the config each fall back
	 * to 0.2.
	 */
	double alpha1;
	double alpha2;
	double alpha3;
	double initp0;
	double initp1;
	double initp2;
	double initp3;

	// the learning algorithms for each query
	protected Map<Query, LearningAlgorithm> algorithmMap = new HashMap<Query, LearningAlgorithm>();

	public double getBid(Query q) {

		double value = valueEst.getValue(q);
		double alpha = alphas.get(q);

		// The learned alpha replaces the configured per-query factor.
		alpha = getAlpha(q); // get learned alpha

		// dbg
		this.logAlpha(q, alpha);

		// check bounds
		double lastIdDist = 1.0 - dailyReports.lastId;
		// Applied unconditionally, so alpha can move up or down toward alphaLowValue by 1 -
		// lastId.
		alpha = alpha + (alphaLowValue - alpha) * lastIdDist;
		double bid = value * alpha;

		logBid(q, bid);

		return bid;
	}

	/**
	 * 
	 * Returns the learned alpha
	 * 
	 * @param q
	 * @return
	 */
	protected double getAlpha(Query q) {

		// select the algorithm assigned to this query
		LearningAlgorithm alg = algorithmMap.get(q);

		// get expert, according to learning algorithm
		DoubleExpert expert = (DoubleExpert) alg.selectExpert();

		return expert.getAction();
	}

	@Override
	public void updateState(DailyReports dr) {
		// super.updateState stores dr as dailyReports and updates the value estimator first.
		super.updateState(dr);

		// update state for AdvancedValueBidder.
		// update state for ConversionEstimator.

		// signal online learning algorithm
		for (Query query : gameInfo.querySpace) {

			// check if we can compute profit
			SalesReport sr = dailyReports.getLatestSalesReport();
			QueryReport qr = dailyReports.getLatestQueryReport();

			if (sr == null || qr == null || gameInfo.startOfGame) {
				continue;
			}

			// Don't add reward in case prConv is too low
			double prConv = dr.getLastDayPrConv(query);
			// A query whose last-day conversion probability is below 0.10 contributes no reward
			// that day.
			if (prConv < 0.10) {
				continue;
			}

			// compute profit and add to bidding agent s.t. he can learn
			double revenue = sr.getRevenue(query);
			double cost = qr.getCost(query);

			this.updateOnlineLearning(query, revenue - cost);
		}
	}

	@Override
	public void init(GameInfo gameInfo, Log lg, Config conf) {

		// call parent's init
		super.init(gameInfo, lg, conf);

		// Get parameters for bidding strategy
		alpha0 = readAlphaValue("alpha0");
		alpha1 = readAlphaValue("alpha1");
		alpha2 = readAlphaValue("alpha2");
		alpha3 = readAlphaValue("alpha3");
		initp0 = readAlphaValue("initp0");
		initp1 = readAlphaValue("initp1");
		initp2 = readAlphaValue("initp2");
		initp3 = readAlphaValue("initp3");

		// initialize online learning algorithm
		initLearning();
	}

	protected void initLearning() {

		// init experts and their initial probabilities
		ArrayList<Expert> experts = new ArrayList<Expert>();
		ArrayList<Double> initProbs = new ArrayList<Double>();

		experts.add(new DoubleExpert(alpha0));
		experts.add(new DoubleExpert(alpha1));
		experts.add(new DoubleExpert(alpha2));
		experts.add(new DoubleExpert(alpha3));
		initProbs.add(initp0);
		initProbs.add(initp1);
		initProbs.add(initp2);
		initProbs.add(initp3);

		// get minReward & maxReward
		double minReward = 0;
		double maxReward = 2500.0;

		for (Query q : gameInfo.querySpace) {
			// Each query gets its own NoRegretMAB, but all of them receive the same experts and
			// initProbs list instances.
			NoRegretMAB nrm = new NoRegretMAB(experts, initProbs,
					gameInfo.numDays, minReward, maxReward);
			// Initialized before being stored, so getAlpha never sees an uninitialized algorithm.
			nrm.init(log, config);
			algorithmMap.put(q, nrm);
		}

	}

	protected void updateOnlineLearning(Query q, double reward) {

		LearningAlgorithm alg = algorithmMap.get(q);

		// signal algorithm
		alg.addCurrentReward(reward);

	}

	/**
	 * For logging the alpha value for a given query.
	 * 
	 * @param q
	 * @param alpha
	 */
	protected void logAlpha(Query q, double alpha) {
		String manQ = q.getManufacturer();
		String compQ = q.getComponent();
		String logMessage = "Query (" + manQ + "," + compQ + "):";
		logMessage += " alpha = " + alpha;
		log.info("OnlineLearningValueBidder", "getAlpha", logMessage);
	}

}
