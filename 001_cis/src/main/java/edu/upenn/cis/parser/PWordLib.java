package edu.upenn.cis.parser;

import java.util.HashSet;

/**
 * Words whose leaf treelets under a predicate are not its arguments: auxiliaries and the
 * infinitive marker.
 */
public class PWordLib {
	public static HashSet<String> propign = new HashSet<String>();

	static {
		String [] words = {"to", "be", "am", "is", "are", "was", "were", "been", "being", "'m", "'re", "'s",
			"have", "has", "had", "having", "'ve", "'d", "do", "does", "did"};
		for (int i=0; i<words.length; i++) propign.add(words[i]);
	}
}
