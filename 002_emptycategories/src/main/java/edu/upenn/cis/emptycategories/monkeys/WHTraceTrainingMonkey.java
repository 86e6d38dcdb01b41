/*
 * Runs WHTraceFinder on each visible WHNP or WHADVP node to print its trace-path training lines,
 * returning false only for hidden nodes.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class WHTraceTrainingMonkey extends Monkey {
	static long counter = 0L;
	
	protected boolean node_action(ListIterator it) {
		PTBTree t = (PTBTree) it.next();
		it.previous();
		
		if (t.is_hidden())
			return false;
		
		String my_label = t.get_category();
		if (!(my_label.equals("WHNP") || my_label.equals("WHADVP")))
			return true;
		
		new WHTraceFinder(t).go();
		
		return true;
	}
	
	
}
