/*
 * An expert whose suggestion is a list of doubles, copied in the constructor so later changes to
 * the caller's list do not reach it. getAction() hands out the internal list itself, equals
 * compares the lists element by element, and toString prints the values between brackets, as "[
 * 1.0 2.0 ]".
 */
package edu.upenn.cis.tac.aa.agents.learning;

import java.util.ArrayList;

public class DoubleVectorExpert implements Expert{
	protected ArrayList<Double> actions;
	
	public DoubleVectorExpert(ArrayList<Double> myActions){
		actions = new ArrayList(myActions);
	}
	
	public ArrayList<Double> getAction(){
		return actions;
	}
	
	public double getAction(int index){
		return actions.get(index);
	}
	
	public String toString(){
		String str = "[ ";
				
		for (int i = 0; i < actions.size(); i++){
			str += Double.valueOf(getAction(i)).toString() + " ";
		}
		
		str += "]";
		
		return str;
	}
	
	public boolean equals(Expert e){
		if (!(e instanceof DoubleVectorExpert)){
			return false;
		}
		
		DoubleVectorExpert de = (DoubleVectorExpert)e;
		
		return actions.equals(de.getAction());
	}
}
