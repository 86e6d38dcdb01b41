/*
 * Estimates CTR for a query and bid by nested sampling: ten positions are drawn from the position
 * estimator, and for each one the model-based estimator's CTR is averaged over ten generated
 * private info samples, so one call makes a hundred CTR evaluations. init must run first; it hands
 * game info to all three helpers and tells the private info distribution the advertiser's
 * specialties and capacity. Quality scores feed the distribution's advertiser effect, while daily
 * reports update only the position estimator.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;
import edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator.PositionEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator.SimplePositionEstimator;

public class SimpleCTREstimator extends AbstractCTREstimator {

	ModelPositionCTREst pctrEst;
	PrivateInfoDistr piDistr;
	PositionEstimator posEst;

	public SimpleCTREstimator() {
		posEst = new SimplePositionEstimator();
		pctrEst = new ModelPositionCTREst();
		piDistr = new PrivateInfoDistr();
	}

    public double getCTR(Query query, double bid) {
    	return getCTREst(query, bid);
    }

    protected double getCTREst(Query query, double bid) {
		int numSamples = 10;
		double ctr = 0.0;
		for (int i = 0; i < numSamples; i++) {
			// A sampled position of 0 adds 0, since ModelPositionCTREst returns 0 there, and that
			// lowers the average.
			int position = posEst.getPositionSample(query, bid);
			ctr += aveCTR(query, position, bid);
		}
    	return ctr / numSamples;
    }

	public void updateQualityScore(Query query, double qualityScore) {
		piDistr.knowAdvEffect(query, qualityScore);
	}
    public void updateState(DailyReports dailyReports) {
    	posEst.updateState(dailyReports);
    }

	@Override
	public void init(GameInfo gameInfo, Log log, Config config) {
		super.init(gameInfo, log, config);
		posEst.init(gameInfo, log, config);
		pctrEst.init(gameInfo, log, config);
		piDistr.init(gameInfo, log, config);
		piDistr.knowManSpec(gameInfo.advertiserInfo.getManufacturerSpecialty());
		piDistr.knowCompSpec(gameInfo.advertiserInfo.getComponentSpecialty());
		piDistr.knowCapacity(gameInfo.advertiserInfo.getDistributionCapacity());
	}

	public void cleanup() {
		posEst.cleanup();
		piDistr.cleanup();
    }

    //
    // Helper functions
    //
    // Returns average CTR over the nsamples
    protected double aveCTR(Query query, int position, double bid) {
    	int numSamples = 10;
    	double ctr = 0.0;
    	for (int i = 0; i < numSamples; i++) {
    	    PrivateInfo pi = piDistr.generatePI(query);
    	    // The ad comes from the ad selector, so every sample for the query uses the same ad.
    	    ctr += pctrEst.getCTR(pi, query, position, gameInfo.adSelector.getAd(query), bid);
    	}
    	return ctr / numSamples;
    }
}
