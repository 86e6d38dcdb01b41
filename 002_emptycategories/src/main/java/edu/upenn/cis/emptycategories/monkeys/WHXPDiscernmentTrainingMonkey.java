/*
 * Prints training lines for choosing between WHNP and WHADVP: one line per null WH node, giving
 * its label and then its features.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class WHXPDiscernmentTrainingMonkey extends TrainingMonkey {
	
	protected boolean node_action(ListIterator it)
	{
		PTBTree current_node = (PTBTree) it.next();
		it.previous();
	
		String my_label = node_label(current_node);
		if (my_label.equals(""))
			return true;

		System.out.print(counter);
		System.out.print(" ");
		System.out.print(my_label);
		System.out.print(" ");
		// features, without those naming the WH category itself
		String def = current_node.full_feature_vector_string(true,false);
		def = def.replaceAll("categorywhnp","");
		def = def.replaceAll("categorywhadvp","");
		def = def.replaceAll("argswhnpzerozero","");
		def = def.replaceAll("argswhnpzero","");
		def = def.replaceAll("argswhnp","");
		def = def.replaceAll("argswhadvpzerozero","");
		def = def.replaceAll("argswhadvpzero","");
		def = def.replaceAll("argswhadvp","");
		
		System.out.println(def);
		
		counter ++;
		return true;
	}

	/**
	 * An empty label makes node_action print nothing for the node.
	 */
	protected String node_label(PTBTree t)
	{
		if (t.is_null_whnp())
			return "WHNP";
		if (t.is_null_whadvp())
			return "WHADVP";
		return "";
	}

}
