package edu.upenn.cis.tac.aa.agents.onlinelearning;

import java.util.Collection;

/**
 * A round is selectExpert followed by addCurrentReward, which credits the reward to the expert
 * just selected.
 */
public interface OnlineLearningAlgorithm {

	
	/** Replaces all the current experts with these.
	 * @param experts
	 */
	public void addExperts(Collection<Expert> experts);
	public void addExpert(Expert newExpert);
	
	public void addCurrentReward(double reward);
	
	public Expert selectExpert();
	
}
