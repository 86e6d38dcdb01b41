/*
 * Prints one training line per candidate antecedent NP for each subject NP trace, as data for
 * learning which NP controls the trace. node_action peeks at the current node and passes NP traces
 * to go. go climbs from the trace's parent to the root, and at each ancestor every NP child other
 * than the trace becomes a candidate. A candidate is labelled YES when it is the antecedent stored
 * on the trace's first child, and NO otherwise. The line also carries the candidate's features,
 * the categories passed on the way up, and the upward path, and the static counter numbers lines
 * across all instances.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class PROAntecedentTrainingMonkey extends Monkey {

    static long counter = 0;
    
    
    
    /**
     * Reading next and then calling previous leaves the iterator where the caller had it, and
     * returning true lets the traversal go on.
     */
    protected boolean node_action( ListIterator i ) {
	PTBTree node = (PTBTree) i.next();
	i.previous();
	
	if( node.is_np_trace() ) {
	    go( node );
	}

	return true;
    }


    
    void go( PTBTree node ) {

	PTBTree trace = node;
	PTBTree clause = node.get_parent();

	// Only subject traces are considered
	if( !node.is_subject() ) return;

	get_vp_head( clause );
	get_vp_head_word( clause );
	get_vp_head_word_2( clause );

	String cpath = node.get_category();
	Set categories = new HashSet();
	int path_len = 0;

	// cpath grows by one "U" plus a category per level: an NP trace under S under VP gives "NPUS"
	// at the first level and "NPUSUVP" at the next.
	for( PTBTree p = node.get_parent(); p != null; p = p.get_parent() ) {

	    cpath = cpath + "U" + p.get_category();
	    path_len++;
	    // categories is a set, so a category met twice on the way up prints once, and the
	    // CPATHCONT order below follows set iteration rather than the path.
	    categories.add( p.get_category() );
	    
	    Iterator siblings = p.iterator();

	    while( siblings.hasNext() ) {

		PTBTree sibling = (PTBTree) siblings.next();

		if( (sibling != trace) && sibling.get_category().equals( "NP" ) ) {

		    System.out.print( counter );
		    counter++;

		    // The gold antecedent is read from the trace's first child, not from the trace node
		    // itself.
		    if( node.get_first_child().antecedent == sibling ) {
			System.out.print( " YES " );
		    }
		    else {
			System.out.print( " NO " );
		    }

		    // Print sibling features
		    Iterator features_i = sibling.full_feature_vector( true, false ).iterator();
		    boolean first = true;
		    String feature_string = "";

		    while( features_i.hasNext() ) {
			if( !first ) feature_string = feature_string + " ";
			String feature = (String) features_i.next();
			feature_string = feature_string + "C" + feature;
			
			first = false;
		    }
		    System.out.print( feature_string );

		    // Print path context categories
		    for( Iterator j = categories.iterator(); j.hasNext(); ) {
			System.out.print( " CPATHCONT" + (String) j.next() );
		    }

		    // Print path name
		    String path_name = "C" + cpath + "D" + sibling.get_category();
		    System.out.print( " " + path_name );

		    System.out.println( "" );
		}
	    }
	}
    }

    

    /**
     * Maps 0 through 10 to upper-case words; anything else, negatives included, gives "MORE".
     */
    static String to_word( int i ) {

	switch( i ) {
	case 0: return "ZERO";
	case 1: return "ONE";
	case 2: return "TWO";
	case 3: return "THREE";
	case 4: return "FOUR";
	case 5: return "FIVE";
	case 6: return "SIX";
	case 7: return "SEVEN";
	case 8: return "EIGHT";
	case 9: return "NINE";
	case 10: return "TEN";
	default: return "MORE";
	}
    }



    /**
     * Returns the POS tag of the head of node's first VP child, or an empty string when node is
     * null, has no VP child, or that VP has no head.
     */
    static String get_vp_head( PTBTree node ) {

	if( node == null ) return "";
	
	Iterator i = node.iterator();

	while( i.hasNext() ) {

	    PTBTree child = (PTBTree) i.next();

	    if( child.get_category().equals( "VP" ) ) {

		PTBTree head = child.get_head();

		if( head == null ) return "";
		else return head.get_pos_tag();
	    }
	}

	return "";
    }


    
    /**
     * Same search as get_vp_head, but returns the head's word instead of its tag.
     */
    static String get_vp_head_word( PTBTree node ) {

	if( node == null ) return "";

	Iterator i = node.iterator();

	while( i.hasNext() ) {

	    PTBTree child = (PTBTree) i.next();

	    if( child.get_category().equals( "VP" ) ) {

		PTBTree head = child.get_head();

		if( head == null ) return "";
		else return head.get_terminal_symbol();
	    }
	}

	return "";
    }


    /**
     * When the head word is "to", the verb that matters sits in a VP nested inside a VP child, so
     * that inner head's word is returned; for (VP to (VP leave)) the result is "leave".
     */
    static String get_vp_head_word_2( PTBTree node ) {

	if( node == null ) return "";

	String token2 = get_vp_head_word( node );

	// Is this an infinitive?
	if( !token2.equals( "to" ) ) return token2;

	Iterator i = node.iterator();

	while( i.hasNext() ) {

	    PTBTree child = (PTBTree) i.next();

	    if( child.get_category().equals( "VP" ) ) {

		Iterator j = child.iterator();

		while( j.hasNext() ) {

		    PTBTree grandchild = (PTBTree) j.next();

		    if( grandchild.get_category().equals( "VP" ) ) {

			PTBTree head = grandchild.get_head();

			if( head == null ) return "";
			else return head.get_terminal_symbol();
		    }
		}
	    }
	}

	return "";
    }
    
}
