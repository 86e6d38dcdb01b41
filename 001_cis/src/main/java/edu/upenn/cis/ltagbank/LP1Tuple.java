/*
 * Key that pairs a word with a template id; keys are equal when both match, and the hash adds the
 * id to the word's hash modulo 10000.
 */
package edu.upenn.cis.ltagbank;

class LP1Tuple {
	public String word;	// the word
	public int templateid;	// the id of tree template

	public LP1Tuple(String word, int templateid) {
		this.word = word;
		this.templateid = templateid;
	}

	public int hashCode() {
		return word.hashCode() % 10000 + templateid;
	}

	public boolean equals(Object other) {
		LP1Tuple another = (LP1Tuple) other;
		if (word.equals(another.word) && templateid == another.templateid) {
			return true;
		} else {
			return false;
		}
	}
}
