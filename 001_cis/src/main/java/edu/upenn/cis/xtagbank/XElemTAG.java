/*
 * Turns a linear elementary-tree string into a compact simplified form and a search key, and
 * compares keys. The constructor first runs transform, which rewrites empty and special-word
 * brackets and then marks heads with ^, feet with * and empties with %. A foot makes the tree a
 * beta. It then runs genkey, which needs simpform and type already set. rewriteSpecial reads the
 * static special set, so initSpecial must run first for it to have any effect.
 */
package edu.upenn.cis.xtagbank;

import java.util.HashSet;
import java.util.StringTokenizer;

public class XElemTAG {
	public static final int CLASSIC_ALPHA = 0;
	public static final int CLASSIC_BETA = 1;

	// Marks an empty node
	// It will appear as %, e.g. NP% to indicate an emtpy NP
	public static final int CHAR_EMPTY = 6;
	/**
	 * Shared by all instances and empty until initSpecial adds the four words.
	 */
	public static HashSet special = new HashSet();

	public static void initSpecial() {
		special.add("of");
		special.add("for");
		special.add("to");
		special.add("by");
	}

	// The linear form
	public String linear;
	
	// The simplex form
	public String simpform;

	// The key (for searching)
	public String key;
	
	// Alpha or beta form
	public int type;

	public XElemTAG(String s) {
		linear = s;

		transform();
		genkey();
	}

	/**
	 * The key is the root label, an arrow (-> for alpha, <- for beta), then every token except
	 * brackets and the label right after each '('; e.g. '( S NP% VP^ )' gives 'S -> NP% VP^'.
	 */
	private void genkey() {
		String [] tar = simpform.split(" ");

		// Special case:
		// no derivational tree, the root of the elementary tree
		// is the only node.
		StringBuffer sb = new StringBuffer("");
		if (tar.length == 1) {
			// A single token 'X^' gives the key 'X -> X^'.
			String left = tar[0].replace('^', ' ');
			key = left + "-> " + tar[0];
			return;
		}

		sb.append(tar[1] + " ");
		if (type == XElemTAG.CLASSIC_ALPHA) {
			sb.append("->");
		} else {
			sb.append("<-");
		}
		
		boolean skipnext = false;
		for (int i=0; i<tar.length; i++) {
			if (tar[i].equals("(")) {
				skipnext = true;
			} else if (tar[i].equals(")")) {
				// Do nothing, just skip
			} else {
				if (skipnext) {
					skipnext = false;
				} else {
					sb.append(" " + tar[i]);
				}
			}
		}

		key = sb.toString();
	}
	
	/**
	 * A bare first token with no bracket, such as 'V:x', becomes 'V^' and the type stays alpha.
	 */
	private void transform() {

		type = CLASSIC_ALPHA;

		String tmp = linear;
		tmp = rewriteEmpty(tmp);
		tmp = rewriteSpecial(tmp);

		StringTokenizer tnz = new StringTokenizer(tmp);
		StringBuffer sb = new StringBuffer("");

		String first = tnz.nextToken();
		if (first.equals("(")) {
			sb.append("(");

			// go over all tokens
			while (tnz.hasMoreTokens()) {
				sb.append(" ");
				String t = tnz.nextToken();
				if (t.equals("(") || t.equals(")")) {
					sb.append(t);
					continue;		// go to next token
				}

				// word token
				String [] subt = t.split(":");
				// Keeps the text before the first ':' and '_' and adds a mark for each headp,
				// footp or empty field, e.g. 'NP_1:headp' becomes 'NP^'.
				String [] subt2 = subt[0].split("_");
				
				sb.append(subt2[0]);

				// check whether is head, foot or internal(empty)
				for (int i=0; i<subt.length; i++) {
					if (subt[i].equals("headp")) {
						sb.append("^");
					} else if (subt[i].equals("footp")) {
						type = CLASSIC_BETA;
						sb.append("*");
					} else if (subt[i].equals("empty")) {
						sb.append("%");
					}
				}
			}

			simpform = sb.toString();

		} else {
			// Special case: Derivational tree,
			// only one node and no brackets.
			String [] subt = first.split(":");
			sb.append(subt[0] + "^");
			simpform = sb.toString();
		}

		
	}

	/**
	 * Each bracket that holds a CHAR_EMPTY byte must split on single spaces into four parts; it is
	 * replaced by its second part plus ':empty', e.g. '( NP e )' with the marker in e becomes
	 * 'NP:empty'. Any other shape logs at level 2 and stops, leaving the remaining markers
	 * unchanged.
	 */
	private String rewriteEmpty(String l) {
		String tmp = l;
		int ef = tmp.indexOf(CHAR_EMPTY);
		while (ef != -1) {
			int l0 = tmp.lastIndexOf('(', ef);
			int r0 = tmp.indexOf(')', ef);
			String subs = tmp.substring(l0, r0+1);

			String [] tar = subs.split(" ");
			if (tar.length != 4) {
				XDebug.println("Strang EMPTY tag : " + l, 2);
				break;
			}

			String tmp2 = tar[1] + ":empty";
			tmp = tmp.substring(0, l0) + tmp2 + tmp.substring(r0+1);

			ef = tmp.indexOf(CHAR_EMPTY);
		}

		return tmp;
	}

	/**
	 * For each word in special, every bracket around an occurrence becomes the single token 'P' if
	 * it has four space-separated parts. indexOf matches substrings, so a word such as 'into' also
	 * hits 'to'.
	 */
	private String rewriteSpecial(String l) {
		String tmp = l;
		Object [] sp = special.toArray();

		for (int j=0; j<sp.length; j++) {
			String r = (String)sp[j];
			int ef = tmp.indexOf(r);

			while (ef != -1) {
				int l0 = tmp.lastIndexOf('(', ef);
				int r0 = tmp.indexOf(')', ef);
				String subs = tmp.substring(l0, r0+1);

				String [] tar = subs.split(" ");
				if (tar.length != 4) {
					XDebug.println("Strang Special tag : " + l, 2);
					break;
				}

				tmp = tmp.substring(0, l0) + "P" + tmp.substring(r0+1);

				ef = tmp.indexOf(r);
			}
		}

		return tmp;
	}

	/**
	 * Keys must have the same token count, and each position must agree on ending with *, % and ^
	 * and map to the same class through XTAGLabel.getxtagcls once its marks are stripped.
	 */
	public boolean isCompatible(String k) {
		String [] myarr = key.split(" ");
		String [] arr = k.split(" ");
		
		boolean equal = true;
		if (myarr.length != arr.length) {
			return false;
		}

		for (int i=0; i<myarr.length; i++) {
			// Index 0 holds the root label and index 1 the arrow, so this exact match requires
			// both keys to have the same alpha or beta type.
			if (i==1) {
				// Top node
				if (!myarr[1].equals(arr[1])) {
					equal = false;
					break;
				} else continue;
			}

			if (myarr[i].endsWith("*") != arr[i].endsWith("*")) {
				equal = false;
				break;
			}

			if (myarr[i].endsWith("%") != arr[i].endsWith("%")) {
				equal = false;
				break;
			}

			if (myarr[i].endsWith("^") != arr[i].endsWith("^")) {
				equal = false;
				break;
			}

			// Splitting on any mark keeps the label before it, e.g. 'NP%' gives 'NP'.
			String [] myl = myarr[i].split("[%\\*\\^]");
			String [] l = arr[i].split("[%\\*\\^]");
			String myxl = XTAGLabel.getxtagcls(myl[0]);
			String xl = XTAGLabel.getxtagcls(l[0]);
			if (!myxl.equals(xl)) {
				equal = false;
				break;
			}
		}

		return equal;
	}
}
