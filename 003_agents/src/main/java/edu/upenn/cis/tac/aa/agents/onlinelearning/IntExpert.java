/*
 * Wraps one fixed int action as an expert, keeping Object's default string form.
 */
package edu.upenn.cis.tac.aa.agents.onlinelearning;

public class IntExpert implements Expert {
	
	protected int action;
	
	public IntExpert(int myAction) {
		action = myAction;
	}
	
	public int getAction() {
		return action;
	}

}
