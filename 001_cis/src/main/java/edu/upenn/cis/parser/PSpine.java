package edu.upenn.cis.parser;

import java.util.Vector;

/**
 * The spine of a single-spine treelet: its anchor token and position, its nodes from the POS node
 * up, its template, and how it joins its parent (type true by adjunction, false by attachment).
 */
public class PSpine {
	public int tokenID;
	public String token;
	public Vector<PNode> nodes = new Vector<PNode>();
	public PTemplate template;
	public boolean type;

	public PSpine(int tokenID, String token, String [] labels, PTemplate template, boolean type) {
		this.tokenID = tokenID;
		this.token = token;
		for (int i=0; i<labels.length; i++) nodes.add(new PNode(new PLabel(labels[i])));
		this.template = template;
		this.type = type;
	}
}
