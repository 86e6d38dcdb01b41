package edu.upenn.cis.parser;

/**
 * A node of a spine.
 */
public class PNode {
	public PLabel label;

	public PNode(PLabel label) {
		this.label = label;
	}
}
