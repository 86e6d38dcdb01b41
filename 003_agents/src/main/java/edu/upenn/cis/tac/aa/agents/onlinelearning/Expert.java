/*
 * Common type for learner experts; implementers need supply only a string form.
 */
package edu.upenn.cis.tac.aa.agents.onlinelearning;

public interface Expert {
	
	public String toString();

}
