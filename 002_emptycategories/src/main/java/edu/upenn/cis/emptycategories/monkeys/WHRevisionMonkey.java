/*
 * Copies the category of each WHNP or WHADVP node into its whtype field, stepping the iterator
 * back so the traversal position stays the same.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class WHRevisionMonkey extends Monkey {

    /**
     * The classifier is accepted but not stored.
     */
    public WHRevisionMonkey( Classifier classifier ) {
    }

    public WHRevisionMonkey() {
    }


    protected boolean node_action( ListIterator i ) {

	PTBTree node = (PTBTree) i.next();

	// Record the WH type of WHNP and WHADVP nodes.

	if( node.get_category().equals( "WHNP" ) ||
	    node.get_category().equals( "WHADVP" ) ) {

	    node.whtype = node.get_category();
	}

 	i.previous();
	
	return true;
    }
}
