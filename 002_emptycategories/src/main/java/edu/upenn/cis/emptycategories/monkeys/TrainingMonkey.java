package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public abstract class TrainingMonkey extends Monkey {

    // Counter for printing.
 
    static long counter = 0;



    /**
     * Prints a labelled feature vector for each node that gets a
     * label from node_label().
     *
     * @param i Where the ListIterator is in the tree.
     */

    protected boolean node_action( ListIterator i ) {

	PTBTree node = (PTBTree) i.next();
	
	i.previous();

	// Hidden nodes return false and print nothing.
	if( node.is_hidden() ) return false;
	
	String label = node_label( node );
	// An empty label means the node produces no training line.
	if( label.equals( "" ) ) return true;
	
	System.out.print( counter );
	System.out.print( " " );
	System.out.print( label );
	System.out.print( " " );
	System.out.println( node.full_feature_vector_string( true, false ) );
	counter++;

	return true;
    }



    
    protected abstract String node_label( PTBTree s );

}
