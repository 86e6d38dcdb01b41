package edu.upenn.cis.parser;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A set of token positions, written as "start_end" ranges joined by commas ("2_4,7_7"). Spans are
 * equal when they cover the same tokens. main is the lowest treelet covering the span, minus the
 * children of main that reach outside it.
 */
public class PSpan {
	public int [] idxOpen; // covered token positions, ascending
	public int type;
	public PTreelet main;
	public Vector<PTreelet> minus;

	public PSpan(String s) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		String [] ranges = s.split("\\,");
		for (int i=0; i<ranges.length; i++) {
			String [] se = ranges[i].split("_");
			int end = Integer.parseInt(se[1]);
			for (int t=Integer.parseInt(se[0]); t<=end; t++) set.add(new Integer(t));
		}
		idxOpen = new int[set.size()];
		int n = 0;
		for (Integer t : set) idxOpen[n++] = t.intValue();
	}

	PSpan(boolean [] bitmap) {
		int n = 0;
		for (int t=0; t<bitmap.length; t++) if (bitmap[t]) n++;
		idxOpen = new int[n];
		n = 0;
		for (int t=0; t<bitmap.length; t++) if (bitmap[t]) idxOpen[n++] = t;
	}

	/**
	 * True when every token of the span is set in bitmap.
	 */
	public boolean withinBitmap(boolean [] bitmap) {
		for (int i=0; i<idxOpen.length; i++)
			if (idxOpen[i] >= bitmap.length || !bitmap[idxOpen[i]]) return false;
		return true;
	}

	/**
	 * Links the span to tree, its lowest covering treelet (null leaves it unlinked).
	 */
	public void setSpanWithTree(PTreelet tree, Hashtable<PTreeID,boolean []> treerange) {
		main = tree;
		minus = null;
		if (tree == null) return;
		minus = new Vector<PTreelet>();
		Vector<PTreelet> cs = tree.getChildren();
		for (int i=0; i<cs.size(); i++) {
			boolean [] range = treerange.get(new PTreeID(cs.get(i)));
			for (int t=0; t<range.length; t++)
				if (range[t] && Arrays.binarySearch(idxOpen, t) < 0) {
					minus.add(cs.get(i));
					break;
				}
		}
	}

	/**
	 * The span of the tokens under tree (in a sentence of length tokens), leaving out the subtree
	 * of the predicate pred below it; the words are appended to words.
	 */
	public static PSpan genSpanFromSpine(PTreelet tree, PTreeID pred, int length, StringBuffer words) {
		boolean [] bitmap = new boolean[length];
		String [] tokens = new String[length];
		collect(tree, pred, bitmap, tokens);
		for (int t=0; t<length; t++)
			if (bitmap[t]) words.append(words.length() > 0 ? " " : "").append(tokens[t]);
		return new PSpan(bitmap);
	}

	private static void collect(PTreelet tree, PTreeID pred, boolean [] bitmap, String [] tokens) {
		if (!tree.singmult) {
			bitmap[tree.singleSpine.tokenID] = true;
			tokens[tree.singleSpine.tokenID] = tree.singleSpine.token;
		}
		Vector<PTreelet> cs = tree.getChildren();
		for (int i=0; i<cs.size(); i++)
			if (!new PTreeID(cs.get(i)).equals(pred)) collect(cs.get(i), pred, bitmap, tokens);
	}

	public boolean equals(Object o) {
		return (o instanceof PSpan) && Arrays.equals(idxOpen, ((PSpan) o).idxOpen);
	}

	public int hashCode() {
		return Arrays.hashCode(idxOpen);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<idxOpen.length; i++) {
			int j = i;
			while (j+1 < idxOpen.length && idxOpen[j+1] == idxOpen[j]+1) j++;
			if (buf.length() > 0) buf.append(",");
			buf.append(idxOpen[i]).append("_").append(idxOpen[j]);
			i = j;
		}
		return buf.toString();
	}
}
