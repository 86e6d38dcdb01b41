/*
 * Lists four user types, F0, F1, F2 and IS, with no data or behavior attached.
 */
package edu.upenn.cis.tac.aa.agents.common;

public enum UserType {
	F0,
	F1, 
	F2,
	IS
}
