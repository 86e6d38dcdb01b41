package edu.upenn.cis.parser;

/**
 * A node label; reallbl is the plain treebank label, such as "NNP" or "VP".
 */
public class PLabel {
	public String reallbl;

	public PLabel(String reallbl) {
		this.reallbl = reallbl;
	}
}
