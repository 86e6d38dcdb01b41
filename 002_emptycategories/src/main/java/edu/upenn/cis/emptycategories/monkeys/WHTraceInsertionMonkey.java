/*
 * Follows a trained classifier's decisions down a clause to place a WH trace. climb builds the
 * same feature line as WHTraceFinder's training output and classifies it. It then either descends
 * into a chosen child (labels starting with D) or inserts an NP or ADVP cover holding a *T* leaf
 * linked to the antecedent (labels starting with I). The recursion stops once a trace is inserted
 * or the label's node test fails.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WHTraceInsertionMonkey {
	String category;
	PTBTree antecedent;
	Classifier classifier;
	Alphabet alphabet;
	Pipe pipe;
	String head;
	
	public WHTraceInsertionMonkey (Classifier classifier,
								   String category, PTBTree antecedent,
								   String head)
	{
		this.classifier = classifier;
		alphabet = this.classifier.getAlphabet();
		pipe = this.classifier.getInstancePipe();
		this.category = category;
		this.antecedent = antecedent;
		this.head = head;
	}
	
	public void climb (PTBTree t)
	{
		String def = "";
		List ffv = t.full_feature_vector(true, false );
		List sk_ffv = new LinkedList();
		for (Iterator it = ffv.iterator(); it.hasNext(); )
		{
			String feature = (String) it.next();
			sk_ffv.add("sk" + category + feature);
		}
		ffv.addAll(sk_ffv);
		
		boolean first = true;
		ffv.add(PTBTree.make_safe("seek" + category));
		
		if (head != null)
			ffv.add(PTBTree.make_safe("WHHD" + head));
		else {
			ffv.add("whhdnull");
			ffv.add(category + "whhdnull");
		}
		
		for (Iterator it = ffv.iterator(); it.hasNext(); )
		{
			String feature = (String) it.next();
			feature = PTBTree.make_safe(feature);
			
			// Features absent from the classifier's alphabet are dropped and the rest are joined
			// with single spaces. The Instance gets target "0" because the true label is unknown
			// here.
			if (!alphabet.contains(feature)) continue;
			if (!first)
				def += " ";
			def += feature;
			first = false;
		}
		Instance inst = pipe.instanceFrom(new Instance (def, null, "0", null));
		String class_label = classifier.classify(inst).getLabeling().getBestLabel().toString();
		
		// DCONJP descends into every child, but only when t really is a CONJP. DVP, DADJP and
		// DCLAUSE descend only into the first child of that category, and if no such child exists
		// nothing is inserted.
		if (class_label.equals("DCONJP") && t.get_category().equals("CONJP"))
		{
			for (Iterator it = t.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				climb (sister);
			}
		} else if (class_label.equals("DVP")) {
			for (Iterator it = t.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				if (sister.get_category().equals("VP"))
				{
					climb (sister);
					break;
				}
			}
		} else if (class_label.equals("DADJP")) {
			for (Iterator it = t.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				if (sister.get_category().equals("ADJP"))
				{
					climb (sister);
					break;
				}
			}
		} else if (class_label.equals("DCLAUSE")) {
			for (Iterator it = t.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				if (sister.get_category().equals("S"))
				{
					climb (sister);
					break;
				}
			}
		} else if (class_label.equals("IPP")) {
			for (Iterator it = t.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				if (sister.is_objectless_PP())
				{
					PTBTree trace = create_wh_trace( category, sister, antecedent);
					sister.insert_after((PTBTree) sister.iterator().next(), trace);
					break;
				}
			}
		} else if (class_label.equals("ISUBJ")) {
			if (t.get_category().equals("S") ||
				t.get_category().equals("SQ"))
			{
				// This local head is the clause's head node and hides the head field, which is a
				// string.
				PTBTree head = t.find_head(); 
				if (head != null)
				{
					PTBTree trace = create_wh_trace(category, t, antecedent);
					trace.add_function_tag("SBJ");
					t.insert_before(head, trace);
				} 
			}
		} else if (class_label.equals("IFPM")) {
			if (t.get_category().equals("S") || 
				t.get_category().equals("VP"))
			{
				Iterator post_mods = t.get_post_modifier_iterator();
				// Starts at the head and moves across the run of NP post-modifiers: head, NP, PP
				// puts the trace after the NP, and head, PP puts it after the head.
				PTBTree last_hypothetical_trace = t.find_head();
				while (post_mods != null && post_mods.hasNext()) {
					PTBTree post_mod = (PTBTree) post_mods.next();
					if (post_mod.get_category().equals("NP"))
					{
						last_hypothetical_trace = post_mod;
					} else {
						break;
					}
				}
				if (last_hypothetical_trace != null) {
					t.insert_after (last_hypothetical_trace, create_wh_trace (category, t, antecedent));
				}
				return;
			}
		} else if (class_label.equals("ILPM")) {
			PTBTree last = t.get_last_child();
			if (last != null) {
				t.insert_after(last, create_wh_trace(category, t, antecedent));
			}
		}
	}
	
	/**
	 * The cover is NP for WHNP and ADVP for any other category, including WHUNKNOWN. The *T* leaf
	 * is its only child and points back to the antecedent; the caller inserts the cover into the
	 * tree.
	 */
	public static PTBTree
	create_wh_trace(String category, PTBTree par, PTBTree antecedent)
	{
		PTBTree cover = new PTBTree();
		if (category.equals("WHNP"))
			cover.set_label("NP", false);
		else
			cover.set_label("ADVP", false);
		PTBTree trace = new PTBTree();
		trace.set_label("*T*", true);
		trace.set_parent(cover);
		trace.set_antecedent(antecedent);
		cover.append_child(trace);
		
		return cover;
	}
}
