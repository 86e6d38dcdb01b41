/*
 * Prints training lines for placing the trace of a WH phrase. go takes the WH node's SBAR or SBARQ
 * parent and calls build_path on each S or SQ sibling. build_path descends until it finds the node
 * holding the co-indexed trace, and output_fv_with_label writes one numbered line per decision.
 * Lines come out bottom-up: the insertion decision first, then the descend decisions of its
 * ancestors as the recursion unwinds.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class WHTraceFinder {
	String wh_cat;
	PTBTree wh_word;
	Stack path_to_trace = new Stack();
	String index;
	/**
	 * Shared by all instances, so line numbers run on across every WH phrase of a run.
	 */
	static long counter = 0L;
	
	public WHTraceFinder (PTBTree t)
	{
		wh_word = t;
		wh_cat = wh_word.get_category();
		index = wh_word.get_index();
		
	}

	public void go()
	{
		PTBTree par = wh_word.get_parent();
		
		if (par == null)
			return;
		if (par.get_category().equals("SBAR") ||
			par.get_category().equals("SBARQ") )
		{
			boolean found_it = false;
			Iterator it = par.iterator();
			while (it.hasNext())
			{
				PTBTree sibling = (PTBTree) it.next();
				if (sibling.get_category().equals("S") ||
					sibling.get_category().equals("SQ"))
				{
					// build_path comes first in the or, so a trace already found does not stop
					// later siblings from being searched.
					found_it = build_path(sibling) || found_it;
				}
			}
			if (!found_it)
				System.err.println(par);
		}
	}
	
	/**
	 * The checks run in priority order, and the first match labels this node: an objectless PP
	 * child holding the trace (IPP), the trace as subject (ISUBJ), the trace as first
	 * post-modifier past plain NPs (IFPM), or the trace as last post-modifier (ILPM). Otherwise it
	 * recurses, and true means the trace lies at or below this node.
	 */
	boolean 
	build_path (PTBTree tree)
	{
		String my_label = tree.get_category();
		for (Iterator it = tree.iterator(); it.hasNext(); )
		{
			PTBTree sister = (PTBTree) it.next();
			if (sister.is_objectless_PP() &&
				sister.has_trace_matching(wh_cat, index))
			{
				output_fv_with_label(tree, "IPP", wh_cat, wh_word.get_head());
				return true;
			}
		}
		
		if (my_label.equals("S") || my_label.equals("SQ"))
		{
			PTBTree tmp = tree.get_subject();
			if (tmp != null &&  tmp.is_wh_trace(wh_cat, index))
			{
				output_fv_with_label(tree, "ISUBJ", wh_cat, wh_word.get_head());
				return true;
			}
		}
		
		if (my_label.equals("S") || my_label.equals("VP"))
		{
			Iterator it = tree.get_post_modifier_iterator();
			if (it != null)
			{
				// find first post mod that is not an NP or is a wh trace
				PTBTree none_np = null;
				if (it.hasNext())
					none_np = (PTBTree) it.next();
				// For example, with post-modifiers NP then NP(*T*), the first is skipped and the
				// loop stops at the trace, giving IFPM.
				while (none_np != null &&
						none_np.get_category().equals("NP") &&
						!none_np.is_wh_trace()) {
					if (it.hasNext())
						none_np = (PTBTree) it.next();
					else
						none_np = null;
				}
				if (none_np != null &&
						none_np.is_wh_trace(wh_cat,index)) {
					output_fv_with_label(tree, "IFPM", wh_cat, wh_word.get_head());
					return true;
				}
			}
		}
		
		PTBTree tmp = tree.get_last_post_modifier();
		if (tmp != null && tmp.is_wh_trace(wh_cat,index))
		{
			output_fv_with_label(tree, "ILPM", wh_cat, wh_word.get_head());
			return true;
		}
		
		if (my_label.equals("CONJP"))
		{
			boolean needs_trace = false;
			for (Iterator it = tree.iterator(); it.hasNext(); )
			{
				PTBTree sister = (PTBTree) it.next();
				// Every conjunct is searched, since each may hold its own trace.
				if (build_path(sister))
					needs_trace = true;
			}
			if (needs_trace)
			{
				output_fv_with_label(tree, "DCONJP", wh_cat, wh_word.get_head());
				return true;
			}
		} else {
			for (Iterator it = tree.iterator(); it.hasNext(); )
			{
				PTBTree kid = (PTBTree) it.next();
				// Only the first child leading to the trace counts; a child other than VP, ADJP or
				// S returns true but prints no line for this node.
				if (build_path(kid)) {
					if (kid.get_category().equals("VP"))
					{
						output_fv_with_label(tree, "DVP", wh_cat, wh_word.get_head());
					} 
					else if (kid.get_category().equals("ADJP"))
					{
						output_fv_with_label(tree, "DADJP", wh_cat, wh_word.get_head());
					}
					else if (kid.get_category().equals("S"))
					{
						output_fv_with_label(tree, "DCLAUSE", wh_cat, wh_word.get_head());
					}
					return true;
				}
			}
		}
		return false;
		
	}
	
	/**
	 * The feature order must match what WHTraceInsertionMonkey.climb builds: each feature plain
	 * and with the sk prefix plus the trace category, then the seek and head markers.
	 */
	static void
	output_fv_with_label(PTBTree tree, String label, String trace_cat, PTBTree wh_word)
	{
		System.out.print(counter);
		System.out.print(" ");
		System.out.print(label);
		System.out.print(" ");
		List fv = tree.full_feature_vector( true, false );
			
		for (Iterator it = fv.iterator(); it.hasNext(); )
		{
			String feature = (String) it.next();
			System.out.print(PTBTree.make_safe(feature));
			System.out.print(" ");
			System.out.print(PTBTree.make_safe("sk" + trace_cat + feature));
			System.out.print(" ");
		}
		System.out.print(" " + PTBTree.make_safe("SEEK" +  trace_cat));
		if (wh_word != null)
			System.out.println(" " + PTBTree.make_safe("WHHD" + (wh_word.is_leaf() ? wh_word.get_terminal_symbol() : "NT")));
		else {
			System.out.print(" whhdnull");
			System.out.println(PTBTree.make_safe(" " + trace_cat + "whhdnull"));
		}
		counter++;
	}
}
