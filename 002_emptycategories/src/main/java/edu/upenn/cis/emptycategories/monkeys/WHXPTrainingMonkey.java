/*
 * Labels each S node INSERT when its previous sibling is a null WHNP or WHADVP, otherwise
 * NOACTION; any other node gets an empty label.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public class WHXPTrainingMonkey extends TrainingMonkey {
	protected String node_label(PTBTree t)
	{
		if (!t.get_category().equals("S"))
			return "";
		PTBTree prev = t.get_previous();
		if (prev != null && (prev.is_null_whnp() || prev.is_null_whadvp()))
			return "INSERT";
		return "NOACTION";
	}
}
