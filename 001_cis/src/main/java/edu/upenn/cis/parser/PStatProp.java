package edu.upenn.cis.parser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Counts of a scoring run, read by the caller. hypo: proposed argument spans; allpair: gold
 * argument pieces other than rel; hit: gold pieces among the proposed spans. argtype, nullpath and
 * path count how the gold pieces sit in the treelets.
 */
public class PStatProp {
	public int hypo;
	public int allpair;
	public int hit;
	public Hashtable<String,Integer> argtype = new Hashtable<String,Integer>();
	public Hashtable<String,Integer> nullpath = new Hashtable<String,Integer>();
	public Hashtable<String,Integer> path = new Hashtable<String,Integer>();

	public void regArgType(String type) {
		count(argtype, type);
	}

	public void regNullPath(String kind) {
		count(nullpath, kind);
	}

	/**
	 * relpath and argpath run from the root to the rel's and the argument's treelets and share
	 * their first disag+1 entries. The path is typed by its steps up from the rel and down to the
	 * argument ("U1D1" for a sibling), and marked FIT when the argument's treelet, less the
	 * predicate's subtree, covers exactly the span, else DIF. Ends the line analyzeProp began.
	 */
	public void regPath(Vector<PTreelet> relpath, Vector<PTreelet> argpath, int disag, PTreeID pred, PSpan span, int length) {
		String type = "U"+(relpath.size()-1-disag)+"D"+(argpath.size()-1-disag);
		PSpan whole = PSpan.genSpanFromSpine(argpath.lastElement(), pred, length, new StringBuffer());
		String kind = span.equals(whole) ? "FIT" : "DIF";
		System.out.println("#"+type+":"+kind);
		regArgType(type);
		count(path, type+":"+kind);
	}

	private static void count(Hashtable<String,Integer> table, String key) {
		Integer n = table.get(key);
		table.put(key, new Integer(n == null ? 1 : n.intValue()+1));
	}
}
