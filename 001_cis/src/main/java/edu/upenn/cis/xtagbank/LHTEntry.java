/*
 * Holds a scan direction, LEFT or RIGHT, and a set of candidate strings that starts empty.
 */
package edu.upenn.cis.xtagbank;

import java.util.HashSet;

class LHTEntry {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public int direction;
	public HashSet candidate;				// Set of String
	public LHTEntry() {
		candidate = new HashSet();
	}
}
