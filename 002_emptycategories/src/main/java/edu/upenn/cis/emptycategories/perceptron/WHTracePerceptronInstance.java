/*
 * Builds the competition sets for WH traces in one tree. look_for_wh_word finds indexed WH
 * phrases. add_competition_set starts paths from each S or SQ child of an SBAR or SBARQ parent.
 * build_paths then walks down from there, adding one candidate path per visible non-leaf node.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;

public class WHTracePerceptronInstance extends PerceptronInstance {
    public void create_from_tree(PTBTree t) {
	look_for_wh_word(t);
    }

    void look_for_wh_word(PTBTree t) {
	String cat = t.get_category();
	// Recursion stops at the first indexed WH node on a branch, so nodes inside it are not
	// searched.
	if ((cat.equals("WHNP") || cat.equals("WHADVP") || cat.equals("WHUNKNOWN")) && !t.get_index().equals("")) {
	    add_competition_set(t);
	}
	else {
	    for (Iterator iter = t.iterator(); iter.hasNext();) {
		look_for_wh_word((PTBTree)iter.next());
	    }
	}
    }

    /**
     * I assume that t has an index.
     */
    void add_competition_set(PTBTree t) {
	PerceptronCompetitionSet cs = new PerceptronCompetitionSet(t);
	PTBTree wh_np = t;
	String wh_index = t.get_index();

	PTBTree parent = wh_np.get_parent();
	if (parent != null && 
	    (parent.get_category().equals("SBAR") || parent.get_category().equals("SBARQ"))) {
	    boolean found_s = false;
	    for (Iterator iter = parent.iterator(); iter.hasNext();) {
		PTBTree s = (PTBTree)iter.next();
		if (s.get_category().equals("S") || s.get_category().equals("SQ")) {
		    build_paths(s, cs, new WHTracePath(wh_np), wh_index, wh_np.whtype);
		}
	    }
	}

	// The set is added even when the parent is not SBAR or SBARQ, in which case it holds no paths.
	cs.set_tree(t.get_parent());

	this.cs.add(cs);
    }

    /**
     * I assume that tree has been hidden properly.
     */
    public static void build_paths(PTBTree tree, PerceptronCompetitionSet s, 
				   PerceptronPath v, String wh_index, String whtype) {
	//Do not add leaves, or hidden items.
	if (tree.is_leaf() || tree.is_hidden()) {
	    return;
	}
	v.is_correct = false;
	
	boolean found = false;

	for (Iterator iter = tree.iterator(); iter.hasNext();) {
	    PTBTree t = (PTBTree)iter.next();

	    // A node is the correct end when one of its children is a WHNP or WHADVP trace whose first
	    // child carries the WH phrase's index.
	    if ((t.is_wh_trace("WHNP") || t.is_wh_trace("WHADVP")) && t.get_first_child().get_index().equals(wh_index)) {
		found = true;
	    }
	}
	
	v.append_node(tree);
	String oppWhType = (whtype.equals("WHNP") ? "WHADVP" : "WHNP");
	PerceptronPath new_path = v.get_copy();

	if (found) {
	    new_path.is_correct = true;
	    s.set_correct(new_path);
	    System.out.print("*");
	}
	else {
	    new_path.is_correct = false;
	}
	
	((WHTracePath)new_path).set_cat(whtype);
	
	s.add_path(new_path);
 
 	// Each child gets its own copy of the path, so sibling branches never share a node list.
 	for (Iterator iter = tree.iterator(); iter.hasNext();) {
     	    PTBTree t = (PTBTree)iter.next();
	    build_paths(t, s, new_path.get_copy(), wh_index, whtype);
 	}
	
	return;
    }
}
