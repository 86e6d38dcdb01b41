package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.perceptron.PROPath;
import edu.upenn.cis.emptycategories.perceptron.PROPerceptronInstance;
import edu.upenn.cis.emptycategories.perceptron.PerceptronCompetitionSet;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Finds all PROs, and resolves their antecedent using a perceptron.
 */

public class PROPerceptronAntecedentMonkey extends Monkey {

    // No longer used
    PTBTree controllee;
    /**
     * w is used when voted is false, hyperplanes when it is true. Each constructor sets exactly
     * one of them.
     */
    HashMap w;
    List hyperplanes;

    boolean voted = false;

    /**
     * A constructor for a regular weighted perceptron competition set.
     *
     * @param w The weight vector.
     */

    public PROPerceptronAntecedentMonkey( HashMap w ) {
	this.w = w;
    }


    /**
     * A constructor for a voted, averaged perceptron.
     *
     * @param hyperplanes A list of hyperplanes
     */

    public PROPerceptronAntecedentMonkey( List hyperplanes ) {
	this.hyperplanes = hyperplanes;
	// voted decides which get_best_path overload scores the paths.
	voted = true;
    }



    /**
     * Performs the node action for this Monkey.
     *
     * @param i Where the ListIterator is in the tree.
     */

    protected boolean node_action( ListIterator i ) {
	PTBTree node = (PTBTree) i.next();

	// Subject NP traces get their controller from the perceptron's best-scoring path.
	if( node.is_np_trace() && node.is_subject() ) {
	
	    PerceptronCompetitionSet pcs = 
		new PerceptronCompetitionSet( node );

	    PROPerceptronInstance.build_paths( node.get_parent(),
					      node,
					      pcs,
					      new PROPath( node ),
					      "",
					      true );

	    // Add in a catch-all path.
	    PROPath null_path = new PROPath( node );
	    null_path.is_null = true;

	    pcs.add_path( null_path );

	    // Fun!  Time to get the best path!

	    PROPath best;

	    if( voted ) {
		best = (PROPath) pcs.get_best_path( hyperplanes );
	    }
	    else {
		best = (PROPath) pcs.get_best_path( w );
	    }

	    PTBTree controller = best.last();

	    if( !best.is_null ) {
		// Both the trace node and its first child point at the controller.
		node.set_antecedent( controller );
		node.get_first_child().set_antecedent( controller );
	    }
	    else {
		System.out.println( "Controller is null!  What's going on?" );
	    }

	}
	else if( node.is_np_trace() ) {

	    // It's not in a subject position.  If there's something
	    // else in subject position, always choose it.

	    // First we find the parent S/SQ/NP clause

	    PTBTree sentence = node.get_parent();

	    while( sentence != null ) {

		String cat = sentence.get_category();

		if( cat.equals( "S" ) || 
		    cat.equals( "SQ" ) || 
		    cat.equals( "NP" ) ) {
		    break;
		}

		sentence = sentence.get_parent();
	    }

	    if( sentence != null ) {

		// Find the subject

		PTBTree q = sentence.get_subject();

		if( q != null ) {
		    node.set_antecedent( q );
		    node.get_first_child().set_antecedent( q );
		}
	    }
	}

	// Stepping back leaves the caller's iterator where it was.
	i.previous();
	return true;
    }
}
