package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator.ProfitEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator.SamplingProfitEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.SimpleValueEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.ValueEstimator;

/**
 * A bidding strategy that picks the bid with the highest estimated profit.
 * 
 * Implemented based on the ProfitEstimator and ValueEstimator interfaces.
 * 
 */
public class ProfitOptimalBidder extends AbstractBidder {

	protected ProfitEstimator profitEst;
	protected ValueEstimator valueEst;

	/**
	 * The estimator types are fixed here rather than taken from config.
	 */
	public ProfitOptimalBidder() {
		profitEst = new SamplingProfitEstimator();
		valueEst = new SimpleValueEstimator();
	}

	public double getBid(Query query) {

		return getBestBid(query);
	}

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {
		// call parent's init
		super.init(gi, lg, conf);

		profitEst.init(gameInfo, lg, conf);
		valueEst.init(gameInfo, lg, conf);
	}

	@Override
	public void updateState(DailyReports dr) {
		super.updateState(dr);
		profitEst.updateState(dailyReports);
		valueEst.updateState(dailyReports);
	}

	@Override
	public void cleanup() {
		profitEst.cleanup();
		valueEst.cleanup();
	}

	/*
	 * Method that returns the bid that has the highest expected profit (as
	 * estimated by the ProfitEstimator).
	 * 
	 * Assumes values of alpha in range [0.0, 1.0], meaning we never bet more
	 * than our value, so as not to run significant losses.
	 */
	protected double getBestBid(Query query) {
		
		// estimate the value of the current page view
		double value = valueEst.getValue(query);
		
		// find the bid that results in maximum expected profit
		double numBids = 10.0;
		// bestProfit starts at 0, so if no candidate has positive estimated profit, bestAlpha
		// stays 0 and the bid is 0.
		double bestAlpha = 0.0;
		double bestProfit = 0.0;
		double alpha = 0.0;
		// Tries alpha 0.1 through 0.9 in nine steps; 0 and 1.0 are never tried.
		for (int i=1; i<numBids; i++) {

			// get the alpha that corresponds to the bid
			alpha = i/numBids;
			
			// assumes alpha is always in the range [0, 1]
			double profit = profitEst.getProfit(query, value, alpha*value);
			
			// A strict comparison keeps the lower alpha on ties.
			if (profit > bestProfit) {
				bestAlpha = alpha;
				bestProfit = profit;
			}
		}
		
		log.info("ProfitOptimalBidder", "getBestBid", "Query: " + query.toString() + ": alpha=" + bestAlpha);
		
		// For example, value 2.0 with best alpha 0.3 bids 0.6.
		return bestAlpha*value;
	}
}
