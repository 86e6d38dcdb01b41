package edu.upenn.cis.parser;

import java.util.Vector;

/**
 * Example caller of PPropData: builds the treelets of sentence 0 of wsj_0001.mrg,
 * "John loves Mary .", scores the PropBank arguments of the given file against them and prints
 * the counts. Argument: the PropBank file (default 001_cis/pltb/data/prop-idx.txt).
 */
public class PPropExample {

	private static PTreelet leaf(int id, String word, String pos) {
		return new PTreelet(new PSpine(id, word, new String[] {pos}, new PTemplate(false), false));
	}

	public static void main(String [] args) {
		String file = args.length > 0 ? args[0] : "001_cis/pltb/data/prop-idx.txt";
		String hdr = "0 1 0"; // section 0, file 1, sentence 0
		int length = 4;

		PTreelet loves = new PTreelet(new PSpine(1, "loves", new String[] {"VBZ", "VP", "S"}, new PTemplate(true), false));
		loves.children.add(leaf(0, "John", "NNP"));
		loves.children.add(leaf(2, "Mary", "NNP"));
		loves.children.add(leaf(3, ".", "."));
		Vector<PTreelet> treelets = new Vector<PTreelet>();
		treelets.add(loves);

		PPropData data = new PPropData();
		PStatProp stat = new PStatProp();
		data.loadPropData(file);
		data.setPropInfo(hdr, treelets, null, 0);
		data.spanOC2Tree(hdr, treelets, length);
		data.analyzeProp(hdr, treelets, length, stat);
		data.cleanTree(hdr);
		data.displayProp();
		System.out.println("hit "+stat.hit+" proposed "+stat.hypo+" gold "+stat.allpair);
	}
}
