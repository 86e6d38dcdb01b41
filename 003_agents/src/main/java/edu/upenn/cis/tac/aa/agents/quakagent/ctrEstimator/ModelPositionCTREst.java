package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;

// Estimates the CTR at a position from the baseline CTR (ad type + advertiser effect)
// and sampled continuation probabilities.

public class ModelPositionCTREst extends AbstractPositionCTREst {
	public double getCTR(PrivateInfo pi, Query query, int position, Ad ad, double bid) {
		// Position 0 stands for the ad not being shown, so its CTR is zero.
		if (position == 0) return 0.0;

		double convPr = 0.0; // conversion probability is not modelled yet
		double baselineCTR = getBaselineCTR(ad, pi.getAdvEffect(query), query, position, bid);
		return getAveCTR(baselineCTR, convPr, position, query);
	}

	protected double getAveCTR(double baselineCTR, double convPr, int position, Query query) {
		int numSamples = gameInfo.continuationProbs.getNumSamples(query);
		double CTR = 0.0;
		for (int i = 0; i < numSamples; i++)
			CTR += getCTRSample(baselineCTR, convPr, position, query);

		// The samples are summed without baselineCTR, so multiplying once here gives the mean of
		// baselineCTR times each sample. If numSamples is 0, this is 0.0/0 and returns NaN.
		return (baselineCTR * CTR) / numSamples;
	}

	/**
	 * One sample is the chance a user continues past every slot above position. Promoted slots above
	 * use the baseline raised by 1.3. For example, with position 3, 1 promoted slot and convPr 0:
	 * (p*(1-1.3b)) * (p*(1-b)); with position 2 and 2 promoted slots: p*(1-1.3b).
	 */
	protected double getCTRSample(double baselineCTR, double convPr, int position, Query query) {
		double ctProb = gameInfo.continuationProbs.sample(query);
		int numProSlots = gameInfo.slotInfo.getPromotedSlots();

		if (numProSlots > 0) { // promoted slots above
			int proSlotsAbove = Math.min(numProSlots, position-1);
			double newBaselineCTR = baselineCTR * 1.3;
			double ctrSample = Math.pow(ctProb * (1 - newBaselineCTR + newBaselineCTR * convPr), proSlotsAbove);
			ctrSample *= Math.pow(ctProb * (1 - baselineCTR + baselineCTR * convPr), position-1-proSlotsAbove);
			return ctrSample;
		}
		return Math.pow(ctProb * (1 - baselineCTR + baselineCTR * convPr), position-1);
	}
}
