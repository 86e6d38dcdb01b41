/*
 * Wraps one fixed double action as an expert; its string form is that number's Double text.
 */
package edu.upenn.cis.tac.aa.agents.onlinelearning;

public class DoubleExpert implements Expert {
	
	protected double action;
	
	public DoubleExpert(double myAction) {
		action = myAction;
	}
	
	public double getAction() {
		return action;
	}
	
	@Override
	public String toString() {
		return ((Double)getAction()).toString();
	}

}
