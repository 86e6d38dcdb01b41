package edu.upenn.cis.emptycategories.trees;

import java.io.Serializable;

/**
 * This class is used for matching tokens (words) from the sentence, and is used
 * in searching the various Antecedent Features of a given Co-indexed (-mark).
 */
public class token_struct implements Serializable {
        /**points to the indexing into the sentence. This does not mean "so far traversed", as it may not
       be the case that a tree is traversed left-to-right. so_far is used as something like a bookmark.
        */
	int so_far=-1; 
	
        /**points to the indexing into the sentence, and represents the last (non-null) element in the regular expression
       that is being searched for. this is used for e.g. a regex that identifies 2 types of RBs in a row (e.g.
       RB > X > RB. In this case X > RB is being found, and last_quote points to the first RB encountered.
        */
	int last_quote=-1;
        
        /**copies this token_struct into another.*/
	token_struct copy(){
		// The new struct starts with both fields at -1, but both are overwritten below, so the
		// copy never keeps those defaults.
		token_struct ts_copy=new token_struct();
		// Both fields are primitive ints, so moving the copy's bookmarks leaves this struct's
		// so_far and last_quote unchanged.
		ts_copy.so_far= so_far;
		ts_copy.last_quote=last_quote;
		return ts_copy;
	}
}
