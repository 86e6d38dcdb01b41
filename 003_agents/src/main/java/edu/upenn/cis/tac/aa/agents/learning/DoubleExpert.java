package edu.upenn.cis.tac.aa.agents.learning;

// a class with a double value to represent an expert's suggestion

public class DoubleExpert implements Expert{
	protected double action;
	
	public DoubleExpert(double myAction){
		action = myAction;
	}
	
	public double getAction(){
		return action;
	}
	
	public String toString(){
		return Double.valueOf(getAction()).toString();
	}
	
	/**
	 * Overloads Object.equals with an Expert parameter. Actions must match exactly under double
	 * ==.
	 */
	public boolean equals(Expert e){
		if (!(e instanceof DoubleExpert)){
			return false;
		}
		
		DoubleExpert de = (DoubleExpert)e;
		
		return action == de.getAction();
	}
}
