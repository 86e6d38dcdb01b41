package edu.upenn.cis.parser;

import java.util.HashSet;

/**
 * POS tag sets used to filter argument candidates. realcon holds the contents of
 * xtagbank.XLabel.realcon (conjunctions and the marks that join conjuncts); adjunctpos holds the
 * tags whose treelets are modifiers rather than core arguments.
 */
public class PLabelLib {
	public static HashSet<String> realcon = new HashSet<String>();
	public static HashSet<String> punctuation = new HashSet<String>();
	public static HashSet<String> adjunctpos = new HashSet<String>();

	static {
		String [] con = {"CONJP", "CC", ",", ":"};
		for (int i=0; i<con.length; i++) realcon.add(con[i]);

		String [] punc = {",", ".", ":", "``", "''", "-LRB-", "-RRB-"};
		for (int i=0; i<punc.length; i++) punctuation.add(punc[i]);

		String [] adj = {"IN", "RB", "RBR", "RBS", "MD", "WRB"};
		for (int i=0; i<adj.length; i++) adjunctpos.add(adj[i]);
	}
}
