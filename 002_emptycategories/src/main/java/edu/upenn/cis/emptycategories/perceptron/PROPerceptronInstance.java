/*
 * Builds competition sets for the indexed empty subjects in a tree. look_for_pro_subject walks the
 * whole tree, and each qualifying gap gets a set whose candidate paths come from build_paths. A
 * set is dropped if none of its candidates carries the gap's index.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;

public class PROPerceptronInstance extends PerceptronInstance
{
    public void create_from_tree( PTBTree tree ) {
	look_for_pro_subject(tree);
    }


    void look_for_pro_subject( PTBTree tree ) {
    	// A gap qualifies only if its first child carries a non-empty index; that index is the
    	// target that antecedents must match.
    	if (tree.is_np_trace() &&
    		    tree.is_subject() &&
    		    !tree.get_first_child().get_index().equals(""))
    	{
    	    add_competition_set(tree);
    	}

    	Iterator i = tree.iterator();
    	while (i.hasNext()) {
    	    look_for_pro_subject((PTBTree)i.next());
    	}
    }


    void add_competition_set( PTBTree orig_gap ) {
	// collect candidate antecedent paths for the indexed gap
	PerceptronCompetitionSet new_cs = new PerceptronCompetitionSet(orig_gap);
	String target_index = orig_gap.get_first_child().get_index();
	build_paths(orig_gap.get_parent(), orig_gap, new_cs, new PROPath(orig_gap), target_index, true);
	// The set's tree becomes the gap's parent, replacing the gap passed to the constructor.
	new_cs.set_tree(orig_gap.get_parent());
	if (new_cs.correct != null)
	    cs.add(new_cs);
    }

    /**
     * With left_right true, the call climbs: each sibling of the child it came from starts a
     * descent with this node as turning point, and then the climb moves on to the parent. With
     * left_right false, it descends: NP or subject nodes become candidates, and only PP nodes are
     * searched further. If several candidates match the target, the last one visited becomes
     * correct.
     */
    public static void build_paths( PTBTree node, PTBTree child, PerceptronCompetitionSet c1, PROPath c2, String target, boolean left_right ) {
	c2.append_node(node);
	if (left_right) {
	    boolean left_gap = true;
	    for (Iterator i = node.iterator(); i.hasNext();) {
		PTBTree new_child = (PTBTree)i.next();
		if (new_child != child) {
		    PROPath new_path = (PROPath)c2.get_copy();
		    new_path.turning_point = node;
		    new_path.to_the_left = left_gap;
		    build_paths(new_child, node, c1, new_path, target, false);
		}
		else
		    left_gap = false;
	    }
	    if (node.get_parent() != null)
		build_paths(node.get_parent(), node, c1, (PROPath)c2.get_copy(), target, true);
	}
	else {
	    if (node.get_category().equals("NP") ||
		node.is_subject()) {
		if (target.equals(node.get_index())) {
		    c2.is_correct = true;
		    c1.set_correct(c2);
		}
		if (node.get_parent() == c2.turning_point)
		    c2.c_command = true;
		c1.add_path(c2);
	    }
	    if (node.get_category().equals("PP")) {
		for (Iterator i = node.iterator(); i.hasNext();) {
		    PTBTree new_child = (PTBTree)i.next();
		    if (new_child != child)
			build_paths(new_child, node, c1, (PROPath)c2.get_copy(), target, false);
		}
	    }
	}
    }

}
