/*
 * Contract of the expert learners MAB and NoRegretMAB: init reads settings, selectExpert picks a
 * suggestion, addCurrentReward reports a payoff to learn from, and cleanup releases state.
 */
package edu.upenn.cis.tac.aa.agents.learning;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.util.ArrayList;

public interface LearningAlgorithm {

	public void addExperts(ArrayList<Expert> experts);
	
	public void addExpert(Expert expert);
	
	public void addCurrentReward(double reward);
	
	public Expert selectExpert();

	public void init(Log lg, Config conf);
	
	public void cleanup();
}
