package edu.upenn.cis.tac.aa.agents.learning;

// an expert's suggestion
// classes implementing this interface need to override methods in Object for comparison and 
// printing

public interface Expert {
	
	/**
	 * An overload, so equals(Object) keeps Object's identity behaviour unless an implementation
	 * overrides it.
	 */
	public boolean equals(Expert other);
	public String toString();
	
}
