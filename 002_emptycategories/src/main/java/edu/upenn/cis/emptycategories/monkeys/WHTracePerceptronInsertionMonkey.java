package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.perceptron.PerceptronCompetitionSet;
import edu.upenn.cis.emptycategories.perceptron.WHTracePath;
import edu.upenn.cis.emptycategories.perceptron.WHTracePerceptronInstance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Scores every candidate path from the antecedent with weights w and inserts the trace at the end
 * of the best path.
 */
class WHTracePerceptronInsertionMonkey {
	HashMap w;
	String category;
	PTBTree antecedent;
	String head;
	String index;
	
	public HashMap verb_db;
	
	public WHTracePerceptronInsertionMonkey(HashMap w, String category,
			PTBTree antecedent, String head) {
		this.w = w;
		this.category = category;
		this.antecedent = antecedent;
		this.head = head;
		index = this.antecedent.get_index();
	}

	public void apply (PTBTree t)
	{
		PerceptronCompetitionSet cs = new PerceptronCompetitionSet(t);
		WHTracePath path = new WHTracePath(antecedent);
		
		// Static field, so this verb database is shared by all WHTracePath users.
		WHTracePath.verbs = verb_db;
		
		WHTracePerceptronInstance.build_paths(t, cs, path, index, antecedent.whtype);
		WHTracePath best = (WHTracePath) cs.get_best_path(w);
		// The best path's whtype replaces the constructor's category, so the cover node follows
		// the chosen path.
		category = best.whtype;
		insert_trace_below( best.last());
		
	}
	
	public void insert_trace_below (PTBTree par)
	{
		if (par == null) {
			System.out.println("Par is null.  Huh?");
			return;
		}
		String par_cat = par.get_category();
		
		PTBTree trace = WHTraceInsertionMonkey.create_wh_trace( category, par, antecedent );
		
		// WHADVP traces always go last under par, or become its only child if it has none; the
		// other placement rules are skipped.
		if (category.equals("WHADVP"))
		{
			PTBTree last = par.get_last_child();
			if (last == null) {
				trace.parent = par;
				par.children.add(0,trace);
			} else
				par.insert_after(last, trace);
			return;
		}
		
		if (par_cat.equals("PP")) {
			// put the trace right after the preposition
			par.insert_after((PTBTree) par.iterator().next(), trace);
		} else if (par_cat.equals("S") || par_cat.equals("SQ"))
		{
			// try to put the gap as the subject, ideally well before the 
			// verb
			Iterator it = par.iterator();
			PTBTree insertion_point = null;
			while (it.hasNext())
			{
				PTBTree t = (PTBTree) it.next();	
				// The gap goes before the first VP, predicative or MD-tagged child; with none,
				// nothing is inserted.
				if (t.get_category().equals("VP") || t.is_prd() ||
						t.get_pos_tag().equals("MD"))
				{
					insertion_point = t;
					
					break;
				}
			}
			if (insertion_point != null) {
				trace.add_function_tag("SBJ");
				par.insert_before(insertion_point, trace);
			}
			return;
		} else {
			// does this have a direct NP child?  (If it did, it'd be an 
			// argument because it'd be under VP)
			// if this is a VP
			PTBTree last_np_arg = par.get_last_np_argument();
			if (last_np_arg == null) 
			{
				// there must be no objects, or it's a passive VP.
				// find the last verb, and put the trace after it.
				PTBTree last_v = null;
				boolean passive = false;
				// Keeps the last child that is a verb or tagged VBD, so the trace follows the
				// final verb.
				for (Iterator it = par.children.iterator(); it.hasNext(); )
				{
					PTBTree candidate = (PTBTree) it.next();
					if (candidate.is_verb() || 
						candidate.get_pos_tag().equals("VBD"))
						last_v = candidate;
				}
				if (last_v != null)
					par.insert_after(last_v, trace);
				else {
					System.out.println("null verb. hm.");
					System.out.println("====================");
					System.out.println(category);
					System.out.println(par);
					System.out.println("====================");
				}
				
			} else {
				// otherwise, put the trace (which includes its
				// encompassing NP or ADVP) directly after it.
				par.insert_after(last_np_arg, trace);
			}
			
		}
	}
	
}
