/*
 * Reads a treebank file named by the first argument and splits it into bracketed trees. Each tree
 * gets heads set and CollinsTransformMonkey applied, and then every VP is tallied into the verbs
 * map. Each tally is a VerbStruct keyed by the VP's head plus the verb child's POS tag. After the
 * whole file is read, print_output prints the frequent verbs in SubjectAntecedentComparator order
 * and serializes the full map. Any exception prints its stack trace and exits with status 1.
 */
package edu.upenn.cis.emptycategories;

import edu.upenn.cis.emptycategories.monkeys.CollinsTransformMonkey;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SubCatStats {

    BufferedReader br;
    /**
     * Maps each key to its VerbStruct; the comparators reach this map through their ref field.
     */
    Map verbs = new HashMap();
    /**
     * Verbs with fewer instances than this are left out of the printed output but stay in the
     * saved map.
     */
    int threshold = 6;

    /**
     * Reads one char and rewinds it with mark/reset. End of stream comes back as (char) -1, which
     * the callers test for.
     */
    private static char peek(BufferedReader r) throws IOException {
	r.mark(10);
	char c = (char) r.read();
	r.reset();
	return c;
    }

    public SubCatStats(BufferedReader s) {
	this.br = s;
    }


    public static void main(String[] args) {
	if (args.length < 1) {
	    System.out.println("usage: java edu.upenn.cis.emptycategories.SubCatStats treebankfile");
	    System.exit(1);
	}
	
	String infilename = args[0];
	BufferedReader bread = null;
	try {
	    bread = new BufferedReader(new FileReader(infilename));
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}	    
	SubCatStats scs = new SubCatStats(bread);	
	scs.run();
    }

    public void run() {
	String tree_seq = null;
	int total = 0;

	try {
	    Pattern ws_pat = Pattern.compile("^\\s*$");

	    // Each pass builds one tree string. It skips blank lines, then appends the following lines
	    // until one begins with '(' or the input ends, so a tree may span several lines but each
	    // new tree must start a line with '('.
	    while (peek(br) != (char) -1) {
		// skip to first tree line
		tree_seq= br.readLine();
		while (ws_pat.matcher(tree_seq).find()) { 
		    tree_seq = br.readLine();
		}

		while (peek(br) != '(' && peek(br) != (char) -1) {
		    String line = br.readLine();
		    tree_seq += " " + line  + "\n";
		}

		PTBTree.clear_indexing();
		PTBTree tree = PTBTree.load_tree(tree_seq);
		// process needs heads to be set, because count_verb builds its keys from get_head.
		tree.percolate_head();
		(new CollinsTransformMonkey()).climb(tree);

		process(tree);
		
		total++;
		// Prints a progress dot every 1000 trees.
		if(total % 1000 == 0) {
		    System.out.print(".");
		}
	    }	    
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
	System.out.println();
	
	print_output();
    }


    /**
     * Preorder walk that counts every VP node, including a VP nested inside another VP.
     */
    void process(PTBTree pt) {
	if (pt.get_category().equals("VP")) {
	    count_verb(pt);
	}
	Iterator it = pt.iterator();
	while(it.hasNext()) {
	    PTBTree branch = (PTBTree) it.next();
	    process(branch);
	}
    }
    
    void count_verb(PTBTree root) {
	String key = "";
	Iterator it = root.iterator();
	// The key comes from the last verb child, since later matches overwrite it. A VP with no verb
	// child gets the empty key, which all such VPs share.
	while(it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if(child.is_verb()) {
		key = root.get_head() + child.get_pos_tag();
	    }
	} 

	VerbStruct vs;
	// A new VerbStruct is stored only by the put at the end of this method.
	if(verbs.keySet().contains(key)) {
	    vs = (VerbStruct) verbs.get(key);
	} else {
	    vs = new VerbStruct(key);
	}

	vs.instances++;

	Integer antecedent;
	boolean is_subcat = true;
	// The subject tests run in this order and only the first match counts, so a clause with both
	// an overt and a traced subject counts as overt.
	if (has_overt_subject(root)) {
	    vs.overt_subject++;
	} 
	else if (has_whtrace_subject(root)) {
	    vs.whtrace_subject++;
	} 
	else if ((antecedent = has_pro_subject(root)) != null) {
	    vs.pro_subject++;
	    // has_pro_subject returns 0 or 1, which picks the slot of subject_antecedent.
	    vs.subject_antecedent[antecedent.intValue()]++;
	} 
	else if (has_subject(root)) {
	    vs.other_subject++;
	} 
	else {
	    vs.no_subject++;
	}

	int nps = 0;
	String frame = "";
	boolean is_trace = false;
	it = root.iterator();
	// Builds the frame from argument children in order, so NP then PP gives "NP PP ", and notes
	// any wh-trace among them.
	while (it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if (child.is_argument) {
		if(child.get_category().equals("NP")) {
		    nps++;
		}
		if(child.is_wh_trace()) {
		    is_trace = true;
		}
		frame += child.get_category() + " ";
	    }
	}


	// VPs with three or more NP arguments are left out of the NP tallies, but their frame is still
	// recorded.
	if (nps < 3) {
	    vs.np_arg_counts[nps]++;
	    vs.total_np_args++;
	}
	vs.add_subcat(frame);

	if(is_trace) {
	    vs.with_trace++;
	    vs.add_whtrace_subcat(frame);
	}

	
	verbs.put(key, vs);
    }

    /**
     * Climbs past VP ancestors to the nearest non-VP one, then looks for a subject child that is
     * neither an NP trace nor a wh-trace. If there is no such ancestor, the result is false.
     */
    boolean has_overt_subject(PTBTree root) {
	PTBTree branch = root.get_parent();
	if (branch == null) {
	    return false;
	}
	while (branch.get_category().equals("VP")) {
	    branch = branch.get_parent();
	    if (branch == null) {
		return false;
	    }
	}
	
	Iterator it = branch.iterator();
	while (it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if(child.is_subject() &&
	       !child.is_np_trace() &&
	       !child.is_wh_trace() 
	      ) {
		return true;
	    }
	}
	return false;
    }	

    /**
     * Uses the same climb as has_overt_subject but matches a subject that is a wh-trace.
     */
    boolean has_whtrace_subject(PTBTree root) {
	PTBTree branch = root.get_parent();
	if(branch == null) {
	    return false;
	}
	while (branch.get_category().equals("VP")) {
	    branch = branch.get_parent();
	    if (branch == null) {
		return false;
	    }
	}

	Iterator it = branch.iterator();
	while (it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if(child.is_subject() &&
	       child.is_wh_trace()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns null when no subject NP trace is found. Otherwise it returns 1 if the trace's first
     * child carries an index, else 0; only the first such subject is examined.
     */
    Integer has_pro_subject(PTBTree root) {
	PTBTree branch = root.get_parent();
	if(branch == null) {
	    return null;
	}
	while (branch.get_category().equals("VP")) {
	    branch = branch.get_parent();
	    if (branch == null) {
		return null;
	    }
	}	
	
	Integer retval = new Integer(0);
	Iterator it = branch.iterator();
	while (it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if(child.is_subject() &&
	       child.is_np_trace()) {
		String index = child.get_first_child().get_index();
		if (!index.equals("")) {
		    retval = new Integer(1);
		}
		return retval;
	    }
	}
	return null;
    }
    
    /**
     * Matches any subject child. It runs only after the more specific tests fail, so it catches
     * the remaining kinds of subject.
     */
    boolean has_subject(PTBTree root) {
	PTBTree branch = root.get_parent();
	if (branch == null) {
	    return false;
	}
	while (branch.get_category().equals("VP")) {
	    branch = branch.get_parent();
	    if(branch == null) {
		return false;
	    }
	}

	Iterator it = branch.iterator();
	while (it.hasNext()) {
	    PTBTree child = (PTBTree) it.next();
	    if(child.is_subject()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Filters and sorts only the key list; the verbs map keeps every entry and is the object that
     * gets serialized.
     */
    void print_output() {
	SubjectAntecedentComparator comp = new SubjectAntecedentComparator(this);
	ArrayList sorted_keys = new ArrayList(verbs.keySet());
	ListIterator it = sorted_keys.listIterator();
	while(it.hasNext()) {
	    String verb = (String) it.next();
	    VerbStruct vs = (VerbStruct) verbs.get(verb);
	    if (vs.instances < threshold) {
		it.remove();
	    }
	}

	Collections.sort(sorted_keys, comp);
	
	Set emph_args = new HashSet();
	Set more_args = new HashSet();
	Set equal_args = new HashSet();
	Set less_args = new HashSet();
	Set almost_none = new HashSet();
	it = sorted_keys.listIterator();
	while(it.hasNext()) {
	    String verb = (String) it.next();
	    VerbStruct vs = (VerbStruct) verbs.get(verb);
	    vs.print();
	    if(vs.total_np_args > 0) {
		// The share of VPs with no NP argument picks one bucket. For example, counts {7,2,1} give
		// 0.70, which lands in more_args.
		double avg = ((double) vs.np_arg_counts[0]) / vs.total_np_args;
		if (avg >= .90) {
		    emph_args.add(verb);
		} 
		else if (avg >= .69) {
		    more_args.add(verb);
		} 
		else if (avg > .31) {
		    equal_args.add(verb);
		} 
		else if (avg > .10) {
		    less_args.add(verb);
		} 
		else {
		    almost_none.add(verb);
		}
	    }
	}
	
	try {
	    // Writes the whole map to verb_data in the working directory, as the serialized HashMap
	    // that SubCatDBExaminer reads back.
	    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("verb_data"));
	    oos.writeObject(verbs);
	    oos.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }
}
