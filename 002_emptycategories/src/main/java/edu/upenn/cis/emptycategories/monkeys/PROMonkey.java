/*
 * Inserts PRO empty categories, each an NP over a "*" leaf, into a parse tree according to a
 * classifier's label for each S, VP or PP node. should_i_bother limits classification to those
 * three categories. act_on_classification then runs one labelled block per label, and a block acts
 * only when both the label and the node's category match, so each call makes at most one
 * insertion. The labels are the ones PROTrainingMonkey prints for training, and each inserted PRO
 * records the label that placed it in inserted_by.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.ListIterator;

public class PROMonkey extends ClassifyingMonkey {


    protected boolean should_i_bother( PTBTree node ) {	

	// Look at S, VP, and PP nodes.

	if( node.get_category().equals( "S" ) ) return true;
	if( node.get_category().equals( "VP" ) ) return true;
	if( node.get_category().equals( "PP" ) ) return true;

	return false;
    }
    
    
    protected void act_on_classification( ListIterator i, 
					  PTBTree s, String label ) {

Matcher:	{
	    // INSERTAFTERP: the PRO goes right after the PP's first child, which is taken to be the
	    // preposition.
	    if( label.equals( "INSERTAFTERP" ) && 
		s.get_category().equals( "PP" ) ) {

		PTBTree pro = make_np_pro();
		pro.inserted_by = "INSERTAFTERP";

		PTBTree sentence = s.get_parent();

		while( sentence != null ) {

		    String cat = sentence.get_category();
		    if( cat.equals( "S" ) || cat.equals( "SQ" ) ) {
			break;
		    }
		    
		    sentence = sentence.get_parent();
		}

		PTBTree prep = (PTBTree) s.iterator().next();
		prep.get_parent().insert_after( prep, pro );
	    }
	}

nxtmatcher:    
    	{
	    // INSERTAFTERVERB: the PRO goes after the first leaf child of the VP, and a VP with no
	    // leaf child is left unchanged.
	    if( label.equals( "INSERTAFTERVERB" ) && 
		s.get_category().equals( "VP" ) ) {

		// Build a PRO and put it after a verb if we're here

		PTBTree pro = make_np_pro();
		pro.inserted_by = "INSERTAFTERVERB";

		Iterator j = s.iterator();

		while( j.hasNext() ) {
		    PTBTree child = (PTBTree) j.next();

		    if( child.is_leaf() ) {

			// Find the parent S for this verb

			PTBTree q = null;
			PTBTree sentence = s.get_parent();

			while( sentence != null ) {

			    String cat = sentence.get_category();
			    if( cat.equals( "S" ) || cat.equals( "SQ" ) ) {
				break;
			    }
			    
			    sentence = sentence.get_parent();
			}

			if( sentence != null ) {

			    // Find the subject

			    q = sentence.get_subject();
			}

			child.get_parent().insert_after( child, pro );
			break;
		    }
		}
	    }
	}
	
nxmatcher:
	{
	    // INSERTBEFORENPPRD: a PRO tagged SBJ goes before the first predicative child of the S,
	    // and an S with none is left unchanged.
	    if( label.equals( "INSERTBEFORENPPRD" ) && 
		s.get_category().equals( "S" ) ) {

		PTBTree pro = make_np_pro();
		pro.add_function_tag( "SBJ" );
		pro.inserted_by = "INSERTBEFORENPPRD";

		Iterator j = s.iterator();

		while( j.hasNext() ) {
		    PTBTree child = (PTBTree) j.next();

		    if( child.is_prd() ) {

			// Find the parent S for this NP-PRD

			PTBTree q = s.get_parent();

			while( q != null ) {

			    String cat = q.get_category();
			    if( cat.equals( "S" ) || cat.equals( "SQ" ) ) {
				break;
			    }
			    
			    q = q.get_parent();
			}

			child.get_parent().insert_before( child, pro );
			break;
		    }
		}
	    }
	}

nxtpmatcher:
	{
  	    // INSERTBEFOREVP: a PRO tagged SBJ goes before the S's first VP child.
  	    if( label.equals( "INSERTBEFOREVP" ) && 
  		s.get_category().equals( "S" ) ) {

  		PTBTree pro = make_np_pro();
  		pro.add_function_tag( "SBJ" );
 		pro.inserted_by = "INSERTBEFOREVP";

  		Iterator j = s.iterator();
		PTBTree vp = null;

		while( j.hasNext() ) {

		    PTBTree child = (PTBTree) j.next();

		    if( child.get_category().equals( "VP" ) ) {
			vp = child;
			break;
		    }
		}
		
  		// An S with no VP child has no insertion point, so the block is left without touching the
  		// tree.
  		if( vp == null ) break nxtpmatcher;


   		// Check whether this S is immediately preceded by an NP
		// sibling.

		PTBTree parent = s.get_parent();
		PTBTree last = null;
		boolean bad = false;

		Iterator kids = parent.iterator();


		while( kids.hasNext() ) {

		    PTBTree child = (PTBTree) kids.next();

		    if( child == s ) {
			if( (last != null) && last.get_category().equals( "NP" ) ) {
			    bad = true;
			    break;
			}
		    }

		    last = child;
		}
			
		if( !bad ) {

		    // Find the S or SQ container of this hypothesized PRO.

		    PTBTree q = s.get_parent();

		    while( q != null ) {

			String cat = q.get_category();

			if( cat.equals( "S" ) ) break;
			if( cat.equals( "SQ" ) ) break;

			q = q.get_parent();
		    }
		}

		vp.get_parent().insert_before( vp, pro );
	    }
	}
    }


    /**
     * Builds a new NP marked as an argument with a single "*" leaf, linking parent and child both
     * ways; callers add any function tag and the inserted_by mark.
     */
    static PTBTree make_np_pro() {

	PTBTree pro = new PTBTree();
	pro.set_label( "NP", false );
	pro.is_argument = true;

	PTBTree star = new PTBTree();
	star.set_label( "*", true );
	star.set_parent( pro );
	pro.append_child( star );

	return pro;
    }


    /**
     * The classifier is handed on to ClassifyingMonkey, which produces the labels.
     */
    public PROMonkey( Classifier classifier ) {
	super( classifier );
    }
}
