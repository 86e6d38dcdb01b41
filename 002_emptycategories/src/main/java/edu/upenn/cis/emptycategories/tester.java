/*
 * Reads a file of bracketed parse trees into memory, then prints a numbered feature vector for
 * each non-hidden node. Trees are split as in SubCatStats.run: blank lines are skipped, and lines
 * are appended until one starts with '(' or the input ends. The static counter runs on across
 * trees, so the numbers are unique over the whole file.
 */
package edu.upenn.cis.emptycategories;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class tester {
  static int counter = 0;
  static Pattern whitespace = Pattern.compile("^\\s*$");

  private static char peek(BufferedReader r) throws IOException {
    r.mark(10);
    char c = (char) r.read();
    r.reset();
    return c;
  }
  
  public static void main(String[] args) {
    List parses = new LinkedList();
    if (args.length < 1) {
      System.err.println("tester requires file of parsed sentences as input");
      System.exit(1);
    }

    String infilename = args[0];

    System.err.println("Reading trees from " + infilename);
    try {
	BufferedReader br = new BufferedReader(new FileReader(infilename));
	String tree_seq;
	
      	while (peek(br) != (char) -1) {
	    tree_seq = br.readLine();
	    while (whitespace.matcher(tree_seq).find()) {
		tree_seq = br.readLine();
	    }

	    while (peek(br) != '(' && peek(br) != (char) -1) {
		String line = br.readLine();
		tree_seq += " " + line  + "\n";
	    }

	    PTBTree tree = PTBTree.load_tree(tree_seq);
	    parses.add(tree);
      	}
	br.close();
    }
    catch (Exception e) {
	e.printStackTrace();
	System.exit(1);
    }


    Iterator it = parses.iterator();
    while (it.hasNext()) {
	PTBTree tree = (PTBTree) it.next();
	to_fvs(tree);
    }
  }

  /**
   * Prints the list's items, which must be Strings, separated by single spaces and followed by a
   * newline.
   */
  static void print_feature_vector(List fv) {
    boolean first = true;
    Iterator it = fv.iterator();
    while (it.hasNext()) {
      if (!first) {
	System.out.print(" ");
      }
      String label = (String) it.next();
      System.out.print(label);
      first = false;
    }
    System.out.println();
  }

  /**
   * Preorder walk: a hidden node prints nothing, but its children are still visited, and only
   * printed nodes advance the counter.
   */
  static void to_fvs(PTBTree bitree) {
    if (!bitree.is_hidden()) {
      System.out.print(counter);
      System.out.print(" ");
      print_feature_vector(bitree.full_feature_vector(true, true));
      counter++;
    }
    Iterator it = bitree.get_children().iterator();
    while (it.hasNext()) {
      to_fvs((PTBTree) it.next());
    }
  }
}
