package edu.upenn.cis.parser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A treelet of an LTAG-spinal derivation: one spine anchored on a token (singmult false), or a
 * coordination whose conjuncts, in multiSpine, join as one (singmult true). children holds the
 * treelets attached or adjoined to it, left to right.
 */
public class PTreelet {
	public boolean singmult;
	public PSpine singleSpine;
	public Vector<PTreelet> multiSpine;
	public Vector<PTreelet> children = new Vector<PTreelet>();

	public PTreelet(PSpine spine) {
		singmult = false;
		singleSpine = spine;
	}

	public PTreelet(Vector<PTreelet> conjuncts) {
		singmult = true;
		multiSpine = conjuncts;
	}

	/**
	 * The conjuncts of a coordination come first, then the attached treelets.
	 */
	public Vector<PTreelet> getChildren() {
		if (!singmult) return children;
		Vector<PTreelet> all = new Vector<PTreelet>(multiSpine);
		all.addAll(children);
		return all;
	}

	/**
	 * Records, for this treelet and each one below it, the tokens (of a sentence of length
	 * tokens) that its subtree covers, and returns this treelet's.
	 */
	public boolean [] genTreeRange(Hashtable<PTreeID,boolean []> treerange, int length) {
		boolean [] range = new boolean[length];
		if (!singmult) range[singleSpine.tokenID] = true;
		Vector<PTreelet> cs = getChildren();
		for (int i=0; i<cs.size(); i++) {
			boolean [] sub = cs.get(i).genTreeRange(treerange, length);
			for (int k=0; k<length; k++) range[k] |= sub[k];
		}
		treerange.put(new PTreeID(this), range);
		return range;
	}

	/**
	 * The lowest treelet of this subtree whose range covers the span, or null when this one does
	 * not.
	 */
	public PTreelet getMinUpbound(PSpan span, Hashtable<PTreeID,boolean []> treerange) {
		if (!span.withinBitmap(treerange.get(new PTreeID(this)))) return null;
		Vector<PTreelet> cs = getChildren();
		for (int i=0; i<cs.size(); i++) {
			PTreelet low = cs.get(i).getMinUpbound(span, treerange);
			if (low != null) return low;
		}
		return this;
	}
}
