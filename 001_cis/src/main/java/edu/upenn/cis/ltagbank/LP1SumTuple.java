/*
 * Plain holder of a word and a template id.
 */
package edu.upenn.cis.ltagbank;

class LP1SumTuple {
	public String word;
	public int templateid;

	public LP1SumTuple() {
	}
}
