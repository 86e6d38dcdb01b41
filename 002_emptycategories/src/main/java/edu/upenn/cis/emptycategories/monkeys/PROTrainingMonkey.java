/*
 * Gives each S, VP or PP in a gold tree the label that tells PROMonkey where a PRO belongs, judged
 * by where an NP trace sits among the node's children. TrainingMonkey prints a feature line for
 * every label except the empty one.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;

public class PROTrainingMonkey extends TrainingMonkey {


    protected String node_label( PTBTree s ) {

	if( s.get_category().equals( "S" ) ) {

	    PTBTree last = null;
	    Iterator i = s.iterator();

	    while( i.hasNext() ) {

		PTBTree child = (PTBTree) i.next();

		// Only the child right after an NP trace is examined: (S (NP *) (VP ...)) gives
		// INSERTBEFOREVP.
		if( (last != null) && last.is_np_trace() ) {

		    if( child.get_category().equals( "VP" ) ) {
			
			// Insert before a VP
			return "INSERTBEFOREVP";		    
		    }
		    else if( child.is_prd() ) {

			// Insert before an NP PRD
			return "INSERTBEFORENPPRD";
		    }
		}

		last = child;
	    }

	    return "NOACTION";
	}

	else if( s.get_category().equals( "VP" ) ) {

	    PTBTree last = null;
	    Iterator i = s.iterator();

	    while( i.hasNext() ) {

		PTBTree child = (PTBTree) i.next();

		if( child.is_np_trace() ) {

		    // A leaf directly before the trace counts as the verb.
		    if( (last != null) && last.is_leaf() ) {
			
			return "INSERTAFTERVERB";
		    }
		}

		last = child;
	    }

	    return "NOACTION";
	}

	else if( s.get_category().equals( "PP" ) ) {

	    Iterator i = s.iterator();

	    // Discard the prep node

	    PTBTree prep = (PTBTree) i.next();

	    // Only the second child is tested, so an NP trace further along yields NOACTION.
	    if( i.hasNext() ) {

		PTBTree child = (PTBTree) i.next();

		if( child.is_np_trace() ) {

		    return "INSERTAFTERP";		    
		}
	    }

	    return "NOACTION";
	}

	// The empty label tells TrainingMonkey to print nothing for other categories.
	return "";
    }


}
