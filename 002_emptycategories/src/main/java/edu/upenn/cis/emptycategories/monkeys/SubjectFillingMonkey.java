package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.ListIterator;

public class SubjectFillingMonkey extends Monkey {


    /**
     * Removes NP traces next to WH traces and gives subjectless S
     * nodes a PRO subject.
     *
     * @param i Where the ListIterator is in the tree.
     */

    protected boolean node_action( ListIterator i ) {

	PTBTree node = (PTBTree) i.next();

	// Delete NP traces whose parent also contains a WH trace.

	if( node.is_np_trace() ) {

	    PTBTree clause = node.get_parent();
	
	    if( clause != null ) {

		Iterator j = clause.iterator();

		while( j.hasNext() ) {
		    if( ((PTBTree) j.next()).is_wh_trace() ) {
			i.remove();
			// Return straight after remove(): there is no current element left to step back over.
			return true;
		    }
		}
	    }

	}

	// Now, we loop over everything and ensure that the S has a
	// subject, subject to conditions
		
 	if( node.get_category().equals( "S" ) ) {

	    // S nodes with no subject child get a PRO tagged SBJ.
	    boolean subject_found = false;

	    // Check for existing subjects

	    for( Iterator j = node.iterator();
		 j.hasNext(); ) {

		PTBTree child = (PTBTree) j.next();

		if( child.is_subject() ) {
		    subject_found = true;
		    break;
		}
		    
	    }

	    // In the case of an S without a subject, insert one.

	    if( !subject_found ) {

		PTBTree pro = PROMonkey.make_np_pro();
		pro.add_function_tag( "SBJ" );

		// Put in before a VP or a PRD

		Iterator j = node.iterator();

		while( j.hasNext() ) {

		    PTBTree child = (PTBTree) j.next();

		    if( child.get_category().equals( "VP" ) ||
			child.is_prd() ) {

			// The PRO goes before the first VP or predicative child. With neither, nothing is
			// inserted. The loop stops because the child list has just changed.
			node.insert_before( child, pro );

			break;
		    }
		}
	    }
	}

	// Stepping back leaves the caller's iterator where it was.
	i.previous();

	return true;
    }
}
