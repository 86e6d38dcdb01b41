/*
 * Inserts empty WH nodes before S clauses, and only S nodes pass should_i_bother. When the
 * classification is INSERT, the discerner picks WHNP or WHADVP from the node's features. A new
 * node with a 0 leaf is then placed just before the S among its siblings.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class WHXPMonkey extends ClassifyingMonkey {
	Classifier discerner; // discerns between WHNP and WHADVP
	Pipe disc_pipe;
	Alphabet disc_alpha;
	
	public WHXPMonkey (Classifier classifier, Classifier discerner)
	{
		super (classifier);
		this.discerner = discerner;
		disc_pipe = discerner.getInstancePipe();
		disc_alpha = discerner.getAlphabet();
	}
	
	protected boolean should_i_bother (PTBTree t)
	{
		// make sure it's an S
		String cat = t.get_category();
		if (!cat.equals("S"))
			return false;
		
		return true;
	}
	
	protected void act_on_classification (ListIterator it, PTBTree current_node, String class_label)
	{
		if (!class_label.equals("INSERT")) {
			return;
		}
		
		PTBTree cur_parent = current_node.get_parent();
		
		List features = current_node.full_feature_vector(true, false);		
		boolean first = true;
		String def = "";
		for (Iterator i_it = features.iterator(); i_it.hasNext(); )
		{
			String field = (String) i_it.next();
			field = PTBTree.make_safe(field);
			// Only features the discerner has seen are kept, as in WHTraceInsertionMonkey.climb.
			if (!disc_alpha.contains(field)) continue;
			if (!first)
				def += " ";
			def += field;
			first = false;
		}
		Instance inst = disc_pipe.instanceFrom(new Instance(def,null,"0",null));
		String disc_class_label = 
			(discerner.classify(inst).getLabeling().getBestLabel().toString());
		
		// Any other discerner label inserts nothing.
		if (disc_class_label.equals( "WHADVP" ) || disc_class_label.equals("WHNP")) {
			PTBTree new_node = new PTBTree();
			new_node.set_label(disc_class_label, false);
			new_node.set_parent(current_node.get_parent());
			PTBTree zero_node = new PTBTree();
			zero_node.set_label("0", true);
			new_node.append_child(zero_node);
			
			// With the cursor just past the current node, previous moves back before it and add
			// places the new node there. next then steps past the current node again, leaving the
			// cursor where it was relative to that node.
			it.previous();
			it.add(new_node);
			it.next();
		}
		return;
		
	}
}
