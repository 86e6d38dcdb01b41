package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.Query;

/**
 * Per-query probability that a user goes on to the next ad slot, uniform between the
 * continuationProb_LB and continuationProb_UB config values.
 */
public class ContinuationProbDistr extends QualityScoreDistr {

	int numSamples = 10;

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {
		gameInfo = gi;
		config = conf;
		log = lg;

		double lb = CommonFunctions.getDoubleFromStr(conf.getProperty("continuationProb_LB"), "ContinuationProbDistr::init", lg);
		double ub = CommonFunctions.getDoubleFromStr(conf.getProperty("continuationProb_UB"), "ContinuationProbDistr::init", lg);
		for (Query query : gi.querySpace) {
			setLB(query, lb);
			setUB(query, ub);
		}
	}

	/**
	 * One sample suffices when sample(query) returns the midpoint of a narrow interval.
	 */
	public int getNumSamples(Query query) {
		if ((getUB(query) - getLB(query)) <= tolerance)
			return 1;
		return numSamples;
	}
}
