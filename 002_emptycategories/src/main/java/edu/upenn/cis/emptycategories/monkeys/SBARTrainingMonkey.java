/*
 * Labels children of a VP whose great-grandparent has an empty category, the same positions
 * SBARMonkey considers. The label is INSERT when the next sibling is an SBAR or S trace and
 * NOACTION otherwise. Any other node gets the empty label, so nothing is printed for it.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public class SBARTrainingMonkey extends TrainingMonkey {


    protected String node_label( PTBTree s ) {
	
	PTBTree next_s = s.get_next();

	PTBTree parent_s = s.get_parent();
	PTBTree grandparent_s = null;
	PTBTree greatgrandparent_s = null;

	if( (parent_s != null) &&
	    parent_s.get_category().equals( "VP" ) ) {

	    grandparent_s = parent_s.get_parent();

	    if( grandparent_s == null ) return "";
	    
	    greatgrandparent_s = grandparent_s.get_parent();

	    if( greatgrandparent_s == null ) return "";

	    if( !greatgrandparent_s.get_category().equals( "" ) ) {
		
		return "";
	    }

	    if( next_s == null ) return "NOACTION";
	    if( next_s.is_sbar() || next_s.is_s_trace() ) return "INSERT";

	    return "NOACTION";
	}

	return "";
    }

}
