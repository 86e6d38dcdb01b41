package edu.upenn.cis.xtagbank;

// Support <L, P, T> triples
class MorphEntry {
	/**
	 * Plain holder; every field stays null until assigned.
	 */
	public String stem;		// the lemma
	public String pos;		// the POS, N,V, etc
	public String fea;		// the features, +Infl, +ER
}
