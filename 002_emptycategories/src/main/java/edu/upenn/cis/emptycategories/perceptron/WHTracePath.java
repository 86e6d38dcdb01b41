/*
 * Represents one candidate path for a WH trace and turns it into string features prefixed with the
 * WH type being scored. The path is a list of tree nodes running from the clause beside a WH
 * phrase down to a node under which the trace could sit. build_paths grows and copies these paths
 * and sets the type with set_cat. calc_feature_vector then fills fv from the node list, using the
 * shared static verbs map through calc_subcat_features. Copies share the whfv list but each gets
 * its own node list.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.VerbStruct;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class WHTracePath extends PerceptronPath {
    /**
     * Determined ahead of time -- IS the trace WHNP or WHADVP?
     */
    public String whtype = "";
    /**
     * known_whtype holds the category the WH node really has, which may be WHUNKNOWN, while whtype
     * is the category this path is scored as.
     */
    public String known_whtype = "";

    /**
     * Features of the WH word we're considering
     */
    public List whfv = new LinkedList();

    public boolean is_null = false;

    /**
     * Maps the VP's head word plus the verb's POS tag to a VerbStruct. It must be assigned before
     * calc_subcat_features runs, since that method uses it without a null check.
     */
    public static HashMap verbs;

    public static int THRESHOLD = 4;
    public static int SATURATED = 0;
    public static int PROBABLY = 1;
    public static int POSSIBLY = 2;
    public static int PROBABLY_NOT = 3;
    public static int UNSATURATED = 4;

    private WHTracePath() {}

    public void print_debug_information(HashMap w) {
	System.out.print("[ "+whtype+"/"+known_whtype+" ");
	for (Object obj : nodes) {
	    PTBTree t = (PTBTree)obj;
	    System.out.print(t.get_category() + " ");
	}
	System.out.print("; ");
	System.out.print(dot_val);
	System.out.print("; ");
	System.out.print(get_fv_string(w));
	System.out.print(" ]");
	System.out.println();
	System.out.println();
	System.out.println();
    }

    public WHTracePath(PTBTree t) {
	List wh_fv = t.full_feature_vector(true,false);
	known_whtype = t.get_category();

	// The WH word's own features are kept only for WHUNKNOWN nodes. Features that name a WH
	// category, argument pattern or WH POS tag are dropped, so they do not give away the type.
	if (t.get_category().equals("WHUNKNOWN")) {
	    for (Object obj : wh_fv) {
		String s = (String)obj;
		if (s.equals("CATEGORYWHNP") ||
		    s.equals("CATEGORYWHADVP") ||
		    s.equals("ARGSWHNPZEROZERO") ||
		    s.equals("ARGSWHNPZERO") ||
		    s.equals("ARGSWHNP") ||
		    s.equals("ARGSWHADVPZEROZERO") ||
		    s.equals("ARGSWHADVPZERO") ||
		    s.equals("ARGSWHADVP") ||
		    s.indexOf("WDT") >= 0 ||
		    s.indexOf("WP") >= 0 ||
		    s.indexOf("WP\\$") >= 0 ||
		    s.indexOf("WRB") >= 0) {
		    continue;
		}
		whfv.add("WHWORDC" + s);
	    }
	}
    }

    public void set_cat(String cat) {whtype = cat;}

    public PerceptronPath get_copy() {
	WHTracePath l = new WHTracePath();
	l.set_cat(whtype);
	// A fresh node list lets the copy grow without changing this path, and fv is left null rather
	// than shared.
	l.nodes = new LinkedList();
	l.nodes.addAll(nodes);
	l.fv = null;
	l.whfv = whfv;
	l.known_whtype = known_whtype;
	l.whtype = whtype;
	return l;
    }

    public String toString() {
	String result = "[";
	for (Object obj : nodes) {
	    PTBTree t = (PTBTree)obj;
	    result+= t.get_category() + " ";
	}
	result+= "]";
	return result;
    }

    public void calc_feature_vector() {
	fv = new HashSet();

	String path = "";
	int path_length = 0;
	int nps_seen = 0;

	boolean first_verb = true;

	boolean use_descriptor = true;

	for (Iterator iter = nodes.iterator(); iter.hasNext();) {
	    PTBTree t = (PTBTree)iter.next();

	    // Every node but the last adds a FOUNDALONGPATH feature. A VP among those nodes means the
	    // path's end is not the first verb.
	    if (iter.hasNext()) {
		fv.add(whtype + "FOUNDALONGPATH:" + t.get_category());

		if (t.get_category().equals("VP")) {
		    first_verb = false;
		}
	    }

	    path += t.get_category();
	    path_length++;
	    
	    // Counts S and NP nodes after the first one. For example, the path S VP S NP gives 2 and
	    // adds VIOLATESSUBJACENCY.
	    if (path_length != 1 && 
		(t.get_category().equals("S") ||
		 t.get_category().equals("NP"))) {
		nps_seen++;
	    }
	}

	if (first_verb) {
	    fv.add(whtype+"FIRSTVERB");
	}

	if (nps_seen >=2) {fv.add(whtype+"VIOLATESSUBJACENCY");}

	// Categories are joined without separators, so S VP NP gives PATH:SVPNP. Lengths of 6 or more
	// share the MORETHANSIZE bucket.
	fv.add(whtype+"PATH:" + path);
	if (path_length < 6)
	    {fv.add( (use_descriptor? (whtype+"PL:"):"PL:" ) + Integer.toString(path_length));} 
	else {fv.add((use_descriptor? (whtype+"PL:"):"PL:" ) + "MORETHANSIZE");}

	PTBTree end = last();
	if (end != null) {
	    if (end.get_category().equals("VP")) {
		if (is_last_verb(end)) {
		    fv.add((use_descriptor? (whtype+"LASTVERB"):"LASTVERB"));
		}
		else {
		    fv.add((use_descriptor? (whtype+"NOTLASTVERB"):"NOTLASTVERB"));
		}
	    }

	    List l = end.full_feature_vector(true,false);
	    for (Iterator iter = l.iterator(); iter.hasNext();) {
		String s = (String)iter.next();
		fv.add(("BM:"+(use_descriptor? (whtype):"")) + s);
	    }
	}
	
	PTBTree parent = end.get_parent();
	
	Set sat_features = null;
	if (end.get_category().equals("VP")) {
	    sat_features = calc_subcat_features(end, fv);
	}

	fv.add((use_descriptor? (whtype):"")+"BIAS");

	if (sat_features != null) {
	    for (Iterator iter2 = sat_features.iterator(); iter2.hasNext();) {
		String s = (String)iter2.next();
		fv.add((use_descriptor? (whtype):"")+s);
	    }	
	}

	// Loops over a copy because removing from fv while iterating over it would throw
	// ConcurrentModificationException. Features mentioning trace or null-element markers are
	// removed.
	ListIterator iter = (new ArrayList(fv)).listIterator();
	while(iter.hasNext()) {
	    String s = (String)iter.next();
	    if (s.indexOf("*T*") >= 0 || s.indexOf("-NONE-") >= 0) {
		fv.remove(s);
	    }
	}
    }

    /**
     * For discerning VP types.
     */
    boolean is_last_verb(PTBTree t) {
	// Called with the path's end, this returns false if any VP lies below it, so LASTVERB marks a
	// VP with no nested VP.
	if (t.is_leaf()) {
	    return true;
	}

	if (t.get_category().equals("VP") && t != last()) {
	    return false;
	}

	for (Iterator iter = t.iterator(); iter.hasNext();) {
	    if (is_last_verb((PTBTree)iter.next()) == false) {
		return false;
	    }
	}

	return true;
    }

    public static Set calc_subcat_features(PTBTree end, Set fv) {
	//First find the verb itself, and match up with any other
	//VPs that that verb has occurred in.
	Set sat_features = new HashSet();

	String verb = "";
	// The key is the VP's head followed by the POS tag of its first verb child. If no child is a
	// verb, the key stays empty.
	for (Iterator iter2 = end.iterator(); iter2.hasNext();) {
	    PTBTree t = (PTBTree)iter2.next();
	    if (t.is_verb()) {
		verb = end.get_head() + t.get_pos_tag();
		break;
	    }
	}

	VerbStruct vs = (VerbStruct)verbs.get(verb);

	//Get the frame for the current VP.  First get a list of
	//PTBTrees that matches up with it, then do the usual tostring business.

	if (vs == null) {
	    return null;
	}

	// The frame lists the categories of the visible argument children, each followed by a space,
	// for example "NP PP ".
	String frame = "";
	for (Iterator iter2 = end.iterator(); iter2.hasNext();) {
	    PTBTree t = (PTBTree)iter2.next();
	    if (t.is_argument && !t.is_hidden()) {
		frame += t.get_category() + " ";
	    }
	}

	// Compares counts for the frame as it is against the frame with one extra NP argument. For
	// example, 9 and 1 give 0.9 and SAT:SATURATED, 7 and 3 give 0.7 and SAT:PROBABLY, and a total
	// below THRESHOLD returns null.
	Integer po = (Integer)vs.subcat_frames.get(frame);
	Integer po2 = (Integer)vs.subcat_frames.get(frame + "NP ");
	int num_pos = 0;
	int num_negs = 0;

	if (po != null) {
	    num_pos = po.intValue();
	}

	if (po2 != null) {
	    num_negs = po2.intValue();
	}

	int total = num_pos + num_negs;
	
	//UNKNOWN, PROBABLY NOT, POSSIBLY, PROBABLY, SATURATED
	//UNKNOWN: Don't include features.

	if (total < THRESHOLD) {
	    return null;
	}

	double prob = (double)num_pos / (double)total;
	int SAT = -1;
	if (prob >= 0.90) {
	    SAT = SATURATED;
	    sat_features.add("SAT:SATURATED");
	}
	else if (prob >= 0.7) {
	    SAT = PROBABLY;
	    sat_features.add("SAT:PROBABLY");
	}
	else if (prob > 0.3) {
	    SAT = POSSIBLY;
	    sat_features.add("SAT:POSSIBLY");
	}
	else if (prob > 0.1) {
	    SAT = PROBABLY_NOT;
	    sat_features.add("SAT:PROBABLYNOT");
	}
	else {
	    SAT = UNSATURATED;
	    sat_features.add("SAT:UNSATURATED");
	}

	return sat_features;
    }
}
