/*
 * Finds WH phrases during a tree walk and hands each to a trace inserter. For a WHNP, WHADVP or
 * WHUNKNOWN node under SBAR or SBARQ, only the first S or SQ sibling is passed on. It goes either
 * to WHTraceInsertionMonkey with a MALLET classifier or, when perceptron is set, to
 * WHTracePerceptronInsertionMonkey with a weight map.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public class WHTraceMonkey extends Monkey {
	/**
	 * Holds either a Classifier or a HashMap of weights, and the perceptron flag must agree with
	 * it or the cast below fails.
	 */
	Object classifier;
	static long next_index = 1000L;
	
	public boolean perceptron = false;
	
	public HashMap verb_db;
	
	public WHTraceMonkey (Object classifier)
	{
		this.classifier = classifier;
	}
	
	public boolean
	node_action(ListIterator it)
	{
		PTBTree t = (PTBTree) it.next();
		String my_label = t.get_category();
		if (my_label.equals("WHNP") ||
			my_label.equals("WHADVP") ||
			my_label.equals("WHUNKNOWN"))
		{
			PTBTree par = t.get_parent();
			if (par == null) 
			{
				it.previous();
				return true;
			}
			if (par.get_category().equals("SBAR") || 
				par.get_category().equals("SBARQ"))
			{
				// insert below the first S or SQ sibling
				for (Iterator s_it = par.iterator(); s_it.hasNext(); )
				{
					PTBTree t2 = (PTBTree) s_it.next();
					if (t2.get_category().equals("S") ||
						t2.get_category().equals("SQ"))
					{
						String head_term = null;
						PTBTree wh_head = t.get_head();
						// The head marker is null with no head (the null-head features, as in
						// training), "NT" for a nonterminal head, and otherwise the head word.
						if (wh_head == null)
							head_term = null;
						else if (!wh_head.is_leaf())
							head_term = "NT";
						else
							head_term = wh_head.get_terminal_symbol();
						if (!perceptron) {
							new WHTraceInsertionMonkey((Classifier) classifier, my_label, t, head_term).
								climb(t2);
						} else {
							WHTracePerceptronInsertionMonkey wh_m = new WHTracePerceptronInsertionMonkey((HashMap) classifier,
									      my_label, t, head_term);
							wh_m.verb_db = verb_db;
							wh_m.apply(t2);
						}
						next_index ++ ;
						break;
					}
				}
			}
		}
		// Steps back so that, on every path, the iterator ends where it was on entry.
		it.previous();
		return true;
	}

}
