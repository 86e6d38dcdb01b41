/*
 * Marks a split as normal; the one-argument form makes a split with no child splits, no head child
 * and head index -1.
 */
package edu.upenn.cis.ltagbank;

public class LNormalSplit extends LSplit {
	public LNormalSplit(LDedNode termnode) {
		super();

		splitType = NORMAL_SPLIT;
		childSplit = new int[0];
		this.termNode = termnode;
		this.headChildNode = null;
		this.headChildID = -1;
	}

	public LNormalSplit(LDedNode headChild, int headChildID, int[] childSplit, LDedNode termnode) {
		super(headChild, headChildID, childSplit, termnode);

		splitType = NORMAL_SPLIT;
	}
}
