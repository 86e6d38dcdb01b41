package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

/**
 * Recognize valid SBAR positions and tell SBARs apart from S traces.
 */

public class SBARDiscernmentTrainingMonkey extends TrainingMonkey {



    /**
     * Performs the node action for this Monkey.
     *
     * @param i Where the ListIterator is in the tree.
     *
     * @return false if and only if the iterator passed in is now
     * invalid.
     */

    protected boolean node_action( ListIterator i ) {

	PTBTree node = (PTBTree) i.next();

	// Train on everything.
	
	i.previous();
	
	// Unlike TrainingMonkey.node_action, hidden nodes are not skipped here.
	String label = node_label( node );
	if( label.equals( "" ) ) return true;
	
	// counter is TrainingMonkey's static counter, so numbering continues across every
	// TrainingMonkey subclass.
	System.out.print( counter );
	System.out.print( " " );
	System.out.print( label );
	System.out.print( " " );

	// We have to turn off sbar marking while we're printing the
	// feature string, so that SBAR features (e.g., FIRSTSBAR)
	// aren't seen and used.

	boolean real_mark_sbar = PTBTree.show_sbar;
	PTBTree.show_sbar = false;

	String feature_string = node.full_feature_vector_string( true, false, false );

	// Restored before printing, so later nodes see the caller's setting again.
	PTBTree.show_sbar = real_mark_sbar;

	System.out.println( feature_string );
	counter++;

	return true;
    }



    
    /**
     * Only nodes directly under a VP are labeled: SBAR if get_next gives an SBAR, ST if it gives
     * an S trace, otherwise "", which prints nothing.
     */
    protected String node_label( PTBTree s ) {
	
	PTBTree next_s = s.get_next();

	PTBTree parent_s = s.get_parent();

	if( (parent_s != null) &&
	    parent_s.get_category().equals( "VP" ) ) {

	    if( next_s == null ) return "";
	    if( next_s.is_sbar() ) return "SBAR";
	    if( next_s.is_s_trace() ) return "ST";
	    else return "";
	}

	else return "";
    }

}
