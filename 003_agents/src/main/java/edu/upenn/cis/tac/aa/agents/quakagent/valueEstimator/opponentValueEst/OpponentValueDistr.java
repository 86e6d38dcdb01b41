/*
 * Estimates an opponent's value for a query by sampling: each sample draws private info for that
 * query from the distribution, installs it in one shared OpponentValueEstimator, and reads that
 * estimator's value. expectedValue averages numSamples such draws. Identity, daily reports, init
 * and cleanup are passed on to the estimator, and init and cleanup also reach the distribution.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.opponentValueEst;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;

public class OpponentValueDistr 
{
	PrivateInfoDistr privateInfoDistr;
	OpponentValueEstimator ove;
	int numSamples;
	
	public OpponentValueDistr(PrivateInfoDistr piDistr, String id)
	{
		privateInfoDistr = piDistr;
		// The estimator starts with one initial draw, which the first sample replaces.
		ove = new OpponentValueEstimator(piDistr.generatePI());
		ove.updateIdentity(id);
		numSamples = 20;
	}
	
	public void updateIdentity(String id)
	{
		ove.updateIdentity(id);
	}
	
	public String getIdentity()
	{
		return ove.getIdentity();
	}
	
	public double sampleValue(Query query)
	{
		// Each sample replaces and cleans up the previous draw, so only the latest draw stays in
		// the estimator.
		ove.updatePrivateInfo(privateInfoDistr.generatePI(query));
		return ove.getValue(query);
	}
	
	public double expectedValue(Query query)
	{
		double value = 0.0;
		for(int i = 0; i < numSamples; i++)
			value += sampleValue(query);
		// With the fixed 20 samples, values summing to 10.0 give an expected value of 0.5.
		return value/numSamples;
	}
	
	public void updateState(DailyReports dr)
	{
		ove.updateState(dr);
	}
	
	public void init(GameInfo gi, Log lg, Config conf)
	{
		privateInfoDistr.init(gi, lg, conf);
		ove.init(gi, lg, conf);
	}
	
	public void cleanup()
	{
		privateInfoDistr.cleanup();
		ove.cleanup();
	}
}
