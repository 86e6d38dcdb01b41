package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.Labeling;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SBARMonkey extends ClassifyingMonkey {

    // Two-layer classification.  First, find possible spots that are
    // plausible for a label by using discerner.  Then, for spots
    // deemed to be plausible, choose the best label (SBAR, ST, or
    // NIL) with the classifier.


    Classifier discerner;
    /**
     * The pipe and alphabet are cached once, so each classification can build discerner instances.
     */
    Pipe discerner_pipe;
    Alphabet discerner_alphabet;



    public SBARMonkey( Classifier classifier, Classifier discerner ) {
	super( classifier );
	this.discerner = discerner;
	
	discerner_pipe = discerner.getInstancePipe();
	discerner_alphabet = discerner.getAlphabet();
    }


    /**
     * Returns false if node is (1) NOT inside a VP which is (2) NOT
     * one of two levels below the root.
     *
     * @param node Node to consider.
     */

    protected boolean should_i_bother(PTBTree node) {

	// Now, this is important.  What nodes are we actually going
	// to be performing actions for?  We take some prior knowledge
	// into account here, and only consider nodes coming out of
	// VPs which are children of S/VROOT nodes.
	
 	PTBTree parent = node.get_parent();

	// True only when the parent is a VP and the great-grandparent's category is the empty string.
	// SBARTrainingMonkey tests the same condition.
	if( parent == null ) return false;

 	if( parent.get_category().equals( "VP" ) ) {

  	    PTBTree grandparent = parent.get_parent();
	    
	    if( grandparent == null ) return false;
	    
  	    PTBTree greatgrand = grandparent.get_parent();

	    if( greatgrand == null ) return false;

	    if( greatgrand.get_category().equals( "" ) ) return true;

	    return false;
	}

	return false;
    }

    
    
    /**
     * Inserts an SBAR or an S trace after the node, as chosen by the
     * discerner.
     *
     * @param i Position in the iterator to insert.
     * @param node Node to consider.
     * @param label Label given to the node by the classifier.
     */

    protected void act_on_classification( ListIterator i, 
					  PTBTree node, String label ) {

	if( !label.equals( "INSERT" ) ) return;

	// Discern or don't discern?

	List features = node.full_feature_vector( true, false );
	String feature_string = "";
	boolean first = true;

	for( Iterator j = features.iterator(); j.hasNext(); ) {

	    // Features are made safe first and then checked against the discerner's alphabet. Unknown
	    // features are dropped, and if every feature is dropped the instance text is empty.
	    String feature = PTBTree.make_safe((String) j.next());
	    if( !discerner_alphabet.contains( feature ) ) continue;

	    if( !first ) feature_string = feature_string + " ";
	    feature_string = feature_string + feature;
	    first = false;
	}

	// Data is the feature string and the name is "0". The target is left empty because the label
	// is what is being predicted.
	Instance base_set = discerner_pipe.instanceFrom(new Instance( feature_string, null, "0",
					  null ));
	Labeling discerner_results =
	    discerner.classify( base_set ).getLabeling();

	// Only SBAR and ST insert anything. Any other best label leaves the tree unchanged.
	String best = discerner_results.getBestLabel().toString();

	// Compose a new S or SBAR

	if( best.equals( "SBAR" ) ) {
	    
	    // Builds SBAR over a "0" leaf and an S containing a "*T*" leaf.
	    PTBTree q = new PTBTree();
	    q.set_label( "SBAR", false );
	    // The new node becomes a sibling of node, so it takes node's parent.
	    q.set_parent( node.get_parent() );

	    PTBTree q0 = new PTBTree();
	    q0.set_label( "0", true );
	    q.append_child( q0 );

	    PTBTree new_s = new PTBTree();
	    new_s.set_label( "S", false );

	    PTBTree star_t = new PTBTree();
	    star_t.set_label( "*T*", true );
	    new_s.append_child( star_t );

	    q.append_child( new_s );

 	    // Inserting through i keeps the caller's ListIterator valid.
 	    i.add( q );
	}

	else if( best.equals( "ST" ) ) {

	    PTBTree new_s = new PTBTree();
	    new_s.set_label( "S", false );
	    new_s.set_parent( node.get_parent() );

	    PTBTree star_t = new PTBTree();
	    star_t.set_label( "*T*", true );
	    new_s.append_child( star_t );

	    i.add( new_s );
	}
    }

}
