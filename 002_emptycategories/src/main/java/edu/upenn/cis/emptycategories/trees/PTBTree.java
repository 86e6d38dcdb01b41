/*
 * Builds a mutable constituency tree from a bracketed string, then uses it to find empty
 * categories and to describe nodes as lists of string features. load_tree tokenizes the text and
 * recurses once per opening parenthesis, while set_label splits each label into category, function
 * tags, coindexation number and an empty flag; coindexed nonterminals go into the static
 * reverse_index, which resolve_antecedents later uses to link traces to them. Later passes walk
 * the tree recursively and store their results on the nodes: percolate_head sets head, calc_quotes
 * sets the quote flags, calc_token_pos and calc_string_span set positions, and calc_LDC_indices
 * renumbers coindexation. full_feature_vector reads those stored fields, so it gives meaningful
 * output only after those passes have run. The static show_ flags are shared by all trees, and
 * through in_show_list they decide which empty nodes is_hidden treats as visible, which changes
 * heads and features.
 */
package edu.upenn.cis.emptycategories.trees;

import edu.upenn.cis.emptycategories.ECInstance;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Each instance is one node, and the whole tree is reached through the parent and children links.
 * A node built from words has no children and carries its word in terminal_symbol and its tag in
 * pos_tag.
 */
public class PTBTree implements Serializable {

	/**
	 * While false, full_feature_vector gives no KID features for a child that is an NP trace, that
	 * is, an NP whose only child is the word *.
	 */
	public static boolean dont_skip_np_traces_darn_it = false;

	/**
	 * Set by append_child, set_parent, insert_before and insert_after; null at the root, and
	 * get_root, get_ancestor and the feature code stop climbing there.
	 */
	public PTBTree parent = null;
	/**
	 * Raw list of PTBTree nodes in left-to-right order; an empty list is exactly what makes
	 * is_leaf true.
	 */
	public List children = null;

	public boolean up = false;

	/**
	 * Running counter for do_new_LDC_indices; calc_LDC_indices resets it to 0, and because it is
	 * static the numbering is shared by whichever tree is being processed.
	 */
	static Integer cnt = null;

	//the label is the entire label, e.g. NP-SBJ-1
	String label = "";
	/**
	 * Nodes that must end up with one shared new index; label_nodes_with_indices pairs a trace
	 * with its antecedent here, and update_map_new_style moves membership from leaves up to their
	 * parents.
	 */
	Set mySet = null;
	/**
	 * Head chosen by percolate_head and read through get_head; null when no child qualifies or
	 * before percolate_head has run.
	 */
	PTBTree head = null;

	//the category is the part of the label up to the dash, e.g. NP
	public String category = "";

	//pos_tag is the part-of-speech part of the terminal e.g. NNS
	String pos_tag = "";

	//terminal_symbol is the word part of the terminal, e.g. fish
	String terminal_symbol = "";

	//the function tags here, e.g. SBJ
	List function_tags;

	//the index is the dash number e.g. 1
	String index = "";

	//whether this is an empty category
	boolean empty = false;

	/**
	 * Character offsets from calc_string_span: a nonempty leaf spans the length of its word, and a
	 * nonterminal runs from its first child's start to its last child's end.
	 */
	int start;
	int end;


	/**
	 * Counter state recorded by calc_token_pos; full_feature_vector reads last_quote and so_far
	 * from it to measure the distance from the last closing quote.
	 */
	token_struct token_position = new token_struct();
	//this stores the location of the last quotation mark
	int last_quote = -1;

	/*
	 * this is only set for traces: it's a pointer to the constituent
	 * that serves as the antecedent.
	 */
	public PTBTree antecedent = null;

	//maps coindexation indices back to trees
	static HashMap reverse_index = new HashMap();

	/**
	 * Filled by calc_quotes: each nonterminal ORs its children's flags, so after one call on the
	 * root its flags describe the whole sentence.
	 */
	boolean got_closing_quote = false;
	boolean got_opening_quote = false;
	boolean has_unmatched_quote = false;

    public String inserted_by;

	//this is initialized by calc_quote_pattern()
	String quote_pattern = "";

	List token_locs = new LinkedList();

    public String whtype = "";

	//these flags take care of which types of traces to show
	public static boolean  show_np_trace =	false;
	public static boolean  show_nc = false;
	public static boolean  show_whxp = false;
	public static boolean  show_unit = false;
	public static boolean  show_vp_ellipsis = false;
	public static boolean  show_sbar = false;
	public static boolean  show_topicalization = false;
	public static boolean  show_extraposition = false;
	public static boolean  show_wh_traces = false;
	public static boolean  show_quotes = false;

    /**
     * Set when a label piece is exactly A, as in NP-A or NP-A-2; A is kept out of function_tags,
     * and toString adds -A back for nonterminals.
     */
    public boolean is_argument = false;

	/**
	 * Each row holds a category, a direction flag, and then child categories or POS tags in
	 * priority order. With "1" the children list is scanned; with "0" the visible children are
	 * pushed on a Stack, whose iterator also runs in push order, so both scan left to right. Rows
	 * with no priority entries, such as FRAG or PRN, fall through to the first visible child.
	 */
	static String [][] head_rules = {
	{"VP","0","TO","VBD","VBN","MD","VBZ","VB","VBG","VBP","VP","ADJP","NN","NNS","NP"},
	{"ADJP","0","NNS","QP","NN","$","ADVP","JJ","VBN","VBG","ADJP","JJR","NP","JJS","DT","FW","RBR","RBS","SBAR","RB"},
	{"ADVP","1","RB","RBR","RBS","FW","ADVP","TO","CD","JJR","JJ","IN","NP","JJS","NN"},
	{"S","0","TO","IN","VP","S","SBAR","ADJP","UCP","NP"},
	{"SBAR","0","WHNP","WHPP","WHADVP","WHADJP","IN","DT","S","SQ","SINV","SBAR","FRAG"},
	{"SBARQ","0","SQ","S","SINV","SBARQ","FRAG"},
	{"SINV","0","VBZ","VBD","VBP","VB","MD","VP","S","SINV","ADJP","NP"},
	{"SQ","0","VBZ","VBD","VBP","VB","MD","VP","SQ"},
	{"CONJP","1","CC","RB","IN"},
	{"WHADJP","0","CC","WRB","JJ","ADJP"},
	{"WHADVP","1","CC","WRB"},
	{"WHNP","0","WDT","WP","WP$","WHADJP","WHPP","WHNP"},
	{"WHPP","1","IN","TO","FW"},
	{"FRAG","1"},
	{"INTJ","0"},
	{"LST","1","LS",":"},
	{"NAC","0","NN","NNS","NNP","NNPS","NP","NAC","EX","$","CD","QP","PRP","VBG","JJ","JJS","JJR","ADJP","FW"},
	{"PP","1","IN","TO","VBG","VBN","RP","FW"},
	{"PRN","0"},
	{"PRT","1","RP"},
	{"QP","0","$","IN","NNS","NN","JJ","RB","DT","CD","NCD","QP","JJR","JJS"},
	{"RRC","1","VP","NP","ADVP","ADJP","PP"},
	{"UCP","1"},
	{"NX","0"},
	{"X","0"}};



	//***************OBJECT BASICS*****************
	public PTBTree () {
		// Both lists start empty, so a new node is a leaf until append_child gives it children.
		children = new LinkedList();
		function_tags = new LinkedList();
	}

	//*************TREE CONSTRUCTION*************
	/*
	 * this method is given a string representation of the entire tree. it
	 * passes the tokenized input onto the inner method.
	 */

	public static PTBTree load_tree(String input)
	{
		String current_token;
		// Delimiters are returned as tokens, so each parenthesis, space, newline and tab comes
		// back on its own next to the words.
		StringTokenizer tok = new StringTokenizer(input,"() \n\t",true);

		current_token = tok.nextToken();
		// Input that does not open with a parenthesis ends the program with exit status 1.
		if(!current_token.equals("("))
		{
			System.err.print("Tree should begin with paren, ");
			System.err.print("not ");
			System.err.print(current_token);
			System.err.println("!");
			System.exit(1);
		}
		// The opening parenthesis has been consumed, so the recursive version starts at the root's
		// label, or at a space or parenthesis when the outer bracket is unlabeled.
		return load_tree(tok);

	}



	/*
	 * internal version, used for recursion
	 */

	protected static PTBTree load_tree(StringTokenizer tok)
	{
		String current_token = "";
		List token_accumulator = null;
		PTBTree root = null;
		PTBTree temp_tree = null;
		// Matches tokens made only of whitespace; the loop below skips them.
		Pattern space = Pattern.compile("^\\s*$");

		root = new PTBTree();
		current_token = tok.nextToken();

		token_accumulator = new LinkedList();

		//store the label for the node (e.g. NP-SBJ-1) and set that as the root
		//label, unless we're on the root of the entire tree and didn't find one

		if(!current_token.equals("(") && !current_token.equals(" ")) {
			root.set_label(current_token,false);
			current_token = tok.nextToken();
		}

		// Runs until this node's closing parenthesis; if the tokens run out first, nextToken
		// throws NoSuchElementException.
		while(true) {

			//flush the accumulated words into a terminal child
            if( (current_token.equals(")") || current_token.equals("(") || current_token.equals("\n"))
                && !token_accumulator.isEmpty() ) {
                // Words are collected until a parenthesis or newline, so (NNP New York) yields one
                // terminal whose word is "New York".
                root.append_child(terminal_from_list_of_strings(token_accumulator));
                token_accumulator.clear();
            }

			// At the closing parenthesis a preterminal such as (NNP John) collapses into its word
			// leaf: the leaf takes NNP as its pos_tag and replaces the node, so the returned tree
			// has no separate preterminal level and the leaf's category stays empty.
			if(current_token.equals(")")) {

                //eat unary chains of terminals
                if(root.get_children().size() == 1) {
                    PTBTree child = (PTBTree) root.get_children().get(0);
                    if(child.is_leaf() && child.get_pos_tag().equals(""))
                    {
                        // root.parent is still unset at this point; the caller's append_child
                        // fills in the leaf's parent after the return.
                        child.parent = root.parent;
                        child.pos_tag = root.category;
                        root = child;
                    }
                }

				// Only nonterminals are registered, so the leaf *T*-1 does not overwrite its
				// antecedent WHNP-1 under key 1. A later node with the same index, from this tree
				// or another, replaces the earlier entry.
				if(!root.is_leaf() && !root.index.equals("")){reverse_index.put(root.index,root);}
				return root;
			}

			else if(!space.matcher(current_token).find()) {
				if(current_token.equals("(")) {
					//append the subtree
					temp_tree = load_tree(tok);
					root.append_child(temp_tree);
				}
				else  {
                    token_accumulator.add(current_token);
				}
			}
			current_token = tok.nextToken();
		}
	}



	/**
	 * Post-order walk that links each leaf whose word is * or *T* and that has an index to the
	 * nonterminal that load_tree registered under the same index, e.g. *T*-1 to WHNP-1. The lookup
	 * goes through the static reverse_index, so it must still hold this tree's entries; a missing
	 * entry leaves antecedent null and prints a message.
	 */
	public void resolve_antecedents()
	{
		Iterator c = this.iterator();
		while(c.hasNext()) {((PTBTree)c.next()).resolve_antecedents();}
		if(!this.index.equals(""))
		{
			if(this.terminal_symbol.equals("*") || this.terminal_symbol.equals("*T*"))
			{
				PTBTree temp;
				temp = (PTBTree) reverse_index.get(this.index);
                this.antecedent = temp;
				if(temp == null) {System.out.println("couldn't resolve antecedent!");}
			}

		}
	}

	/**
	 * Joins the collected words with single spaces and labels a new leaf with the result. A word
	 * that starts with * goes through set_label's split, so *T*-1 gives the word *T* and the index
	 * 1.
	 */
	private static PTBTree terminal_from_list_of_strings(List collector) {
		PTBTree new_tree = new PTBTree();
		String current_word = "";
		for(Iterator wordListIterator = collector.iterator();wordListIterator.hasNext();) {
			current_word += (String)wordListIterator.next();
			if(wordListIterator.hasNext())
				current_word += " ";
		}
		new_tree.set_label(current_word,true);
		return new_tree;
	}

	public PTBTree get_parent() {
		return parent;
	}

	/**
	 * Setting the child's parent before appending keeps the parent and children links consistent
	 * for the upward walks used elsewhere.
	 */
	public void append_child (PTBTree child)
	{
		child.set_parent(this);
		children.add(child);
	}

	/**
	 * A terminal that does not start with * keeps its whole text as terminal_symbol, and the text
	 * 0 marks it empty. Other labels are split on - or =, except that a label starting with -,
	 * such as -NONE-, stays one piece. The first piece becomes the category (SG is renamed S) or,
	 * for * terminals, the word. Each later piece that parses as an integer becomes the index, A
	 * sets is_argument, and any other piece is a function tag: NP-SBJ=2 gives category NP, tag SBJ
	 * and index 2.
	 */
	public void set_label(String label,boolean tree_is_terminal)
	{
		this.label = label;
        // empty is cleared first so that relabeling a node recomputes it from the new label alone.
        this.empty = false;
		try {
			if(tree_is_terminal && !this.label.substring(0,1).equals("*")) {
				this.terminal_symbol = this.label;
				if( terminal_symbol.equals("0"))
				{
					this.empty = true;
				}
			} else { 
				String[] tokens;
								
				if( this.label.substring(0,1).equals("-"))
				{
					tokens = new String[1];
					tokens[0] = label;
				} else {
					tokens = this.label.split("-|=");
				}
				if(!tree_is_terminal)
				{
					this.category = tokens[0];
					if(this.category.equals("SG"))
					{
						this.category = "S";
					}
				} else {
					this.terminal_symbol = tokens[0];
					if( this.terminal_symbol.equals("*") 
						|| this.terminal_symbol.equals("*T*") || this.terminal_symbol.equals("*U*") 
							|| this.terminal_symbol.equals("*?*") || this.terminal_symbol.equals("*NOT*")
							|| this.terminal_symbol.equals("*PPA*") || this.terminal_symbol.equals("*RNR*")									|| this.terminal_symbol.equals("*ICH*") || this.terminal_symbol.equals("*EXP*"))
							{
							this.empty = true;
						}
					}
					// When several pieces parse as numbers the last one is kept, so NP-1-2 ends
					// with index 2.
					for(int a = 1; a < tokens.length; a++)
						try{
							Integer.parseInt(tokens[a]);											this.index = tokens[a];
                        }catch(NumberFormatException e){
							if(tokens[a].equals("A")) {
                                is_argument = true;
							}else{
                                function_tags.add(tokens[a]);
                            }
                        }
			}
		}catch(IndexOutOfBoundsException e) {
			// Reached for an empty label, because substring(0,1) needs at least one character; the
			// stack trace is printed and the program exits with status 1.
			System.err.println("Node may not have an empty label.");
			e.printStackTrace();
			System.exit(1);
		}catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public String get_label()
	{
		return label;
	}

	public String get_category()
	{
		return category;
	}

	public String get_terminal_symbol()
	{
		return terminal_symbol;
	}

	public List get_children() {
		return children;
	}

	public void set_parent(PTBTree parent_tree)
	{
		parent = parent_tree;
	}


	public ListIterator iterator() {
		return this.children.listIterator();
	}

	/**
	 * Recurses one parent per generation: 1 gives the parent and 2 the grandparent. Climbing past
	 * the root gives null.
	 */
	public PTBTree get_ancestor(int generations_up) {
		//non-positive generations have no ancestor
		if(generations_up <= 0) {return null;}
		if (parent != null && generations_up != 1)
		{
			return parent.get_ancestor(generations_up -1);
		}
		else {
			return parent;
		}
	}


	public boolean is_leaf() { return children.size() == 0;}

	/**
	 * Renumbers coindexation from 0 in three passes: pair each trace with its antecedent in a
	 * shared set, lift set membership from leaves to their parents, then give each set one new
	 * number in preorder. A node whose index is already non-empty is skipped when visited, but a
	 * later member of its set can still overwrite it; clear_my_set blanks indices and sets across
	 * a subtree beforehand.
	 */
	public void calc_LDC_indices() {

		// Because cnt is static, every call restarts the numbering at 0.
		cnt = new Integer(0);
		HashMap reverse_index = new HashMap();

		this.label_nodes_with_indices();
        this.update_map_new_style();
		this.do_new_LDC_indices();
	}


    /*
     * This subroutine removes those coindexation links that attach
     * antecedents to traces that occur under a PP.
     */

    public void break_cross_pp_coindexation()
    {
        // Diagnostics go to standard error, and the walk continues into the children whether or
        // not the link was dropped.
        if(antecedent != null)
        {System.err.println("Starting from " + this.terminal_symbol + "/" + this.category);this.break_pp();System.err.println();}
        Iterator c = this.iterator();
        while(c.hasNext()) {((PTBTree)c.next()).break_cross_pp_coindexation();}
    }

    /**
     * Must only run when antecedent is non-null, since it reads antecedent.parent. The
     * antecedent's ancestors at or above its lowest PP ancestor go into s, and those below that PP
     * go into t. The climb from this trace then clears the link if it meets an s node before any t
     * node. With no PP above the antecedent, s stays empty and the link survives.
     */
    public void break_pp()
    {
        Set s = new HashSet(); Set t = new HashSet();
        boolean found_pp = false;

        for(PTBTree j = this.antecedent.parent; j != null; j = j.parent)
        {
            if(j.category.equals("PP")){found_pp = true;}
            if(found_pp) {s.add(j);System.err.println(j.category + " is bad");}
            else {t.add(j);System.err.println(j.category + " is good");}
        }

        // Example: antecedent NP-1 inside (S (PP (IN of) (NP-1 ...)) (VP ...)) puts PP and S in s;
        // a trace under the VP climbs through the VP to S, which is in s, so its antecedent
        // becomes null.
        for(PTBTree j = this.parent; j != null; j = j.parent)
        {
            if(s.contains(j)){this.antecedent = null;System.err.println("DELETED ANTECEDENT" + this.toString());}
            else if(t.contains(j)){break;}
        }
    }

	/**
	 * Preorder walk: the first member of a set visited without an index gives the current cnt to
	 * every member and advances cnt. A trace and its antecedent therefore share, e.g., 0, and the
	 * next set gets 1.
	 */
	public void do_new_LDC_indices() {
		//create an index for a new node on the tree
		if(index.equals("") && mySet != null) {
			index = cnt.toString();

			for(Iterator j = mySet.iterator(); j.hasNext();) {
                ((PTBTree)j.next()).index = cnt.toString();
			}
		    cnt = new Integer(cnt.intValue() + 1);
		}

		for(Iterator i = this.iterator();i.hasNext();)
			((PTBTree)i.next()).do_new_LDC_indices();
	}

   /**
    * Blanks mySet and index on this node and all its descendants, so a following calc_LDC_indices
    * numbers every set from scratch.
    */
   public void clear_my_set() {
     this.mySet = null;
       this.index = "";
       for(Iterator i = this.iterator(); i.hasNext();) {
           ((PTBTree)i.next()).clear_my_set();
       }
    }

	/**
	 * Gives each node that has an antecedent a two-member set shared with that antecedent. When
	 * one antecedent serves several traces, each later trace in preorder replaces the antecedent's
	 * set with its own.
	 */
	public void label_nodes_with_indices() {
		//create a link between an antecedent and a trace
        if(this.antecedent != null) {
		    Set s = new HashSet();
		    s.add(this);
		    s.add(this.antecedent);
            this.mySet = s;
            this.antecedent.mySet = s;
		}
		for(Iterator i = this.iterator(); i.hasNext();)
			((PTBTree)i.next()).label_nodes_with_indices();
	}

	/**
	 * Lifts set membership one level, from leaves to their parents, so new indices land on
	 * constituents rather than on words. Example: a set {*T* leaf, WHNP} whose leaf sits under an
	 * NP with no set becomes {WHNP, NP}, and do_new_LDC_indices then gives WHNP and NP the same
	 * number. If the parent already has a set, the leaf's other members join it instead.
	 */
	public void update_map_new_style() {
		//updates set links to reflect the terminal nodes in the tree
		//only go up the tree, so only check when at a leaf
		if(this.is_leaf() && this.mySet != null) { // is node part of a set
			if(parent != null) {// walk up tree
				if(parent.mySet != null) {
					//encountered a match
					Set parent_set = parent.mySet;
					// The leaf leaves its own set first, so only the other members are moved into
					// the parent's set.
					this.mySet.remove(this);
					for(Iterator i = this.mySet.iterator();i.hasNext();) {
                        PTBTree j = (PTBTree) i.next();
						j.mySet = parent_set;
						parent_set.add(j); //update the parent set as well
					}
					this.mySet.clear();
					this.mySet = null;
				}
				else { // was no match
					parent.mySet = this.mySet;
					this.mySet.remove(this);
					this.mySet.add(parent);
					this.mySet = null;
				}
			}
		} // walk tree in preorder starting at the root
		for(Iterator i = this.iterator(); i.hasNext();) {
			((PTBTree)i.next()).update_map_new_style();
		}
	}


	/**
	 * Leaves print as (TAG word), with -NONE- when no tag was set; a leaf's index is not printed,
	 * so the leaf *T*-1 shows as (-NONE- *T*). Nonterminals print as " (LABEL children)", with the
	 * label rebuilt from the category, function tags, -A and index, e.g. " (NP-SBJ-1 (NNP John))".
	 * Adjacent leaf children share a line, separated by a space; every other child after the first
	 * starts a new line.
	 */
	@Override
	public String toString()
	{
		String list_of_strings = "";
		String label = "";

		if(this.is_leaf()) {
			return("(" + (pos_tag.equals("") ? "-NONE-" : pos_tag) + " " + terminal_symbol + ")");
		}
		else {

            // A nonterminal with no category, such as the unlabeled outer root, falls back to its
            // word, which is usually empty.
            if(this.category.equals("")) {label += this.terminal_symbol;}
            else {label+=category;}
            for(Iterator i = function_tags.iterator(); i.hasNext();)
			{
				label += "-" + (String)i.next();
			}

            if (is_argument && !is_leaf()){label += "-A";}

			if(!index.equals("")){label += "-" + index;}

			if(this.is_leaf()) {return label;}
			else
			{

				list_of_strings += " (";
				list_of_strings += label + " ";

				boolean first_child = true;
				boolean last_child_terminal = false;

				for(
					Iterator child_iterator = this.iterator();
					child_iterator.hasNext();
					)
				{
					PTBTree current_child = (PTBTree)child_iterator.next();
					if(last_child_terminal && current_child.is_leaf())
					{
						/*
						 * adjacent terminals are separated by a space;
						 * otherwise each later child starts a new line
						 */
						list_of_strings += " ";
					}
					else
					{
						if(!first_child)
						{
							list_of_strings += "\n";
						}
					}
					list_of_strings += current_child.toString();
					first_child = false;
					last_child_terminal = current_child.is_leaf();
				}
				list_of_strings += ")";
			}
			return(list_of_strings);
		}
	}

	/**
	 * Describes one node as a list of strings: the head word and head category, ARG, then TERMINAL
	 * with word and POS features for a leaf or NONTERMINAL and CATEGORY for a nonterminal, then
	 * one FT feature per function tag and, for S and SQ, subject presence. The HD features need
	 * percolate_head to have run first.
	 */
	public List local_features(boolean skip_hidden) {
		List <String> list = new LinkedList <String> ();

		// A node whose head is an opening or closing quote contributes no features at all, not
		// even its category.
		if(head != null &&

			(head.get_terminal_symbol().equals("``")

				||
				head.get_terminal_symbol().equals("''")
			)

		) {
			return(list);
		}
		if(head != null &&
			(!head.get_terminal_symbol().equals("``")

				&&
				!head.get_terminal_symbol().equals("''")
			)
		) {
			list.add("HD" + head.get_terminal_symbol());
			list.add("HDC" + (head.is_terminal() ? head.get_pos_tag() : head.get_category()));
		}

        if(this.is_argument) {
            if(!this.category.equals("SBAR")) {
            }
            list.add("ARG");
        }

		if (is_leaf()) {
			list.add("TERMINAL");
			// Whitespace is removed, so the multiword terminal "New York" gives WORDNewYork.
			String the_terminal = terminal_symbol.replaceAll("\\s","");
            //in several cases we force the ngram to be punctuation
            boolean punct = false;
            boolean quote = false;
			// Punctuation is renamed with letters and marked PUNC, e.g. a comma gives PUNC and
			// WORDCOMMA; quotes set quote as well and therefore get neither PUNC nor WORD.
			if(the_terminal.equals(",")) {the_terminal = "COMMA";  punct = true;}
			else if(the_terminal.equals("''")) {the_terminal = "CLOSEQ"; punct = true; quote = true;}
			else if(the_terminal.equals("``")) {the_terminal = "OPENQ"; punct = true; quote = true;}
            else if(the_terminal.equals(";")) {the_terminal = "SEMI";  punct = true;}
			else if(the_terminal.equals(":")) {the_terminal = "COLON";  punct = true;}
			else if(the_terminal.equals("?")) {the_terminal = "QM"; punct = true;}
			else if(the_terminal.equals("!")) {the_terminal = "BANG"; punct = true;}
            if(!quote) {
                if(punct) {
                    list.add("PUNC");}
                    list.add("WORD" + the_terminal);
                }
                // The POS feature is skipped when pos_tag is empty or a quote tag; empty-category
                // leaves carry -NONE- and so give POS-NONE-.
                if(!pos_tag.equals("") && !pos_tag.equals("''") && !pos_tag.equals("``")) {
                    list.add("POS" + pos_tag);
			      }
		  }
		else {
			list.add("NONTERMINAL");
			list.add("CATEGORY" + category);
		}

		// each function tag becomes its own feature
		for(Iterator ftIterator = function_tags.iterator(); ftIterator.hasNext();)
			{

				list.add("FT" + (String)ftIterator.next());
			}

        // S and SQ nodes record whether they have an overt subject
		if(category.equals("S") || category.equals("SQ")) {
			// has_overt_subject needs an SBJ child that is not made only of empty categories, so
			// (NP-SBJ (-NONE- *)) gives LACKSSUBJ.
			if(this.has_overt_subject()) {
				list.add("HASSUBJ");
			}
			else {
				list.add("LACKSSUBJ");
			}
		}

		return list;
	}

	public String full_feature_vector_string(boolean skip_hidden, boolean skip_duplicates) {
		return this.full_feature_vector_string(skip_hidden, skip_duplicates, false);
	}

	/**
	 * Joins the features with single spaces after passing each one through make_safe, so POS-NONE-
	 * is written as posdashnonedash.
	 */
	public String full_feature_vector_string(boolean skip_hidden, boolean skip_duplicates, boolean new_style_vectors) {
		List l = this.full_feature_vector(skip_hidden, skip_duplicates, new_style_vectors);
		String s = "";
		boolean first_features = true;
		for(Iterator li = l.iterator();li.hasNext();)
		{
			if(!first_features)
				s += " ";
			s += make_safe((String)li.next());
			first_features = false;
		}
		return s;
	}

	/**
	 * Finds this node among the parent's children by identity, starting at the second position;
	 * the first child and the root give null.
	 */
	public PTBTree get_previous() {
		List l;
		if(this.parent == null)
			return null;
		l = this.get_ancestor(1).get_children();
		for(int i=1;i<l.size();i++)
			if(l.get(i) == this)
				return (PTBTree) l.get(i - 1);
		return null;
	}

	/**
	 * Returns the sibling right after this one, found by identity; the last child, the root, or a
	 * node missing from its parent's list gives null.
	 */
	public PTBTree get_next() {
		List l;
		if(this.parent == null)
			return null;
		l = this.get_ancestor(1).get_children();
		for(int i=1;i<l.size();i++)
			if(l.get(i-1) == this)
				return (PTBTree) l.get(i);
		return null;
	}




    /*
     * Generates the full feature vector for this node.  The parameters:
     *
     * <ul>
     * <li> <code>skip_hidden</code> Whether to skip "hidden" nodes
     * <li> <code>skip_duplicates</code> Currently unused
     * <li> <code>new_style_vectors</code> Set to true if this node's own
     * local features and the immediate child information should not be
     * attached to this node
     * </ul>
     *
     */

	public List full_feature_vector(boolean skip_hidden, boolean skip_duplicates) {

		return full_feature_vector(skip_hidden, skip_duplicates, false);
      
	}

	/**
	 * Combines this node's own local features, argument counts, and context borrowed from the
	 * parent (PAR), siblings (LSIS and RSIS), grandparent (GRAND, GRANCONT, GGMCAT), the
	 * grandparent's children (AUNT) and this node's children (KID), plus sentence-wide quote and
	 * parenthetical status. It reads head, token_position and the root's quote flags, so
	 * percolate_head, calc_token_pos and calc_quotes need to have run on the tree first.
	 */
	public List full_feature_vector(boolean skip_hidden, boolean skip_duplicates, boolean new_style_vectors) {

        int i,arg_count = 0;
		List list = new LinkedList();
		PTBTree next_child;
		if(!new_style_vectors) {list.addAll(local_features(skip_hidden));}
		// Only nodes with a category get ARGS features, and hidden argument children are not
		// counted. A VP with two visible -A children gives ARGSVPTWO, and with head gave also
		// ARGSVPgaveTWO; counts of ten or more give an empty number word.
		if(!category.equals("")) {
            for(Iterator a = this.iterator();a.hasNext();){
                PTBTree kid = (PTBTree)a.next();
                if(!kid.is_hidden() && kid.is_argument) arg_count++;
            }
			list.add("ARGS" + this.category + to_word(arg_count));
            if(head!=null) {list.add("ARGS" + this.category + head.get_terminal_symbol() + to_word(arg_count));}
		}

		if(parent != null) {
			List parent_features;
			// When skip_hidden is set, a hidden parent contributes no PAR features, but the
			// sibling and grandparent steps still run.
			if(!skip_hidden || !parent.is_hidden()) {
				parent_features = parent.local_features(skip_hidden);
				for(i = 0; i < parent_features.size();i++)
				{
					parent_features.set(
					i,
					"PAR" + parent_features.get(i)
					);
				}
				list.addAll(parent_features);
			}

			List sibling_features;
			// Siblings before this node get the L prefix and those after get R, e.g. LSISWORDthe.
			// first_child stays true until a visible sibling is passed, so FIRSTCHILD means that
			// no visible sibling precedes this node.
			boolean first_child = true;
			String left_right = "L";
			PTBTree last_sibling = null;
			PTBTree current_sibling;
			for(Iterator pi = parent.iterator();pi.hasNext();)
			{
				current_sibling = (PTBTree)pi.next();
				if(last_sibling == null)
				{
					last_sibling = current_sibling;
				}

				if(current_sibling == this)
				{
					if(first_child) {list.add("FIRSTCHILD");}
					left_right = "R";

				}
				if(!current_sibling.is_hidden()) {first_child = false; last_sibling = current_sibling;}
				if(current_sibling != this && (!skip_hidden || !current_sibling.is_hidden()))
				{
					sibling_features = current_sibling.local_features(skip_hidden);
					if(sibling_features.size() > 0) {
						for(i = 0; i < sibling_features.size(); i++)
						{
							sibling_features.set(
							i,
							left_right +
							"SIS" +
							sibling_features.get(i)
							);

						}
						list.addAll(sibling_features);
					}
				}
                        }

                        // last_sibling ends as the last visible sibling, or as the first sibling
                        // when none is visible, so LASTCHILD is added only in those two cases.
                        if(last_sibling == this) {list.add("LASTCHILD");}

			// The grandparent supplies its own words (GRANCONT), its S type and its local
			// features, all skipped when it is hidden and skip_hidden is set.
			PTBTree local_grandparent = parent.get_ancestor(1);
			if(local_grandparent != null)
			{
				if(!skip_hidden || !local_grandparent.is_hidden())
				{
					List grandparent_words = local_grandparent.word_vector();
					for(i = 0; i < grandparent_words.size();i++)
					{
						grandparent_words.set(
						i,
						"GRANCONT" + grandparent_words.get(i)
						);
					}
					list.addAll(grandparent_words);

					String st;
					// s_type returns the literal "" itself when it has nothing to report, so this
					// identity test skips exactly that case.
					if((st = local_grandparent.s_type()) != "")
					{
						list.add(st);
					}

					List local_grandparent_features = local_grandparent.local_features(skip_hidden);
					for(i = 0; i < local_grandparent_features.size();i++)
					{
						local_grandparent_features.set(
						i,
						"GRAND" + local_grandparent_features.get(i)
						);
					}
					list.addAll(local_grandparent_features);

					PTBTree great_grandparent = local_grandparent.get_ancestor(1);
					if(great_grandparent != null)
					{
						String cat_string = "GGMCAT" + great_grandparent.get_category();
						list.add(cat_string);
					}
				}



				// Every visible child of the grandparent contributes AUNT features, including this
				// node's parent, and this loop runs even when the grandparent itself is hidden.
				for(
					Iterator li = local_grandparent.iterator();
					li.hasNext();
					)
				{
					next_child = (PTBTree)li.next();
					if(skip_hidden && next_child.is_hidden())
						continue;

					List local_child_features = next_child.local_features(skip_hidden);

					if(local_child_features.size() > 0)
					{
						for(i = 0; i < local_child_features.size();i++)
						{
							local_child_features.set(
							i,
							"AUNT" + local_child_features.get(i)
							);
						}
						list.addAll(local_child_features);
					}

				}
			}
		}
		else
		{
			// The root has no siblings, so it is marked both first and last child.
			list.add("FIRSTCHILD");
			list.add("LASTCHILD");
		}

		if(!new_style_vectors)
		{

			PTBTree local_child;
			for(Iterator ci = this.iterator();ci.hasNext();)
			{
				local_child = (PTBTree)ci.next();
				// Unless dont_skip_np_traces_darn_it is set, a child NP whose only child is *
				// gives no KID features, whatever skip_hidden says.
				if((!dont_skip_np_traces_darn_it && local_child.is_np_trace())) {
					continue;
				}
				if(skip_hidden && local_child.is_hidden()) {continue;}

				List local_child_features = local_child.local_features(skip_hidden);
				if(local_child_features.size() > 0) {
					for(i = 0; i < local_child_features.size();i++)
					{
						local_child_features.set(
						i,
						"KID" +
						local_child_features.get(i)
						);
					}
					if(!new_style_vectors)
						list.addAll(local_child_features);
				}

				if(local_child.get_category().equals("VP"))
				{
					Iterator vi = local_child.iterator();
					PTBTree local_aunt;

					while(vi.hasNext())
					{
						local_aunt = (PTBTree)vi.next();
						if(local_aunt.get_terminal_symbol().equals("to"))
						{
							break;
						}
					}
				}
			}

            // SUBJLESSINF marks an S with a to-infinitive VP and no visible subject before it, and
            // GOTLGS marks a VP with a logical subject below it outside embedded clauses.
            if(this.category.equals("S") && is_subjectless_infinitive()) {list.add("SUBJLESSINF");}
            if(this.category.equals("VP") && this.contains_logical_subject()){list.add("GOTLGS");}


		}

        
		//always and forever include quote status
		PTBTree root = get_root();
		// Exactly one of BOTHQUOTES, OPENQONLY, CLOSINGQONLY or NOQUOTES is added, taken from the
		// flags that calc_quotes left on the root; without that pass every node reports NOQUOTES.
		if(root.got_opening_quote) {
			if(root.got_closing_quote) {list.add("BOTHQUOTES");}
			else {list.add("OPENQONLY");}
		}
		else if(root.got_closing_quote) {list.add("CLOSINGQONLY");}
		else {list.add("NOQUOTES");}

		if(inside_parenthetical()) {list.add("PARENTH");}

        // Gives the token distance from the last closing quote as a word: so_far 7 with last_quote
        // 4 gives LQTHREE, and distances of ten or more give just LQ.
        if(token_position.last_quote != -1) {
            list.add("LQ" + to_word(token_position.so_far - token_position.last_quote));
        }

		return list;
	}

	/*
	 * a terminal node is one with a terminal symbol
	 */

	public boolean is_terminal() {
		// Tests for a word rather than for missing children, so it can differ from is_leaf, e.g.
		// for a childless node that has no word.
		return !this.terminal_symbol.equals("");
	}



    /*
     * Any node in the show list is visible.  Otherwise a node is hidden if
     * it is an empty category, if its only child is a null complementizer,
     * or if all of its children are hidden.
     */

	public boolean is_hidden() {
		// in_show_list(true) defers to the parent for any node that has one, so a * leaf becomes
		// visible when its NP parent is an NP trace and show_np_trace is on.
		if(this.in_show_list(true)) {return false;}
		if(this.empty == true)
		return true;

		if (is_terminal())
			return false;

		    // Example: (WHNP (-NONE- 0)) is hidden here even when the 0 leaf itself would count as
		    // visible.
		    if(children.size()==1 && ((PTBTree)children.get(0)).get_terminal_symbol().equals("0")) {
			    return true;
		    }
		for(Iterator c = this.iterator();c.hasNext();)
			if(!((PTBTree)c.next())
				    .is_hidden())
				return false;
		return true;
	}

	/**
	 * Unlike is_hidden, ignores the show flags. A node is empty when set_label flagged it, or when
	 * it has no word and none of its children is non-empty; a childless node without a word
	 * therefore counts as empty too.
	 */
	public boolean is_empty_category() {
		if(this.empty == true)
		return true;

		if (is_terminal())
			return false;

		for(Iterator c = this.iterator();c.hasNext();)
			if(!((PTBTree)c.next())
				    .is_empty_category())
				return false;
		return true;
	}

        /**
         * True when some VP child has a direct child whose word is to, and no visible SBJ child
         * comes before the scan stops. Example: with show_np_trace off, (S (NP-SBJ (-NONE- *)) (VP
         * (TO to) (VP ...))) qualifies because its subject is hidden. The scan stops at the first
         * visible subject, so a VP after that point is not examined.
         */
        public boolean is_subjectless_infinitive() {
		PTBTree current_child;
                boolean has_subject = false;
                boolean has_to = false;
                PTBTree current_subchild;


		for(Iterator ci = this.iterator();ci.hasNext();)
		{
			current_child = (PTBTree)ci.next();
			if(!current_child.is_hidden() && current_child.is_subject())
			{
				has_subject = true;
				break;
			}
                        if(current_child.get_category().equals("VP")) {
                                for(Iterator vi = current_child.iterator();vi.hasNext();){
                                        current_subchild = (PTBTree)vi.next();
                                        if(current_subchild.get_terminal_symbol().equals("to")){has_to = true;break;}
                                }
                        }
		}
                return !has_subject && has_to;
        }

    /*
     * Records the running token count (and last quote position) on this
     * node and every node below it, and returns the updated counter.
     */

    public token_struct calc_token_pos(token_struct ts) {
        this.token_position = ts.copy();
        if(this.is_leaf()) {
            // A closing-quote leaf stores its own position as last_quote and records the state
            // again, so its own LQ distance is zero; a quote that is the fourth token has so_far 3
            // and sets last_quote to 3. Every leaf, empty categories included, advances so_far by
            // one.
            if(this.terminal_symbol.equals("''")) {
                ts.last_quote = ts.so_far;
                this.token_position = ts.copy();
            }
            ts.so_far++;
        } else {
            PTBTree current_child;
            for(Iterator ci = this.iterator();ci.hasNext();) {
                current_child = (PTBTree)ci.next();
                // ts is threaded through the children in order, so the counter runs left to right
                // across the whole sentence.
                ts = current_child.calc_token_pos(ts);
            }
        }
        return ts;
    }

      /**
       * Assigns offsets by starting each child at the end of the previous one: from position 0
       * with leaves John and ran, John spans 0 to 4, ran spans 4 to 7, and their parent spans 0 to
       * 7. Spaces between words are not counted, and empty-category leaves take zero width.
       */
      public void calc_string_span(int position) {
        this.start = position;this.end = position;
        if(!this.is_leaf())
        {
            PTBTree current_child;
            for(Iterator ci = this.iterator(); ci.hasNext();) {
                current_child = (PTBTree)ci.next();
                current_child.calc_string_span(this.end);
                this.end = current_child.end;
            }
        } else if(!this.is_empty_category()) {
            this.end = this.start + this.terminal_symbol.length();
        }
      }



	/*
     * The is_passive_vp method tests to see if a given node in the tree is a
     * lowest VP with a VBN child that is not governed by a form of "have".
	 */
	public boolean is_passive_vp()
	{
		if(!this.category.equals("VP"))
		{
			return false;
		}
		PTBTree currentParent = this.parent;
        //a VP child means this is not the lowest VP

		Iterator c = this.iterator();
		while(c.hasNext()) {if(((PTBTree)c.next()).get_category().equals("VP")) return false;}
		// climb through VP ancestors until one whose first child has no category
		while(currentParent != null && currentParent.get_category().equals("VP"))
		{
			Iterator pc = currentParent.iterator();
			if(!pc.hasNext()) {continue;}
			if(((PTBTree)pc.next()).get_category().equals("")) {break;}
			currentParent = currentParent.get_parent();
		}
		// A VP whose parent is not a VP is never reported as passive. The VP reached by the climb
		// must have a word leaf as its first child, since leaves carry no category, and its head
		// being a form of have rules out a passive.
		if(currentParent != null && currentParent.get_category().equals("VP"))
			{
				// Reads the head stored by percolate_head, so that pass must have run for the have
				// check to apply.
				PTBTree vp_head = currentParent.get_head();
				if(vp_head != null && (

					vp_head.get_terminal_symbol().equals("has") ||
					vp_head.get_terminal_symbol().equals("have") ||
					vp_head.get_terminal_symbol().equals("had") ||
					vp_head.get_terminal_symbol().equals("having")
				))
					return false;

				c = this.iterator();
				while(c.hasNext()) {if(((PTBTree)c.next()).get_pos_tag().equals("VBN")) return true;}
			}
		return false;
	}


	/**
	 * For an SBAR with at least two children, returns the word of the second child's first child,
	 * e.g. (SBAR (-NONE- 0) (S (-NONE- *T*-1))) gives *T*. Other categories give an empty string,
	 * and missing children give BAD.
	 */
	String sbar_type() {
        String theType = "";
        if(!this.category.equals("SBAR")){return "";}
		Iterator i = this.iterator();
		PTBTree current;
		if(i.hasNext()) {
			current = (PTBTree)i.next();
			PTBTree t = null;
					if(i.hasNext()) {
                        t = (PTBTree) i.next();
                        //the second child must have children of its own
                        if(t.children.size() == 0) {return "BAD";}
                        PTBTree u = (PTBTree) t.children.get(0);
						theType = u.get_terminal_symbol();
					}else{return "BAD";}
		}else {return "BAD";}

		return theType;
	}

    /*
     * Traverse the tree and add EC instances to the list for every empty
     * category encountered.  When pos_type is 0 the span of the parent is
     * recorded, otherwise the span of the node itself.
     */

    public void get_ecs(List l, int pos_type) {

        ECInstance t; PTBTree pp;
        PTBTree ap; ECInstance a = null; String p;

        if(this.is_empty_category()) {
            // An empty leaf is labeled by its word, e.g. *T*. An empty nonterminal is labeled by
            // its category, extended with the first child's word for NP and S (NP*, S*T*) or with
            // sbar_type for SBAR, and its antecedent is read from that first child.
            if(this.is_leaf()) {p = this.terminal_symbol; ap = this.antecedent;}
            else {
                p = this.category;
                if(p.equals("NP") || p.equals("S")) {p = p + ((PTBTree)this.children.get(0)).get_terminal_symbol();}
                if(p.equals("SBAR")) {p = p + this.sbar_type();}
                ap = ((PTBTree)this.children.get(0)).antecedent;
            }
            // With pos_type 0 the instance gets the parent's category and span, and at the root an
            // empty category with span -1 to -1; otherwise it gets the node's own category and
            // span.
            if(pos_type == 0){
                if(this.parent == null) {
                    t = new ECInstance(p,"",-1, -1);
                } else {
                    pp = this.parent;
                    t = new ECInstance(p,pp.category,pp.start, pp.end);
                }
            } else {
                t = new ECInstance(p,this.category,this.start, this.end);
            }
	
            // The antecedent, if any, becomes its own instance, built with the same choice between
            // the parent's span and its own.
            if(ap != null) {
                if(pos_type == 0) {
                    pp = ap.parent;
                    if(pp == null) {
                        a = new ECInstance(ap.category,"",-1, -1);
                    } else {
                        a = new ECInstance(ap.category,pp.category,pp.start, pp.end);
                    }
                } else {
                    a = new ECInstance(ap.category,ap.category,ap.start, ap.end);
                }
            }

            l.add(t);

            ECInstance un;

            // S and SBAR traces also get an undifferentiated SUNDIFF copy.
            if(t.ec_label.equals("S*T*") || t.ec_label.equals("SBAR*T*")) {
                un = t.copy();un.ec_label = "SUNDIFF";
                l.add(un);
            }

            // Null WHNP, WHADVP and 0 complementizers also get a 0UNDIFF entry; with pos_type
            // other than 0 it is built from this node's own span, with 0UNDIFF as its category
            // too.
            if(t.ec_label.equals("WHNP") || t.ec_label.equals("WHADVP")
                || t.ec_label.equals("0")) {
                if(pos_type == 0) {
                    un = t.copy();un.ec_label = "0UNDIFF";
                } else {
                    un = new ECInstance("0UNDIFF","0UNDIFF", this.start, this.end);
                }
                l.add(un);
            }

            // Every empty category also gets a copy with A appended and the antecedent instance
            // attached, which is null when there is none; e.g. NP* gives NP*A.
            if(pos_type == 0) {
                t = t.copy();t.ec_label = t.ec_label + "A";
                t.set_antecedent(a);
                l.add(t);
            } else {
                t = t.copy(); t.ec_label = t.ec_label + "A";t.set_antecedent(a);l.add(t);
            }

            // An NP*A adds one more copy, labeled PRONP when there is no antecedent and NPNP when
            // there is one.
            if(t.ec_label.equals("NP*A")) {
                if(a == null) {
                    a = t.copy(); a.ec_label = "PRONP";
                } else {
                    a = t.copy(); a.ec_label = "NPNP";
                }
                l.add(a);
            }

	    return;
	}

	if(!this.is_leaf()) {
		for(Iterator c = this.iterator();c.hasNext();) {((PTBTree)c.next()).get_ecs(l,pos_type);}
	}
	return;
}

public void debug_get_ecs(List l) {
	//collects an EC instance for every empty category below this node,
	//printing each empty category as it is found

	ECInstance t; PTBTree p; String s;
	if(this.is_empty_category()) {
        if(this.is_leaf()) {s = this.terminal_symbol;}
        else {s = this.category;}
        // Always records the parent's span, as get_ecs does with pos_type 0, and uses the bare
        // word or category without the NP, S or SBAR extensions.
        if(this.parent == null) {
		t = new ECInstance(s,"",-1, -1);
	} else {
		p = this.parent;
		t = new ECInstance(s,p.category,p.start, p.end);
	}
        System.out.println("********");
        System.out.println(this);
        System.out.println("********");
	l.add(t);
	return;
}

if(!this.is_leaf()) {
	for(Iterator c = this.iterator();c.hasNext();) {((PTBTree)c.next()).debug_get_ecs(l);}
}
return;
}


public void remove_ec_children() {
	//remove all the child empty categories below this one
	for(Iterator i = this.iterator();i.hasNext();) {
		// Only direct children are checked. Removing through the iterator keeps the walk valid,
		// and the removed nodes keep their parent pointers.
		if(((PTBTree)i.next()).is_empty_category()) {
			i.remove();
		}
	}
}


public void remove_ec_children_exceptwh() {
	//remove all the child empty categories below this one
	PTBTree temp;
	// Keeps empty WHNP and WHADVP children and wh traces, that is, an NP or ADVP whose only child
	// is *T*; every other empty direct child is removed.
	for(Iterator i = this.iterator();i.hasNext();) {
		temp = (PTBTree) i.next();
		if(temp.is_empty_category() &&
			!temp.get_category().equals("WHNP") &&
			!temp.get_category().equals("WHADVP") &&
			!temp.is_wh_trace()
		) {
			i.remove();
		}
	}
}



/**
 * Places newkid just before the first child identical to mark. newkid's parent is set even when
 * mark is absent, in which case newkid is not added.
 */
public void insert_before(PTBTree mark, PTBTree newkid) {
	newkid.parent=this;
	for(int i=0; i<this.children.size(); ++i) {
		if(this.children.get(i)==mark) {
			this.children.add(i,newkid);
			return;
		}
	}
}

/**
 * The loop does not stop at a match, so every position holding mark gets newkid after it; the
 * inserted newkid is then checked and passed over, because it is not mark.
 */
public void insert_after(PTBTree mark, PTBTree newkid) {
	newkid.parent=this;
	for(int i=0; i<this.children.size(); ++i) {
		if(this.children.get(i)==mark) {
			this.children.add(i+1,newkid);
		}
	}
}



public boolean is_topic() {
	for(Iterator a= this.function_tags.iterator();a.hasNext();) {
		if(((String)a.next()).equals("TPC")){return true;}
	}
	return false;
}

public boolean has_function_tag(String tag) {
	for (Iterator it=this.function_tags.iterator();it.hasNext();) {
		if (((String)it.next()).equals(tag)) {
			return true;
		}
	}
	return false;
}

/**
 * Checks for the SBJ tag, as in NP-SBJ; get_subject and is_subjectless_infinitive rely on it.
 */
public boolean is_subject() {
	for(Iterator a = this.function_tags.iterator(); a.hasNext();) {
		if(((String)a.next()).equals("SBJ")) {
			return true;
		}
	}
	return false;
}

public boolean is_logical_subject()
{
	for(Iterator a = this.function_tags.iterator(); a.hasNext();)
	{
		if(((String)a.next()).equals("LGS")) {return true;}
	}
	return false;
}

public boolean is_prd()
{
	for(Iterator a = this.function_tags.iterator(); a.hasNext();)
	{
		if(((String)a.next()).equals("PRD"))
			return true;
	}
	return false;
}


/**
 * For S or SINV, returns SOVER or SINVOVER followed by TOPIC or PLAIN, depending on whether the
 * first S child carries TPC; e.g. (S (S-TPC-1 ...) (NP-SBJ ...) (VP ...)) gives SOVERTOPIC. With
 * no S child only the OVER prefix is returned, and other categories give an empty string.
 */
private String s_type() {
	PTBTree current_child;
	String toReturn = "";
	if(this.category.equals("S") || this.category.equals("SINV"))
	{
		toReturn += this.category + "OVER";
		for(Iterator ci = this.iterator();ci.hasNext();)
		{
			current_child = (PTBTree)ci.next();
			if(current_child.get_category().equals("S"))
			{
				if(current_child.is_topic()) {return toReturn + "TOPIC";}
				return toReturn + "PLAIN";
			}
		}
	}
	return toReturn;
}


/*
 *Returns a List of strings containing the words under this node.
*/


protected List word_vector() {
	// Splitting a node's own word on whitespace gives the words of a multiword terminal;
	// nonterminals have no word, so the loop skips their lone empty piece. Only NP and QP go on to
	// collect the words of their visible children, recursively, so (NP (DT the) (NN dog)) gives
	// [the, dog] while a VP gives nothing.
	String temp[] = this.terminal_symbol.split("\\s+");

	PTBTree current;
	List theVector = new LinkedList();
    if(this.category.equals("-NONE-")) {return theVector;}
    for (int i = 0; i < temp.length; i++) {
		if(!temp[i].equals("")) theVector.add(temp[i]);
    }
	if(this.category.equals("NP") || this.category.equals("QP"))
        for(Iterator currenti = this.iterator();currenti.hasNext();)
        {
			current = (PTBTree) currenti.next();
            if(!current.is_hidden())
                theVector.addAll(current.word_vector());
        }

	return theVector;
}

/**
 * With eat_nptrace true and a parent present, the node's own kind is never tested: a *T* leaf
 * under an S inside a shown SBAR is visible, and otherwise the answer is
 * parent.in_show_list(false). Only the root, or a call with false, is checked against the static
 * show flags.
 */
private boolean in_show_list(boolean eat_nptrace)

{
	if(eat_nptrace && this.parent != null)
	{
		if(is_trace() && this.parent.get_category().equals("S") && this.parent.parent.is_sbar() && this.parent.parent.in_show_list(false))
		{
return true;}



return this.parent.in_show_list(false);
}

if(PTBTree.show_np_trace && this.is_np_trace()) {
    return true;
}
//null complementizers and null whnps are hidden by default.

if(PTBTree.show_nc && this.is_null_complementizer()) {
    return true;
}
if(PTBTree.show_whxp &&
(
this.is_null_whnp() ||
this.is_null_whadvp() ||
this.is_null_whunknown()
)

) {
    return true;
}
if(PTBTree.show_unit && this.is_unit()) {
    return true;
}
if(PTBTree.show_vp_ellipsis && this.is_vp_ellipsis()) {
    return true;
}
if(PTBTree.show_sbar && (this.is_sbar() || this.is_s_trace())) {
    return true;
}
if(PTBTree.show_topicalization && this.is_topicalization_trace()) {
    return true;
}
if(PTBTree.show_extraposition && this.is_extraposition_trace()) {
    return true;
}
if(PTBTree.show_wh_traces && this.is_wh_trace()) {
    return true;
}
	// A 0 leaf that reaches this point writes a line to standard error.
	if(this.terminal_symbol.equals("0")) System.err.println("inshowlistend");	
	return false;
}

	/*
	 * Empty category stuff
	 */

public boolean is_null_complementizer() {
if(this.terminal_symbol.equals("0")){return true;}
return false;
}

public boolean is_pro() {
return this.terminal_symbol.equals("*");
}

/**
 * An NP whose single child has the word *, e.g. (NP-SBJ (-NONE- *-1)); the index is split off the
 * word by set_label, so it does not affect the match.
 */
public boolean is_np_trace() {
if(category.equals("NP")) {
    Iterator c = this.iterator();
    if(c.hasNext()) {
	PTBTree nextnode = (PTBTree) c.next();
	if(nextnode.is_pro() && !c.hasNext()) {
	    return true;
	}
    }
}
return false;
}

/**
 * Matches (WHNP (-NONE- 0)); the WHADVP and WHUNKNOWN variants below test the same shape under
 * their own categories.
 */
public boolean is_null_whnp() {
if(this.category.equals("WHNP")) {
    Iterator c = this.iterator();
    if(c.hasNext()) {
	PTBTree nextnode = (PTBTree) c.next();
	if(nextnode.is_null_complementizer() && !c.hasNext()) {
	    return true;
	}
    }
}
return false;
}

public boolean is_null_whadvp() {
if(this.category.equals("WHADVP")) {
    Iterator c = this.iterator();
    if(c.hasNext()) {
	PTBTree nextnode = (PTBTree) c.next();
	if(nextnode.is_null_complementizer() && !c.hasNext()) {
	    return true;
	}
    }
}
return false;
}

public boolean is_null_whunknown() {
if(this.category.equals("WHUNKNOWN")) {
    Iterator c = this.iterator();
    if(c.hasNext()) {
	PTBTree nextnode = (PTBTree) c.next();
	if(nextnode.is_null_complementizer() && !c.hasNext()) {
	    return true;
	}
    }
}
return false;
}

public boolean is_unit() {
return this.terminal_symbol.equals("*U*");
}

public boolean is_vp_ellipsis() {
return false;
}

/**
 * Matches exactly (SBAR 0 (S *T*)): the first child is the word 0, and the second and last child
 * is an S whose only child is *T*, e.g. (SBAR (-NONE- 0) (S (-NONE- *T*-2))).
 */
public boolean is_sbar() {
if(this.get_category().equals("SBAR")) {
    Iterator c = this.iterator();
    if(c.hasNext()) {
	PTBTree nextnode = (PTBTree) c.next();
	if(nextnode.is_null_complementizer() && c.hasNext()) {
	    PTBTree nextnextnode = (PTBTree) c.next();
	    if(!c.hasNext() && nextnextnode.get_category().equals("S")) {
		Iterator cc = nextnextnode.iterator();
		PTBTree nextnextnextnode = (PTBTree)cc.next();
		if(!cc.hasNext() && nextnextnextnode.get_terminal_symbol().equals("*T*")) 
		    {return true;}
	    }
	}
    }
}
return false;
}

/**
 * Matches an S whose only child is the word *T*, e.g. (S (-NONE- *T*-1)).
 */
public boolean	is_s_trace() {
if(this.get_category().equals("S")) {
Iterator c = this.iterator();
if(c.hasNext()) {
PTBTree nextnode = (PTBTree) c.next();
if(nextnode.get_terminal_symbol().equals("*T*") && !c.hasNext()) {
return true;}
}
}
return false;
}

 public boolean is_topicalization_trace() {
return false;
}

 public boolean is_extraposition_trace() {
return false;
}

public boolean is_trace() {
return this.terminal_symbol.equals("*T*");
}

/**
 * The flags are static, so clearing them changes is_hidden, heads and features for every tree
 * processed afterwards.
 */
public static void hide_all() {
PTBTree.show_np_trace = false;
PTBTree.show_nc = false;
PTBTree.show_whxp = false;
PTBTree.show_unit = false;
PTBTree.show_vp_ellipsis = false;
PTBTree.show_sbar = false;
PTBTree.show_topicalization = false;
PTBTree.show_extraposition = false;
PTBTree.show_wh_traces = false;
PTBTree.show_quotes = false;
}

/**
 * Sets every static show flag at once, so every empty category with a matching test becomes
 * visible in every tree.
 */
public static void show_all() {
PTBTree.show_np_trace =	true;
PTBTree.show_nc = true;
PTBTree.show_whxp = true;
PTBTree.show_unit = true;
PTBTree.show_vp_ellipsis = true;
PTBTree.show_sbar = true;
PTBTree.show_topicalization = true;
PTBTree.show_extraposition = true;
PTBTree.show_wh_traces = true;
PTBTree.show_quotes = true;
}

public boolean has_complement_s() {
Iterator c = this.iterator();
while(c.hasNext()) {
if(((PTBTree)c.next()).get_category().equals("S")) {
return true;
}
}
return false;
}

/**
 * Climbs to the root first, so the whole tree containing this node is printed.
 */
public String containing_tree_string() {
PTBTree t = this;
while(t.get_parent() != null) {t = t.get_parent();}
return t.toString();
}



/**
 * Searches visible descendants depth first for an LGS tag without entering S, SINV or SBAR
 * children; e.g. a VP over (PP (IN by) (NP-LGS ...)) finds the LGS through the PP.
 */
public boolean contains_logical_subject()
{
	Iterator ci= this.iterator();
	PTBTree c;
    while(ci.hasNext()) {
	c = (PTBTree)ci.next();
			if(c.is_hidden()) {continue;}
    if(c.is_logical_subject()) {
	return true;
    }

		//do not search inside embedded clauses
		if(c.get_category().equals("S")|| c.get_category().equals("SINV") || c.get_category().equals("SBAR")) {}
		else if(c.contains_logical_subject()) {
			return true;
		}
    }
	
   return false;
}

public String get_pos_tag() {
return this.pos_tag;
}

/*
this method returns true for a PP that has no visible child
with a category, i.e. its object is missing
*/

public boolean is_objectless_PP()
{
	if(this.category.equals("PP"))
	{
		Iterator ci = this.iterator();
		PTBTree current_child;
		while(ci.hasNext())
		{
			current_child = (PTBTree)ci.next();
			// Leaves carry no category, so a PP holding only a preposition and a hidden object
			// returns true, e.g. (PP (IN of) (NP (-NONE- *T*-1))) with the show flags off.
			if(current_child.is_hidden() || current_child.category.equals(""))
				continue;
			else
				return false;
		}
		return true;
	}
	return false;
}


/**
 * Also requires the *T* leaf's index to equal index, e.g. WHNP with 1 matches (NP (-NONE- *T*-1)).
 */
public boolean is_wh_trace(String category, String index) {
if(!this.is_wh_trace(category)) {return false;}
if(((PTBTree)this.children.get(0)).index.equals(index)) {return true;}
return false;
}

/**
 * Pairs the antecedent's category with the trace's: WHNP goes with NP traces and WHADVP with ADVP
 * traces.
 */
public boolean is_wh_trace(String s) {
if(this.is_wh_trace()) {
if(s.equals("WHADVP") && this.category.equals("ADVP")) {return true;}
if(s.equals("WHNP") && this.category.equals("NP")) {return true;}
}
return false;
}

/**
 * An NP or ADVP with exactly one child, whose word is *T*.
 */
public boolean is_wh_trace() {
if(!this.category.equals("ADVP") && !this.category.equals("NP")) {return false;}
if(this.children.size() != 1 ||
!((PTBTree)this.children.get(0)).terminal_symbol.equals("*T*")) {return false;}
return true;
}

public String get_index() {
return this.index;
}


public boolean has_trace_matching(String category, String index) {
return false;
}



/**
 * Unlike percolate_head, picks a direct child: for S or SQ the first VP or PRD-tagged child, for
 * VP the first child with a verb tag from VB to VBZ. Other categories give null.
 */
public PTBTree find_head() {
PTBTree temp;
if(category.equals("S") || category.equals("SQ")) {
    Iterator a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(temp.get_category().equals("VP") || temp.is_prd()) {return temp;}
    }
}
if(category.equals("VP"))
{
    Iterator a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(temp.is_verb()) {return temp;}
    }
}
return null;
}

	/*
	 * this returns an iterator which represents the post modifiers to the
	 * head of this node.
	 */

public Iterator get_post_modifier_iterator() {
// The returned iterator has already passed the head, so its next() gives the first child after it;
// for (VP (VBD ran) (ADVP fast)), next() yields the ADVP. Only S and VP are handled, and a missing
// head gives null.
Iterator a;
PTBTree temp;
if(category.equals("S")) {
    a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(temp.get_category().equals("VP") || temp.is_prd()) {
	    return a;
	}
    }
}
if(category.equals("VP"))
{
    a = this.iterator();
    while(a.hasNext()) {
	PTBTree t = (PTBTree) a.next();
	if(t.is_verb()) {return a;}
    }
}
return null;
}

public PTBTree get_last_child() {
Iterator a = this.iterator();
PTBTree temp;
while(a.hasNext()) {
    temp = (PTBTree) a.next();
    if(!a.hasNext()) {
	return temp;
    }
}
return null;
}

public PTBTree get_first_child() {
if(this.children.size() < 1) {return null;}
return (PTBTree)this.children.get(0);
}

/**
 * Returns the child right after the first VP of an S, or after the first verb leaf of a VP; a PRD
 * child does not count as the S head here. Null when the head is last or missing.
 */
public PTBTree get_first_post_modifier() {
Iterator a;
PTBTree temp;
if(category.equals("S")) {
    boolean found_head = false;
    a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(found_head) {
	    return temp;
	}
	if(temp.get_category().equals("VP")) {found_head = true;}
    }
}
if(category.equals("VP"))
{
    boolean found_head = false;
    a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(found_head) {
	    return temp;
	}
	if(temp.is_verb()) {found_head = true;}
    }
}
return null;
}

/**
 * Returns the last child whatever its category, the same result as get_last_child; null when there
 * are no children.
 */
public PTBTree get_last_post_modifier() {
Iterator a;
PTBTree temp = null;
a = this.iterator();
while(a.hasNext()) {
    temp = (PTBTree) a.next();
    if(!a.hasNext()) {
	return temp;
    }
}
return null;
}

public boolean is_verb() {
return this.pos_tag.equals("VB") ||
this.pos_tag.equals("VBD") ||
this.pos_tag.equals("VBG") ||
this.pos_tag.equals("VBN") ||
this.pos_tag.equals("VBP") ||
this.pos_tag.equals("VBZ");
}

/**
 * Returns the first SBJ child of an S or SQ even when it is empty; for other categories, or when
 * no SBJ child exists, returns null.
 */
public PTBTree get_subject() {
PTBTree temp;
Iterator a;
if(category.equals("S") || category.equals("SQ")) {
    a = this.iterator();
    while(a.hasNext()) {
	temp = (PTBTree) a.next();
	if(temp.is_subject()) {return temp;}
    }
}
return null;
}

/**
 * False when there is no subject or the subject contains only empty categories, e.g. (NP-SBJ
 * (-NONE- *)).
 */
public boolean has_overt_subject() {
PTBTree t = this.get_subject();
if(t==null || t.is_empty_category()) {return false;}
return true;
}


/**
 * Duplicate tags are ignored, so adding SBJ twice leaves a single SBJ.
 */
public void add_function_tag(String tag) {
Iterator a;
String s;
a = this.function_tags.iterator();
while(a.hasNext()) {
    s = (String)a.next();
    if(s.equals(tag)) {return;}
}
this.function_tags.add(tag);
}

/**
 * Post-order pass that stores a head on every node: a node with a word is its own head, NP uses
 * the fixed priority list below, and other categories use head_rules. A parent usually takes the
 * chosen child's stored head, so words travel upward, but the final NP fallback stores the child
 * node itself.
 */
public void percolate_head()
{
if(this.is_terminal())
{
head = this;
return;
}
PTBTree t;
for(Iterator c = this.iterator();c.hasNext();)
{
((PTBTree)c.next()).percolate_head();
}

    // NP heads use their own priority list instead of head_rules. The stack holds the visible
    // children in left-to-right order, so its top is the last visible child. When that child's
    // head is tagged POS, it is taken at once.
    if(this.category.equals("NP"))
{
  Stack l = new Stack();
  for(Iterator cr = this.iterator();cr.hasNext();)
    {
      t = (PTBTree)cr.next();
      if(!t.is_hidden()) {l.push(t);}
    }
  t = l.empty() ? null : (PTBTree)l.peek();
  // Example: (NP (NNP John) (POS 's)) is headed by the 's leaf.
  if(t != null && t.get_head() != null && t.get_head().get_pos_tag().equals("POS")) {head = t.get_head();return;}
  // Next, visible children are checked left to right, since the Stack enumerates in push order,
  // for a noun tag, NX, JJR, or a head whose category is POS; in (NP (DT the) (JJ big) (NN dog))
  // the NN leaf wins.
  for(Enumeration d = l.elements();d.hasMoreElements();)
  {t = (PTBTree)d.nextElement();
  if(t.get_pos_tag().equals("NN") ||
     t.get_pos_tag().equals("NNP") ||
     t.get_pos_tag().equals("NNPS") ||
     t.get_pos_tag().equals("NNS") ||
     t.get_category().equals("NX") ||
     t.get_pos_tag().equals("JJR") ||
     (t.get_head() != null && t.get_head().get_category().equals("POS")))
      {head = t.get_head();return;}
	}
  // Then the first visible NP child, as in (NP (NP the dog) (PP ...)).
  for(Iterator cr = this.iterator();cr.hasNext();)
    {
      t = (PTBTree)cr.next();
      if(!t.is_hidden() && t.get_category().equals("NP")){head = t.get_head();return;}
    }
  // Then a $ word, PRN or ADJP child.
  for(Enumeration d = l.elements();d.hasMoreElements();)
  {
      t = (PTBTree)d.nextElement();
      if(  t.get_terminal_symbol().equals("$") ||
	   t.get_category().equals("PRN") ||
	   t.get_category().equals("ADJP"))
	{head = t.get_head();return;}
  }
  // Then a CD number, so (NP (CD 1990)) is headed by 1990.
  for(Enumeration d = l.elements();d.hasMoreElements();)
  {
      t = (PTBTree)d.nextElement();
      if(  t.get_pos_tag().equals("CD"))
	{head = t.get_head();return;}
  }
  // Then JJ, JJS, RB or QP.
  for(Iterator cr = this.iterator();cr.hasNext();)
  {
      t = (PTBTree)cr.next();
      if(!t.is_hidden())
      {
	  if(t.get_pos_tag().equals("JJ") ||
	     t.get_pos_tag().equals("JJS") ||
	     t.get_pos_tag().equals("RB") ||
	     t.get_category().equals("QP"))
	    {
	      head = t.get_head();return;
	    }
      }
  }
  // With nothing matched, the last visible child itself is stored, not its head; null when every
  // child is hidden.
  head = l.empty() ? null : (PTBTree)l.peek();return;
}
else  // not a np
{
int i,j;Stack b = null;
Iterator set;
// Finds the row for this category. For each entry in priority order, the first visible child whose
// category or POS tag equals it supplies its head, so entry order outranks child order: in (S
// (NP-SBJ ...) (VP ...)) the S row picks the VP.
for(i=0;i<head_rules.length;i++)
{
    if(head_rules[i][0].equals(this.category))
    {
      boolean left_first = true;
      if(head_rules[i][1].equals("0"))
      {
	left_first = false;
	b = new Stack();
	for(Iterator ci = this.iterator();ci.hasNext();)
    {
		t = (PTBTree)ci.next();
		if(!t.is_hidden()) {b.push(t);}
    }
      }
      // Entries start at index 2, after the category and the direction flag.
      for(j=2;j<head_rules[i].length;j++)
	{
	  String this_rule = head_rules[i][j];
	  if(left_first)
	    set = this.iterator();
	  else
	    {
	      set = b.iterator();
	    }
	  for(;set.hasNext();)
	    {
	      t = (PTBTree)set.next();
	      if(!t.is_hidden() && (t.get_category().equals(this_rule) || t.get_pos_tag().equals(this_rule)))
			{
		  head = t.get_head();
		  return;
			}
	    }
	}
      //no rule matched: fall back to the first visible child
      if(left_first)
	set = this.iterator();
      else
	set = b.iterator();
      if(set.hasNext()) {t = (PTBTree)set.next();}
      else {t=null;}
      while(t != null && t.is_hidden())
	{
      if(set.hasNext()) t = (PTBTree)set.next();
      else {t = null;}
    }
    if(t!=null)
    {
      head = t.get_head();
    }
    else
    {
      head = null;
    }
    return;
  }
}
// A category with no row in head_rules gets a null head and a report on standard error; the
// unlabeled outer root, whose category is empty, gets null silently.
if(!category.equals(""))
{
    System.err.println("COULDN'T FIND HEAD!");
    System.err.println(this.toString());
}
head = null;
}
}

public PTBTree get_head()
{
  return head;
}


/**
 * Any visible NP child of the parent counts, this node included; the root has none.
 */
public boolean has_np_sister() {
PTBTree temp;
if(parent != null) {
    for(Iterator a = this.parent.iterator();a.hasNext();) {
	temp = (PTBTree)a.next();
	if(temp.get_category().equals("NP") && !temp.is_hidden())  {return true;}
    }
}
return false;
}

/*******************
this function checks for a WHNP or WHADVP
as a direct child of this constituent
*/

public boolean has_whxp_daughter()
{
  for(Iterator i = this.iterator();i.hasNext();)
  {
    PTBTree t = (PTBTree)i.next();
    if(t.get_category().equals("WHNP") || t.get_category().equals("WHADVP")) {return true;}
  }
  return false;
}

/**
 * Looks only at the first child: false when it is an S or there are no children, true otherwise.
 */
public boolean terminal_before_S() {
PTBTree tree;
Iterator c = this.children.iterator();
while(c.hasNext()) {
    tree = (PTBTree) c.next();
    if(tree.get_category().equals("S")) return false;
    return true;
}
return false;
}

/**
 * Empties the shared reverse_index; running it between trees stops resolve_antecedents from
 * matching indices left by earlier trees.
 */
public static void clear_indexing() {
reverse_index = null;
reverse_index = new HashMap();
}


public void set_antecedent(PTBTree a) {
this.antecedent = a;
}


/**
 * Post-order pass: a '' leaf sets got_closing_quote and a `` leaf sets got_opening_quote, each
 * also marking has_unmatched_quote when no leaf sibling holds the opposite quote. Nonterminals OR
 * their children's flags, so only quotes under the same parent count as matched.
 */
public void calc_quotes() {


if(this.is_leaf()) {
if (this.terminal_symbol.equals("''")) {
  this.got_closing_quote = true;
  if(!has_terminal_sister_matching("``")) {
    this.has_unmatched_quote = true;
  }
} else if(this.terminal_symbol.equals("``")) {
  this.got_opening_quote = true;
  if(!has_terminal_sister_matching("''")) {
    this.has_unmatched_quote = true;
  }
}
} else {

  PTBTree t;
  Iterator ci = this.iterator();
  while(ci.hasNext()) {
    t = (PTBTree)ci.next();
    t.calc_quotes();
    this.got_opening_quote =
    this.got_opening_quote || t.got_opening_quote;
    this.got_closing_quote =
    this.got_closing_quote || t.got_closing_quote;
    this.has_unmatched_quote =
    this.has_unmatched_quote ||
    t.has_unmatched_quote;
  }
}
}

PTBTree get_root() {
PTBTree t = this;
while(t.parent != null) {t = t.parent;}
return t;
}

/**
 * Only proper ancestors are checked, so a PRN node itself is not inside a parenthetical.
 */
boolean inside_parenthetical() {
    PTBTree t = this;
    while(t.parent != null) {
	t = t.parent;
	if(t.get_category().equals("PRN")) {
	    return true;
	}
    }
    return false;
}

/**
 * Compares only leaf siblings under the same parent, skipping this node; the root has no siblings
 * and gives false.
 */
boolean has_terminal_sister_matching(String match) {
  if(parent != null) {
    for(Iterator i = parent.iterator();i.hasNext();) {
      PTBTree t = (PTBTree)i.next();
      		if(t != this && t.is_leaf() &&
			t.get_terminal_symbol().equals(match)) {
			return true;
		}
    }
  }
  return false;
                                                                                                   }

/**
 * Only the root stores its result, and a stored pattern is returned unchanged on later calls, even
 * after the tree changes. The sentence `` He left , '' she said gives ``C,''C.
 */
String calc_quote_pattern() {
/*
Returns a string built from the punctuation tokens '', ``, :, , and ;
plus C (for any other token).
Contiguous C characters are compressed to a single occurrence.
*/

  if(!quote_pattern.equals("")) {return quote_pattern;}

  // Empty subtrees contribute nothing, so traces do not interrupt or add C pieces.
  if(this.is_empty_category()) {return "";}
  if(this.is_leaf()) {
 if (this.terminal_symbol.equals("''") ||
	this.terminal_symbol.equals("``") ||
	this.terminal_symbol.equals(":") ||
	this.terminal_symbol.equals(",") ||
	this.terminal_symbol.equals(";")
	) {
	return this.terminal_symbol;
 }
 return "C";
  } else {
  //recursive case.  attach, but don't attach adjacent
  //constitutient characters
    String temp;
    String qp = "";
    String last_piece = "";
    Iterator ci = this.iterator();
    while(ci.hasNext()) {
       temp = ((PTBTree) ci.next()).calc_quote_pattern();
       if(!(temp.equals("C") && last_piece.equals("C"))) {
	qp += temp;
       }
       last_piece = temp;
    }
    // An empty child returns "" and resets last_piece, so two C pieces can both survive the check
    // above; this replacement merges them, turning C, empty, C into C.
    qp = qp.replaceAll("C+","C");
    // Only the root's result is stored; inner nodes recompute theirs on every call.
    if(this.parent == null) {this.quote_pattern = qp;}
    return qp;
  }
}

/**
 * Uses the same choices as percolate_head but returns the chosen child rather than its head, and
 * reads the heads that percolate_head already stored for the POS tests. The non-NP fallback still
 * returns the child's head, and a category with no rule returns the stored head.
 */
public PTBTree get_immediate_head()
{
  if(is_terminal())
    {
      return this;
    }
  PTBTree t;
  if(this.category.equals("NP"))
    {
      Stack l = new Stack();
      for(Iterator cr = this.iterator();cr.hasNext();)
	{
	  t = (PTBTree)cr.next();
	  if(!t.is_hidden()) {l.push(t);}
	}
	      t = l.empty() ? null : (PTBTree)l.peek();
      if(t != null && t.get_head() != null && t.get_head().get_pos_tag().equals("POS")) {return t;}
      for(Enumeration d = l.elements();d.hasMoreElements();)
	{t = (PTBTree)d.nextElement();
	  if(t.get_pos_tag().equals("NN") ||
	     t.get_pos_tag().equals("NNP") ||
	     t.get_pos_tag().equals("NNPS") ||
	     t.get_pos_tag().equals("NNS") ||
	     t.get_category().equals("NX") ||
	     t.get_pos_tag().equals("JJR") ||
	     (t.get_head() != null && t.get_head().get_category().equals("POS")))
	    {return t;}
	}
      for(Iterator cr = this.iterator();cr.hasNext();)
	{
	  t = (PTBTree)cr.next();
	  if(!t.is_hidden() && t.get_category().equals("NP")){return t;}
	}
      for(Enumeration d = l.elements();d.hasMoreElements();)
	{
	  t = (PTBTree)d.nextElement();
	  if(  t.get_terminal_symbol().equals("$") ||
	       t.get_category().equals("PRN") ||
	       t.get_category().equals("ADJP"))
	    {return t;}
	}
      for(Enumeration d = l.elements();d.hasMoreElements();)
	{
	  t = (PTBTree)d.nextElement();
	  if(  t.get_pos_tag().equals("CD"))
	    {return t;}
	}
      for(Iterator cr = this.iterator();cr.hasNext();)
	{
	  t = (PTBTree)cr.next();
	  if(!t.is_hidden())
	    {
	      if(t.get_pos_tag().equals("JJ") ||
		 t.get_pos_tag().equals("JJS") ||
		 t.get_pos_tag().equals("RB") ||
		 t.get_category().equals("QP"))
		{
		  return t;
		}
	    }
	}
      return l.empty() ? null : (PTBTree)l.peek();
    }
  else  // not a np
    {
      int i,j;Stack b = null;
      Iterator set;
      for(i=0;i<head_rules.length;i++)
	{
	  if(head_rules[i][0].equals(this.category))
	    {
	      boolean left_first = true;
	      if(head_rules[i][1].equals("0"))
		{
		  left_first = false;
		  b = new Stack();
		  for(Iterator ci = this.iterator();ci.hasNext();)
		    {
		      t = (PTBTree)ci.next();
		      if(!t.is_hidden()) {b.push(t);}
		    }
		}
	      for(j=2;j<head_rules[i].length;j++)
		{
		  String this_rule = head_rules[i][j];
		  if(left_first)
		    set = this.iterator();
		  else
		    {
		      set = b.iterator();
		    }
		  for(;set.hasNext();)
		    {
		      t = (PTBTree)set.next();
		      if(!t.is_hidden() && (t.get_category().equals(this_rule) || t.get_pos_tag().equals(this_rule)))
			{
			  return t;
			}
		    }
		}
	      //no rule matched: fall back to the first visible child
	      if(left_first)
		set = this.iterator();
	      else
		set = b.iterator();
	      if(set.hasNext()) {t = (PTBTree)set.next();}
	      else {t=null;}
	      while(t != null && t.is_hidden()) {
        if(set.hasNext()) t = (PTBTree)set.next();
        else {t = null;break;}
      }
	      if(t!=null)
		{
		  return t.get_head();
		}
	      return null;
	    }
	}
      if(this.category != "")
	{
	  System.err.println("COULDN'T FIND HEAD!");
	  System.err.println(this.toString());
	}
      return this.head;
    }
}



/**
 * Rewrites punctuation, digits and hyphens as words, then lowercases the whole string. Hyphens are
 * replaced last, so NP-1 becomes NP-one, then NPDASHone, and finally npdashone.
 */
public static String make_safe(String s)
{
    	return s.replaceAll(",","COMMA").replaceAll("\\.", "PERIOD").
                        replaceAll("\\?","QUESTION").
                        replaceAll(":","COLON").replaceAll(";","SEMICOLON").
                        replaceAll("!","BANG").replaceAll("0","zero").
                        replaceAll("1","one").replaceAll("2","two").
                        replaceAll("3","three").replaceAll("4","four").
                        replaceAll("5","five").replaceAll("6","six").
                        replaceAll("7","seven").replaceAll("8","eight").
                        replaceAll("9","nine").replaceAll("-","DASH").toLowerCase();
}



/**
 * Spells out 0 to 9; any other value, negative or ten and up, gives an empty string.
 */
public static String to_word(int i) {
	switch(i) {
		case 0: return "ZERO";
		case 1: return "ONE";
		case 2: return "TWO";
		case 3: return "THREE";
		case 4: return "FOUR";
		case 5: return "FIVE";
		case 6: return "SIX";
		case 7: return "SEVEN";
		case 8: return "EIGHT";
		case 9: return "NINE";
	}
	return "";
}

/**
 * Counts the nodes in this subtree whose direct children include at least one NP trace and at
 * least one wh trace; (VP (VB ...) (NP (-NONE- *-1)) (NP (-NONE- *T*-2))) adds one.
 */
public int num_double_nps() {
	int doubles = 0;
	boolean np_trace = false;
	boolean wh_trace = false;
	Iterator i = this.iterator();
	while(i.hasNext()) {
		PTBTree t = (PTBTree)i.next();
		doubles += t.num_double_nps();//for those double gaps
		if(t.is_np_trace()) {np_trace = true;}
		else if(t.is_wh_trace()) {wh_trace = true;}
	}
    if(np_trace && wh_trace) {doubles++;}
	return doubles;
}

/***************************************************
Returns the last child marked as an argument.
*/

public PTBTree get_last_argument()
{
	PTBTree current_term = null;
	PTBTree t;
    	for(Iterator cr = this.iterator();cr.hasNext();)
	{
	  t = (PTBTree)cr.next();
	  // Later matches overwrite earlier ones, so the rightmost argument wins; no match leaves
	  // null.
	  if(t.is_argument){ current_term = t;}
	}
	return current_term;
}

/*
Returns the last NP child marked as an argument.
*/

public PTBTree get_last_np_argument()
{
	PTBTree current_term = null;
	PTBTree t;
    	for(Iterator cr = this.iterator();cr.hasNext();)
	{
	  t = (PTBTree)cr.next();
	  if(t.is_argument && t.get_category().equals("NP")){ current_term = t;}
	}
	return current_term;
}

}
