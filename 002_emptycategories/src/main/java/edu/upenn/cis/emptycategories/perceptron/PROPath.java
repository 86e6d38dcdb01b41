/*
 * Represents one candidate antecedent route from an empty subject. The node list starts at the
 * gap, climbs through ancestors to turning_point, then descends to the candidate. build_paths in
 * PROPerceptronInstance fills the nodes and flags, and calc_feature_vector turns them into string
 * features that PerceptronPath scores against the weight map.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PROPath extends PerceptronPath
{
    public boolean is_null = false;
    /**
     * Ancestor where the route stops climbing and starts descending; null until a descent branches
     * off.
     */
    PTBTree turning_point = null;
    /**
     * Set by build_paths when the candidate's parent is the turning point.
     */
    boolean c_command = false;
    /**
     * True when the descent starts in a child that comes before the one the climb came from.
     */
    public boolean to_the_left = false;

    public PROPath() { };

    public void print_debug_information(HashMap f_weights) {
    	System.out.print("[ ");
    	if (is_correct)
    	    System.out.println("*");
    	String up_path = "";
    	String down_path = "";
    	String pivot = "";
    	Set contains = new HashSet();
    	boolean up = true;
    	int path_length = 0;
    	// Unlike calc_feature_vector, this loop also puts the first node, the gap itself, into
    	// up_path.
    	for (int i = 0; i < nodes.size(); i++) {
    		PTBTree n = (PTBTree) nodes.get(i);
    		if (i + 1 < nodes.size())
    			contains.add(n.get_category());
    		if (n == turning_point) {
    			pivot = n.get_category();
    			up = false;
    		}
    		else if (up) {
    			up_path = up_path + n.get_category();
    		}
    		else
    			down_path = down_path + n.get_category();
    		path_length ++;
    	}
        System.out.println(up_path + "/" + pivot + "/" + down_path);

        System.out.print("; ");
        System.out.print(dot_val);
        System.out.print("; ");
        System.out.print(get_fv_string(f_weights));
        System.out.print(" ]");
        System.out.println();
        System.out.println();
        System.out.println();
    }


    public PROPath(PTBTree new_n) {
	append_node(new_n);
    }

    /**
     * The copy shares the PTBTree nodes but gets its own list, so appending to it leaves this path
     * intact. fv is cleared so features are recomputed, and c_command and to_the_left start false
     * for build_paths to set.
     */
    public PerceptronPath get_copy() {
	PROPath new_p = new PROPath();
	new_p.nodes = new LinkedList();
	new_p.nodes.addAll(nodes);
	new_p.fv = null;
	new_p.is_null = this.is_null;
	new_p.turning_point = this.turning_point;
	return new_p;
    }

    public String toString() {
	String to_ret = "[";
	for (Iterator i = nodes.iterator(); i.hasNext();) {
	    to_ret = to_ret + ((PTBTree)i.next()).get_category() + " ";
	}
	to_ret = to_ret + "]";
	return to_ret;
    }


    /**
     * Trace for nodes [gap, S, VP, S, NP] with the second S as turning point: up_path is "SVP",
     * pivot is "S" and down_path is "NP". PATHCONTAINS covers S and VP, because the last node is
     * excluded. path_length is 4, because the gap is skipped.
     */
    public void calc_feature_vector() {
	fv = new HashSet();
	if (is_null)
	    fv.add("ISNULL");
	if (!is_null) {
	    // The non-null case needs at least one node in the path.
	    PTBTree first = (PTBTree)(nodes.iterator().next());
	    PTBTree parent = null;
	    if (first != null)
		parent = first.get_parent();
	    PTBTree basenode = null;

	    String up_path = "";
	    String down_path = "";
	    String pivot = "";
	    Set contains = new HashSet();
	    boolean up = true;
	    int path_length = 0;
	    for (int i = 0; i < nodes.size(); i++) {
		if (i == 0) {
		    basenode = ((PTBTree)(nodes.get(i)));
		}
		else {
		    PTBTree n = (PTBTree) nodes.get(i);
		    if (i + 1 < nodes.size())
			contains.add(n.get_category());
		    if (n == turning_point) {
			pivot = n.get_category();
			up = false;
		    }
		    else if (up) {
			up_path = up_path + n.get_category();
		    }
		    else
			down_path = down_path + n.get_category();
		    path_length ++;
		}
	    }
	    // Features of the candidate node go in unprefixed, while the gap's features get the BASE
	    // prefix so the two sets stay distinct.
	    List fv_producing_node_fv =
		((PTBTree)(nodes.get(nodes.size() - 1))).
		full_feature_vector(true, false);
	    List basenode_fv =
	    	basenode.full_feature_vector(true, false);
	    fv.addAll(fv_producing_node_fv);
	    for (Iterator i = basenode_fv.iterator(); i.hasNext(); ) {
	    	String f = (String)(i.next());
	    	fv.add("BASE" + f);
	    }
	    if (to_the_left) {
	    	fv.add("TOTHELEFT");
	    }
	    else {
	    	fv.add("TOTHERIGHT");
	    }
	    fv.add("UPPATH" + up_path);
	    fv.add("DOWNPATH" + down_path);
	    fv.add("PIVOT" + pivot);

	    fv.add("PATH" + up_path + "U" + pivot + "D" + down_path);
	    fv.add("PATHLENGTH" + Integer.toString(path_length));
	    fv.add("PATHLENGTH" + Integer.toString(path_length));
	    for (Iterator i = contains.iterator(); i.hasNext();) {
	    	String c_name = (String)i.next();
	    	fv.add("PATHCONTAINS" + c_name);
	    }
	    if (c_command) {
	    	fv.add("CCOMMAND");
	    }
	    else {
	    	fv.add("DOESNOTCCOMMAND");
	    }
	}
    }
}
