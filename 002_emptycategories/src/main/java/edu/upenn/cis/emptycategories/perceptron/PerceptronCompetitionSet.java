/*
 * Holds the candidate paths for one gap together with the correct path, and scores them against a
 * weight map. update picks the highest-scoring path; when it differs from the correct one, it
 * moves the weights toward the correct path's features. get_best_path gives the plain or the voted
 * prediction.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PerceptronCompetitionSet {
    LinkedList paths;
    PerceptronPath correct;
    PTBTree tree = null;

    public int size() {
    	return paths.size();
    }

    public PerceptronCompetitionSet(PTBTree tree) {
	paths = new LinkedList();
	correct = null;
	this.tree = tree;
    }

    public void set_correct(PerceptronPath new_c) {
	correct = new_c; correct.is_correct = true;
    }

    public void add_path(PerceptronPath new_p) {
	paths.add(new_p);
    }

    /**
     * Returns the highest-scoring path, keeping the earliest on ties, or null when there are no
     * paths.
     */
    public PerceptronPath get_best_path(HashMap f_weights) {
	PerceptronPath to_ret = null;
	double best_dot = Double.NEGATIVE_INFINITY;
	for (Iterator i = paths.iterator(); i.hasNext();) {
	    PerceptronPath p = (PerceptronPath)i.next();
	    double new_dot = p.dot(f_weights);
	    if ((to_ret == null) || new_dot > best_dot) {
		best_dot = new_dot;
		to_ret = p;
	    }
	}
	return to_ret;
    }

    /**
     * Voted prediction: the weight maps are summed one by one, and after each, the best path under
     * the running sum gets a vote. Take maps {A:1} then {A:-2}, and paths p with feature A and q
     * with B. p wins the first vote (1 > 0) and q the second (-1 < 0), so the tie goes to the
     * earlier p. Paths must be non-empty whenever v is. Votes stay on the paths and are not reset
     * here.
     */
    public PerceptronPath get_best_path(List v) {
    	HashMap sum = new HashMap();
    	for (Iterator i = v.iterator(); i.hasNext();) {
    		HashMap cur = (HashMap)i.next();
    		for (Iterator j = cur.keySet().iterator(); j.hasNext();) {
    			String f = (String) j.next();
    			if (sum.keySet().contains(f)) {
    				sum.put(f, new Double(((Double)cur.get(f)).doubleValue() +
    						((Double)sum.get(f)).doubleValue()));
    			}
    			else {
    				sum.put(f, cur.get(f));
    			}
    		}
    		PerceptronPath to_ret = null;
    		double best_dot = Double.NEGATIVE_INFINITY;
    		for (Iterator i1 = paths.iterator(); i1.hasNext();) {
    			PerceptronPath p = (PerceptronPath)i1.next();
    			double new_dot = p.dot(sum);
    			if ((to_ret == null) || new_dot > best_dot) {
    				best_dot = new_dot;
    				to_ret = p;
    			}
    		}
    		to_ret.votes ++;
    	}
    	int most_votes = -1;
    	PerceptronPath to_ret = null;

    	for (Iterator i = paths.iterator(); i.hasNext();) {
    		PerceptronPath p = (PerceptronPath)i.next();
    		if (p.votes > most_votes) {
    			most_votes = p.votes;
    			to_ret = p;
    		}
    	}

    	return to_ret;
    }


    public void print_debug_information(HashMap f_weights) {
    	System.out.print("********* Tree *********");
    	PTBTree t = tree;
    	while (t.get_parent() != null)
    	    t = t.get_parent();

    	System.out.print(t);

    	System.out.println("******* Top 5 *********");
    	// Refreshes each path's dot_val so PathComparator sorts on the current weights.
    	for (Iterator i = paths.iterator(); i.hasNext();) {
    	    PerceptronPath p = (PerceptronPath)i.next();
    	    p.dot(f_weights);
    	}
    	ArrayList pls = new ArrayList(paths);
    	Collections.sort(pls, new PathComparator());
    	int c = 0;
    	    for (Iterator i = pls.iterator(); i.hasNext();) {
    		PerceptronPath p = (PerceptronPath)i.next();
    		p.print_debug_information(f_weights);
    		c++;
    	    }
    	System.out.println("********************************************");
    }


    public boolean update(HashMap f_weights, boolean train,
	    HashMap new_fv) {
	PerceptronPath best_p = null;
	double best_dot = Double.NEGATIVE_INFINITY;
	PTBTree.hide_all();
	PTBTree.show_np_trace = true;
	PTBTree.show_nc = true;
	for (Iterator i = paths.iterator(); i.hasNext();) {
	    PerceptronPath p = (PerceptronPath)i.next();
	    double new_dot = p.dot(f_weights);
	    if ((best_p == null) || new_dot > best_dot) {
		best_dot = new_dot;
		best_p = p;
	    }
	}

	// -1 marks a missing correct path: the set still counts as updated, but the weights are left
	// untouched.
	double c_loss = -1;
	if (correct != null) {
	    c_loss = correct.calc_loss(best_p);
	}
	if (c_loss == 0.0) {
	    return false;
	}
	else if (c_loss > 0.0) {
	    if (PerceptronTrainer.debug) {
		System.out.println();
		System.out.println(c_loss);
		System.out.println(correct.dot(f_weights));
		System.out.println("C: " + correct.get_fv_string(f_weights));
		System.out.println(best_dot);
		System.out.println("B: " + best_p.get_fv_string(f_weights));
		System.out.println(tree.toString());
	    }
	    // Features on both paths get +1 then -1, so only features on just one of the two paths
	    // change.
	    if (train) {
		correct.add_fv_to(f_weights, 1, new_fv);
		best_p.add_fv_to(f_weights, -1, new_fv);
	    }
	}
	return true;
    }

    public void set_tree(PTBTree new_tree) {
	this.tree = new_tree;
    }

    public PTBTree get_tree() {
	return this.tree;
    }

}
