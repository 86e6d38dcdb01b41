package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.SalesReport;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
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
 * A bidder that uses online learning to adapt its bidding strategy.
 * 
 */
public class OnlineLearningBidder extends AbstractBidder {

	/**
	 * Unlike the value bidders, each query has its own algorithm, and the chosen expert's action
	 * is the bid itself, not a factor on value.
	 */
	protected Map<Query, LearningAlgorithm> algorithmMap = new HashMap<Query, LearningAlgorithm>();

	@Override
	public double getBid(Query q) {

		double bid = 0.0;

		// get the algorithm assigned to this query
		LearningAlgorithm alg = algorithmMap.get(q);

		// q must be a key from querySpace, or alg is null.
		DoubleExpert expert = (DoubleExpert) alg.selectExpert();
		bid = expert.getAction();

		return bid;
	}

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {

		// Call parent's init
		super.init(gi, lg, conf);

		// Initialize learning algorithm
		this.initLearning();
	}

	@Override
	public void updateState(DailyReports dr) {
		super.updateState(dr);

		for (Query query : gameInfo.querySpace) {

			// check if we can compute profit
			SalesReport sr = dailyReports.getLatestSalesReport();
			QueryReport qr = dailyReports.getLatestQueryReport();

			if (sr == null || qr == null || gameInfo.startOfGame) {
				continue;
			}

			// compute profit and add to bidding agent s.t. he can learn
			double revenue = sr.getRevenue(query);
			double cost = qr.getCost(query);

			this.updateOnlineLearning(query, revenue - cost);
		}
	}

	protected void initLearning() {

		ArrayList<Expert> experts = new ArrayList<Expert>();

		for (int i = 0; i < Constants.BID_VALUES.length; i++) {
			experts.add(new DoubleExpert(Constants.BID_VALUES[i]));
		}

		// get minReward & maxReward
		double expNumClickers = 11000.0;
		double probClickUB = 0.4;
		double CPC = 25;
		double VPC = 25;
		// EC = 11000 * 0.4 = 4400, so rewards are bounded to [-110000, 110000] at 25 per click.
		double EC = expNumClickers * probClickUB;
		double minReward = -EC * CPC;
		double maxReward = EC * VPC;

		for (Query q : gameInfo.querySpace) {
			LearningAlgorithm alg = new NoRegretMAB(experts, gameInfo.numDays, minReward, maxReward);
			alg.init(log, config);
			algorithmMap.put(q, alg);
		}
	}

	protected void updateOnlineLearning(Query q, double reward) {

		// get the algorithm assigned to this query
		LearningAlgorithm alg = algorithmMap.get(q);

		// signal algorithm
		alg.addCurrentReward(reward);

	}

}
