package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.QueryType;
import edu.umich.eecs.tac.props.SalesReport;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.learning.DoubleExpert;
import edu.upenn.cis.tac.aa.agents.learning.Expert;
import edu.upenn.cis.tac.aa.agents.learning.LearningAlgorithm;
import edu.upenn.cis.tac.aa.agents.learning.MAB;

import java.util.ArrayList;

/**
 * A class that bids a percentage of the estimated value. The percentage changes
 * using learning.
 * 
 * 
 */
public class LearningValueBidder extends AdvancedValueBidder {

	
	// Bidding strategy parameters
	double alpha0;
	/**
	 * Each of these three factors becomes one expert, shared by all focus levels.
	 */
	double alpha1;
	double alpha2;

	// the learning algorithms
	LearningAlgorithm algF0;
	LearningAlgorithm algF1;
	LearningAlgorithm algF2;

	public double getBid(Query q) {

		double value = valueEst.getValue(q);
		double alpha = alphas.get(q);

		alpha = getAlpha(q); // TODO Check if this is OK

		// dbg
		this.logAlpha(q, alpha);

		// check bounds
		double lastIdDist = 1.0 - dailyReports.lastId;
		// Unlike the parent, this is applied unconditionally, so it can lower alpha too. lastId 1
		// leaves alpha unchanged, and lastId 0 sets it to alphaLowValue.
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

		// All queries of one focus level share one algorithm; types other than level zero or one
		// fall to algF2.
		LearningAlgorithm alg = algF2;

		if (q.getType() == QueryType.FOCUS_LEVEL_ZERO) {
			alg = algF0;
		} else if (q.getType() == QueryType.FOCUS_LEVEL_ONE) {
			alg = algF1;
		}

		// The cast holds because initLearning adds only DoubleExpert instances.
		DoubleExpert expert = (DoubleExpert) alg.selectExpert();
		return expert.getAction();
	}

	@Override
	public void updateState(DailyReports dr) {
		super.updateState(dr);

		// update state for AdvancedValueBidder.
		// update state for ConversionEstimator.

		// signal online learning algorithm

		for (Query query : gameInfo.querySpace) {

			// check if we can compute profit
			SalesReport sr = dailyReports.getLatestSalesReport();
			QueryReport qr = dailyReports.getLatestQueryReport();

			// No reward is recorded at game start or until both reports exist.
			if (sr == null || qr == null || gameInfo.startOfGame) {
				continue;
			}

			// compute profit and add to bidding agent s.t. he can learn
			double revenue = sr.getRevenue(query);
			double cost = qr.getCost(query);

			// Several queries of the same focus level each add a reward to the same algorithm on
			// one update.
			this.updateOnlineLearning(query, revenue - cost);

		}
	}

	@Override
	public void init(GameInfo gameInfo, Log lg, Config conf) {
		super.init(gameInfo, lg, conf);

		// Must be read before initLearning, which builds the experts from these values; super.init
		// has already set config.
		alpha0 = readAlphaValue("alpha0");
		alpha1 = readAlphaValue("alpha1");
		alpha2 = readAlphaValue("alpha2");

		// initialize online learning algorithm
		initLearning();
	}

	protected void initLearning() {

		ArrayList<Expert> experts = new ArrayList<Expert>();

		experts.add(new DoubleExpert(alpha0));
		experts.add(new DoubleExpert(alpha1));
		experts.add(new DoubleExpert(alpha2));

		double minReward = 0;
		double maxReward = 2500.0;

		// The same expert list instance is passed to all three algorithms.
		algF0 = new MAB(experts, "f0values", true, minReward, maxReward);
		algF1 = new MAB(experts, "f1values", true, minReward, maxReward);
		algF2 = new MAB(experts, "f2values", true, minReward, maxReward);

		algF0.init(log, config);
		algF1.init(log, config);
		algF2.init(log, config);

	}

	protected void updateOnlineLearning(Query q, double reward) {
		LearningAlgorithm alg = algF2;

		if (q.getType() == QueryType.FOCUS_LEVEL_ZERO) {
			alg = algF0;
		} else if (q.getType() == QueryType.FOCUS_LEVEL_ONE) {
			alg = algF1;
		}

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
		log.info("LearningValueBidder", "getAlpha", logMessage);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		algF0.cleanup();
		algF1.cleanup();
		algF2.cleanup();
	}

}
