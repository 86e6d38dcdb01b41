/*
 * Reuses SimpleValueEstimator's value model for an opponent whose specialties and capacity come
 * from a guessed PrivateInfo that can be swapped per sample. Each day updateState reads the latest
 * query report for this opponent's identity and keeps a running average slot per query. It also
 * estimates yesterday's conversions as CTR times impressions times conversion rate, and refreshes
 * the sales total behind the capacity penalty. getPredictedCTR turns the average slot into a CTR
 * by interpolating between the two neighbouring slots. init sets the user distribution, reads
 * num_pos from the config and seeds every query's average position at 4.0.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.opponentValueEst;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.LearnedPositionCTREst;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.PositionCTREst;
import edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator.SimpleLearnedUserDistr;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.SimpleValueEstimator;

import java.util.HashMap;
import java.util.Map;

public class OpponentValueEstimator extends SimpleValueEstimator 
{
	/**
	 * Owned here: cleaned up when replaced and in cleanup.
	 */
	PrivateInfo privateInfo;
	String identity;
	PositionCTREst ctrEst;
	// for the purpose of predicting CTR
	Map<Query, Double> averagePosition;
	/**
	 * Slot count from config; a query where the opponent got no slot counts as NUM_POS+1 in the
	 * average.
	 */
	int NUM_POS;

	public OpponentValueEstimator(PrivateInfo pi) 
	{
		super();
		privateInfo = pi;
		ctrEst = new LearnedPositionCTREst();
		averagePosition = new HashMap<Query, Double>();
		NUM_POS = 5;
	}

	public void updateIdentity(String id) 
	{
		identity = id;
	}

	public String getIdentity() 
	{
		return identity;
	}
	
	public void updatePrivateInfo(PrivateInfo pi)
	{
		// The inherited specialty and capacity fields are overwritten so later value computations
		// use the new draw.
		privateInfo.cleanup();
		privateInfo = pi;
		manSpecialty = pi.getManSpecialty();
		compSpecialty = pi.getCompSpecialty();
		capacity = pi.getCapacity();
	}

	@Override
	protected void logStuff(Query query, double value) 
	{
		String manQ = query.getManufacturer();
		String compQ = query.getComponent();
		double predConv = 0;
		for (Query q : gameInfo.querySpace)
			predConv += predictTodayConversions(q);
		double predictedCTR = getPredictedCTR(query);
		
		
		String logMessage = "Query (" + manQ+ "," + compQ+ "):";
		logMessage += " Ave position=" +averagePosition.get(query);
		logMessage += "; ave CTR=" + predictedCTR;
		logMessage += "; past conversions=" + salesLastFiveDays;
		logMessage += "; capacity=" + capacity;
		logMessage += "; predicted Pr{conversion}=" + getTodayConversionRate(query);
		logMessage += "; predicted conversions=" + predConv;
		logMessage += "; Id=" + getIdEst();
		logMessage += "; Pr{Conv|click, u in Fl}=" + getPrConversion(query);
		logMessage += "; Pr{u in Fl}=" + getPrFocusedShopper(query);
		logMessage += "; value = " +value;
		log.info("OpponentValueEstimator", "getValue",  logMessage);
	}
	
	@Override
	protected int predictTodayConversions(Query query)
	{
		int totalUsers = userDistr.totalActiveUsers(query);
		double predictedCTR = getPredictedCTR(query);
		double expectedConversions = totalUsers*predictedCTR*getTodayConversionRate(query);
		// Rounds up, so 100 users with CTR 0.2 and rate 0.12 give 2.4, hence 3 conversions.
		return (int) Math.ceil(expectedConversions);
	}
	
	protected double getPredictedCTR(Query query)
	{
		// interpolate the CTR between the positions below and above the average position
		Ad myAd = dailyReports.getLatestQueryReport().getAd(query, identity);
		// With an average of 2.3, slots 2 and 3 are used with weight 0.3, giving 0.7 times CTR(2)
		// plus 0.3 times CTR(3); an integer average makes both slots equal and the weight 0.
		int position1 = (int) Math.floor(averagePosition.get(query));
		double predictedCTR1 = ctrEst.getCTR(privateInfo, query, position1, myAd, 10.0);
		int position2 = (int) Math.ceil(averagePosition.get(query));
		double predictedCTR2 = ctrEst.getCTR(privateInfo, query, position2, myAd, 10.0);
		double weight = averagePosition.get(query)-position1;
		return (predictedCTR1*(1-weight)+predictedCTR2*weight);
	}

	@Override
	protected double getTodayConversionRate(Query query)
	{
		// Only sales above capacity are penalised: 520 sales against capacity 500 give lambda^20,
		// while sales at or under capacity give a factor of 1.
		int todayDiff = Math.max(0, salesLastFiveDays-capacity);
		double Id = Math.pow(lambda, todayDiff);
		return getConversionRate(query, Id);
	}
	
	@Override
	public void updateState(DailyReports dr) 
	{
		dailyReports = dr;
		userDistr.updateState(dr);
		QueryReport qr = dailyReports.getLatestQueryReport();

		numDays++;
		// Trimming before the add keeps the list at most window-1 entries long.
		if (conversionList.size() == window - 1)
			conversionList.remove(0);

		int todayConversions = 0;
		for (Query query : gameInfo.querySpace) {
			// update average position
			int myPosition = (int) qr.getPosition(query, identity);
			int position = myPosition;
			// A report position of 0 means no slot, so it is averaged as one past the last slot.
			if (myPosition == 0)
				position = NUM_POS+1;
			// Until day 3 the seed of 4.0 stays; on day 3 a seed of 4.0 and slot 2 give
			// (2*4.0+2)/3, about 3.33.
			if (numDays > 2)
			{
				averagePosition.put(query, ((numDays-1)*averagePosition.get(query)+position)/numDays);
			}


			// compute number of conversions
			Ad myAd = qr.getAd(query, identity);
			// The raw position is used here, including 0 for no slot.
			double estCTR = ctrEst.getCTR(privateInfo, query, myPosition,
					myAd, 100);
			double estId = getIdEst();
			int numImpressions = qr.getImpressions(query);
			double convPr = getConversionRate(query, estId);
			// Each query's estimate is truncated before summing.
			todayConversions += (int) (estCTR * numImpressions * convPr);
			log.info("OpponentValueEstimator", "updateState", query.toString()
					+ ": num est conversions yesterday=" + todayConversions
					+ " CTR=" + estCTR + " convRate=" + convPr);
		}
		log.info("OpponentValueEstimator", "updateState",
				"total estimated conversions yesterday=" + todayConversions);
		// Yesterday's estimate is added to the past conversions the superclass reports.
		salesLastFiveDays = todayConversions + getPastConversions();

		conversionList.add(todayConversions);
	}

	// for logging only
	protected void logPosition(Query query, int position)
	{
		String msg = "Query " + query.toString() + ": position=" + position;
		log.info("OpponentValueEstimator", "logPosition", msg);
	}


	@Override
	public void init(GameInfo gi, Log lg, Config conf) 
	{
		userDistr = new SimpleLearnedUserDistr();
		super.init(gi, lg, conf);
		ctrEst.init(gi, lg, conf);
		String str = config.getProperty("num_pos");
		NUM_POS = CommonFunctions.getIntFromStr(str, "OpponentValueEstimator::init", log);

		// Copied from the private info, here and on each updatePrivateInfo.
		manSpecialty = privateInfo.getManSpecialty();
		compSpecialty = privateInfo.getCompSpecialty();
		capacity = privateInfo.getCapacity();
		// Falls back to an empty identity if none was set.
		if (identity == null)
			identity = "";
		for (Query query: gi.querySpace)
		{
			// Every query starts with an average position of 4.0.
			averagePosition.put(query, 4.0);
		}
	}

	@Override
	public void cleanup() 
	{
		super.cleanup();
		// The current private info is also released.
		privateInfo.cleanup();
	}
}
