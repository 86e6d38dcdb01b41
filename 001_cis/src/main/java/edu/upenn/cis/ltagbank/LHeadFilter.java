/*
 * Chooses which child of a derived-tree node is its head and appends one split describing that
 * choice to the node's `splits`. The chosen split may also copy predicate-argument references
 * (`paref`) from children into the node and mark it `INFERTAG`. `SelectHead` is the entry point:
 * it tries the coordination case first, then dispatches on how many verbal and sentential children
 * the node has. Several paths fall back to `GetHeadByTable`, which reads the static table that
 * `LoadTable` must fill first. The static `useprop` flag, set only by `SetupProp`, turns the
 * `paref` copying on for the coordination, one-predicate and two-predicate paths.
 */
package edu.upenn.cis.ltagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LHeadFilter
{
	/**
	 * Maps a parent's primary label to its `LHTEntry` (scan direction plus candidate labels);
	 * filled by `LoadTable` and read by `GetHeadByTable`.
	 */
	private static Hashtable			table;
	/**
	 * Stays 0 until `SetupProp` runs, so by default the `paref` copying in `SelectByConj`,
	 * `SelectByOnePred` and `SelectByTwoPred` is skipped.
	 */
	private static int					useprop;		// use prop re for heads
	private static Hashtable			propmap;
	
	/**
	 * Stores the map and sets `useprop` to 1, which enables the predicate-argument copying
	 * branches for every later call.
	 */
	public static void SetupProp(Hashtable pm){
		propmap = pm;
		useprop = 1;
	}

	/**
	 * Each line reads "label direction cand1/cand2/...", where direction is "left" or "right"; for
	 * example "PP left IN/TO" says to scan a PP's children from the left for IN or TO.
	 */
	public static void LoadTable(String fname)
	{
		try {
			// The table is replaced before the file opens. A missing file stops the run, since with
			// an empty table every lookup would fall back to the last child.
			table = new Hashtable();

			BufferedReader br = new BufferedReader(new FileReader(fname));

			// Reading stops at end of file or at the first blank line, so any lines after a blank
			// line are never loaded.
			for (String s = br.readLine(); s != null && !s.trim().equals("");) {
				String as = s.trim();
				LHTEntry lheadtableentry = new LHTEntry();
				StringTokenizer st = new StringTokenizer(as);
				// Each line needs three whitespace-separated tokens; otherwise `nextToken` throws
				// `NoSuchElementException`, which is not caught here.
				String label = st.nextToken();
				String dirstr = st.nextToken();
				if (dirstr.equals("left"))
					lheadtableentry.direction = LHTEntry.LEFT;
				else if (dirstr.equals("right"))
					lheadtableentry.direction = LHTEntry.RIGHT;
				else {
					// An unknown direction is only logged; the entry is still stored with whatever
					// direction `LHTEntry` starts with.
					LDebug.println((new StringBuffer()).append("Incorrect direction in ").append(fname).toString());
				}
				StringTokenizer st1 = new StringTokenizer(st.nextToken(), "/");
				while (st1.hasMoreTokens()) {
					lheadtableentry.candidate.add(st1.nextToken());
				}
				// A label that appears twice keeps only its later line.
				table.put(label, lheadtableentry);
				s = br.readLine();
			}

			br.close();
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e1) {
			// Other read errors are logged and the run continues with the entries read so far.
			LDebug.println((new StringBuffer()).append("IO Exception: ").append(e1.toString()).toString());
		}
	}

	/**
	 * Returns the index of the head child: it scans in the table's direction for the first child
	 * whose primary label or surface string is a candidate, and otherwise returns the last child's
	 * index.
	 */
	public static int GetHeadByTable(LDedNode lded)
	{
		int i = 0;
		String s = lded.getLabel().getPrimary();
		LHTEntry lheadtableentry;
		lheadtableentry = (LHTEntry) table.get(s);
		boolean flag = false;
		if (lheadtableentry != null)
			if (lheadtableentry.direction == LHTEntry.LEFT) {
				for (; i < lded.children.size(); i++) {
					LDedNode lded1 = (LDedNode) lded.children.get(i);
					// A child counts as the head when either its label or its surface word is
					// listed, so the table can name words as well as categories.
					if (lheadtableentry.candidate.contains(lded1.getLabel().getPrimary())
							|| lheadtableentry.candidate.contains(lded1.getSurface())) {
						flag = true;
						break;
					}
				}

			} else {
				// Any direction other than `LEFT` takes this right-to-left scan, so the match
				// nearest the end wins.
				for (i = lded.children.size() - 1; i >= 0; i--) {
					LDedNode lded2 = (LDedNode) lded.children.get(i);
					if (lheadtableentry.candidate.contains(lded2.getLabel().getPrimary())
							|| lheadtableentry.candidate.contains(lded2.getSurface())) {
						flag = true;
						break;
					}
				}

			}
		// Reached when the parent's label has no entry or no child matched; with no children this
		// gives -1.
		if (!flag) {
			i = lded.children.size() - 1;
		}
		return i;
	}
	
	// select head using propbank. 
	public static int SelectHead(LDedNode lded, int[] ac){
	    // `ac[i]` is the index of the split chosen for child `i`; each path below appends exactly
	    // one split to `lded.splits`.
	    boolean hasS = false, hasV = false;
	    
	    // `SelectByConj` returns 1 only for coordinated nodes, after it has already added the
	    // split, so no further selection is done.
	    int i, ret = SelectByConj(lded, ac);
	    
	    if(ret > 0)
	        return ret;
	    
	    // find how many predicates we have
	    for(i=0; i<lded.children.size(); i++){
	        LDedNode node = (LDedNode)lded.children.get(i);
	        String primary = node.getLabel().getPrimary();
	        String[] subparts = node.getLabel().getParts();
	        
	        if(primary.startsWith("V"))
	            hasV = true;
	        // An S child counts as a predicate only when its label has a single part or its second
	        // part is `TPC`; for example S-TPC counts and S-ADV does not.
	        if(primary.startsWith("S")){
	            if(subparts.length==1)
	                hasS = true;
	            else if(subparts[1].equals("TPC"))
	                hasS = true;
	        }
	    }
	    
	    // For example, children [NP-SBJ, VP] give one V and no S, so the sum is 1 and the
	    // one-predicate rule runs.
	    switch((hasV ? 1 : 0) + (hasS ? 1 : 0)){
	        case 0:
	            ret = SelectByNonePred(lded, ac);
	            break;
	        case 1:
	            ret = SelectByOnePred(lded, ac);
	            break;
	        case 2:
	            ret = SelectByTwoPred(lded, ac);
	            break;
	    }
	    
	    return ret;
	}
	
	// select splits when there is coordination conj, use linguistic knowledge
	public static int SelectByConj(LDedNode lded, int[] ac){
        // Returns 0 for non-coordinated nodes, which `SelectHead` treats as "not handled".
        if(lded.IsCoord()==0)
            return 0;
        
        // direct copy
        LDedNode child = (LDedNode)lded.children.get(0);
	    // The first conjunct is always the head here, and its chosen split's terminal node is
	    // reused for the parent's split.
	    LSplit csplit = (LSplit)child.splits.get(ac[0]);
	    LDedNode tnode = csplit.termNode;
	    
	    LNormalSplit split = new LNormalSplit(child, 0, ac, tnode);
	    lded.splits.add(split);
	    
	    if(useprop==0)
	        return 1;

	    // Each flag is set if any tagged child has at least one verbal or non-verbal reference.
	    int hasV = 0, hasNonV = 0;
	    for(int i=0; i<lded.children.size(); i++){
            LDedNode lded1 = (LDedNode)lded.children.get(i);
            if(lded1.hasproptag == LDedNode.NOTAG)
                continue;
            else
            {
                for(int j=0; j<lded1.paref.size(); j++){
                    if(((PARef)lded1.paref.get(j)).isverb == 1)
                        hasV = 1;
                    else
                        hasNonV = 1;
                }
            }
	    }
	    
	    // With both kinds present, nothing is inherited and only this log line records it.
	    if(hasV + hasNonV > 1)
	        LDebug.println("conj: hasV and hasNonV "+lded.getLabel());
	    if(hasV + hasNonV == 1){
	        // Non-verbal references are pooled from every tagged conjunct, not only from the head.
	        if(hasNonV == 1){
                boolean valid = false;
                for(int i=0; i<lded.children.size(); i++){
                    LDedNode lded1 = (LDedNode)lded.children.get(i);
                    if(lded1.hasproptag == LDedNode.NOTAG)
                        continue;
                    else
                    {
                        valid = true;
                        for(int j=0; j<lded1.paref.size(); j++)
                            lded.paref.add(lded1.paref.get(j));
                    }
                }
                if(valid)
                    lded.hasproptag = LDedNode.INFERTAG;
            }
	        else
            {
                // Verbal references come only from the first conjunct.
                boolean valid = false;
                if(child.hasproptag != LDedNode.NOTAG){
                    valid = true;
                    for(int j=0; j<child.paref.size(); j++)
                        lded.paref.add(child.paref.get(j));
                }
                if(valid)
                    lded.hasproptag = LDedNode.INFERTAG;
            }
	    }
	    
	    return 1;
	}
	
	/**
	 * Handles nodes with no verbal or sentential child: the head comes from the table, and
	 * predicate arguments are inherited afterward.
	 */
	public static int SelectByNonePred(LDedNode lded, int[] ac){
	    // select open non-verbal predicate
        int head  = GetHeadByTable(lded);
        LDedNode child = (LDedNode)lded.children.get(head);
        LSplit csplit = (LSplit)child.splits.get(ac[head]);
        LDedNode tnode = csplit.termNode;
        
        LNormalSplit split = new LNormalSplit(child, head, ac, tnode);
        lded.splits.add(split);
        
        // A PP gathers only non-verbal references from its N- and S-labelled children, and it is
        // marked `INFERTAG` only if at least one was found.
        if(lded.getLabel().getPrimary().equals("PP")){
            // for PP, we try to find argument of its NP or S children
            for(int i=0; i<lded.children.size(); i++){
                LDedNode lded1= (LDedNode)lded.children.get(i);
                String primary = lded1.getLabel().getPrimary();
                if(primary.startsWith("N") || primary.startsWith("S")){
                    if(lded1.hasproptag == LDedNode.NOTAG)
                        continue;
                    
                    for(int j=0; j<lded1.paref.size(); j++){
                        PARef ref = (PARef)lded1.paref.get(j);
                        if(ref.isverb != 0)  // skip all verbal
                            continue;
                        
                        lded.paref.add(ref);
                        lded.hasproptag = LDedNode.INFERTAG;
                    }
                }
            }
        }
        else{
            // last resolver: inherit predicate argument from its head
            if(child.hasproptag != LDedNode.NOTAG){
                // For other labels, every reference of the table-chosen head is copied when that
                // head is tagged.
                for(int i=0; i<child.paref.size(); i++)
                    lded.paref.add(child.paref.get(i));
                lded.hasproptag = LDedNode.INFERTAG;
            }
        }
        
        return 1;
	}
	
	// one predicate case:
	// if a verb is head, and a NP is child, then do 'anycast'
	public static int SelectByOnePred(LDedNode lded, int[] ac){
        // Handles nodes with exactly one verbal or sentential child. It prefers a tagged child
        // whose references are all verbal, otherwise the table head, and then either copies or
        // restructures that child's split.
        LSplit split;
        LDedNode child = null;
        int head = 0;
        boolean found = false;
        
        // try to find a verbal chunk as head. don't know how to verify its correctness
        if(lded.getLabel().getPrimary().startsWith("S") || lded.getLabel().getPrimary().startsWith("V")){
            // Only S- and V-labelled parents try this search, which picks the first tagged child
            // whose references are all verbal. For children [NP (tag, non-verbal), VP (tag,
            // verbal)], the NP stops on its first reference and the VP gives `head` = 1.
            for(int i=0; i<lded.children.size(); i++){
                child = (LDedNode)lded.children.get(i);
                if(child.hasproptag == LDedNode.NOTAG){
                    continue;
                }
                else{
                    for(int j=0; j<child.paref.size(); j++){
                        // A single non-verbal reference disqualifies the child; a tagged child
                        // with no references never sets `found`.
                        if(((PARef)child.paref.get(j)).isverb == 0){
                            found = false;
                            break;
                        }
                        head = i;
                        found = true;
                    }
                }
                
                if(found)
                    break;
            }
        }
        
        if(!found){
            // if not found, revert to linguistic knowledge
            head = GetHeadByTable(lded);
        
            child = (LDedNode)lded.children.get(head);
        }
        
        // `child` and `head` now agree in both paths, and `ac[head]` selects the head child's
        // chosen split.
        split = (LSplit)child.splits.get(ac[head]);
            
        // A normal split below is copied as a normal split with the same terminal node.
        if(split.splitType == LSplit.NORMAL_SPLIT){
            // copy when child is a normal split
            LDedNode tnode = split.termNode;
            split = new LNormalSplit(child, head, ac, tnode);
            lded.splits.add(split);
            
            if(useprop != 0){
                child = (LDedNode)lded.children.get(head);
                if(child.hasproptag != LDedNode.NOTAG){
                    for(int j=0; j<child.paref.size(); j++)
                        lded.paref.add(child.paref.get(j));
                    lded.hasproptag = LDedNode.INFERTAG;
                }
            }
        }
        else{
            split = (LStackSplit)split;
            boolean pass = false;
            LDedNode mainNode = ((LStackSplit)split).mainNode;
            // do not propagate proptag if wh-move
            if(useprop != 0 && mainNode.hasproptag != LDedNode.NOTAG){
                // The proposition passes through only if another tagged, non-head child shares a
                // verbal reference's `pastruct`, which is compared by reference identity.
                for(int j=0; j<mainNode.paref.size(); j++){
                    PARef ref1 = (PARef)mainNode.paref.get(j);
                    for(int i=0; i<lded.children.size(); i++){
                        LDedNode chld = (LDedNode)lded.children.get(i);
                        if(chld == child)
                            continue;
                        if(chld.hasproptag == LDedNode.NOTAG)
                            continue;
                        else{
                            for(int k=0; k<chld.paref.size(); k++){
                                PARef ref2 = (PARef)chld.paref.get(k);
                                if(ref1.isverb != 0){
                                    if(ref1.pastruct == ref2.pastruct)
                                        pass = true;
                                }
                                if(pass)
                                    break;
                            }
                        }
                        if(pass)
                            break;
                    }
                    if(pass)
                        break;
                }
                
                // When it passes, the stack collapses into a normal split that ends at the main
                // VP's terminal node, and the main node's references are copied.
                if(pass){
                    // if the prop propregates along S, then things are all fine
                    LNormalSplit newsplit = new LNormalSplit(child, head, ac, ((LStackSplit)split).mainTermNode);
                    lded.splits.add(newsplit);
                    lded.hasproptag = LDedNode.INFERTAG;
                    
                    // don't forget to copy
                    for(int k=0; k<mainNode.paref.size(); k++)
                        lded.paref.add(mainNode.paref.get(k));
                }
                else{
                    // move the SIU split to node
                    LStackSplit trainSplit = new LStackSplit(child, head, ac, ((LStackSplit)split).termNode);
                    // `setMain` follows the train node's split to fill in `mainNode`,
                    // `mainSplitID` and `mainTermNode`, going through a stack split to its main
                    // node.
                    trainSplit.setMain(((LStackSplit)split).trainNode, ac[head]);
                    lded.splits.add(trainSplit);
                    
                    // don't forget to copy
                    if(child.hasproptag != LDedNode.NOTAG){
                        lded.hasproptag = LDedNode.INFERTAG;
                        
                        for(int k=0; k<child.paref.size(); k++)
                            lded.paref.add(child.paref.get(k));
                    }
                }
            }
            else{
                // this is now the same as normal, but deserve better handling
                if(lded.getLabel().getPrimary().equals("S")){
                    // in S, the three roots always move together
                    LNormalSplit newsplit = new LNormalSplit(child, head, ac, ((LStackSplit)split).mainTermNode);
                    // The label must be exactly "S" here; for example SBAR takes the stack-split
                    // branch below.
                    lded.splits.add(newsplit);
                }
                else{
                    // in NP,VP, they move seperately
                    LStackSplit trainSplit = new LStackSplit(child, head, ac, ((LStackSplit)split).termNode);
                    trainSplit.setMain(((LStackSplit)split).trainNode, ac[head]);
                    lded.splits.add(trainSplit);
                }
            }
        }
        
        return 1;
	}
	
	// two predicate case:
	// retain predicate, but still avoid propagating wh-move or SIU
	public static int SelectByTwoPred(LDedNode lded, int[] ac){
	    // Handles nodes that have both a verbal child and a sentential child, and records a stack
	    // split whose head is the V child and whose train is the S child.
	    int i;
        LDedNode chld0 = (LDedNode)lded.children.get(0);
	    LDedNode chld1 = (LDedNode)lded.children.get(0);
	    
	    int head1 = 0;
	    int head2 = 0;
	    
	    // If several children qualify, the last V child and the last qualifying S child win.
	    for(i=0; i<lded.children.size(); i++){
	        LDedNode child = (LDedNode)lded.children.get(i);
	        String primary = child.getLabel().getPrimary();
	        String[] subparts = child.getLabel().getParts();
	        
	        if(primary.startsWith("V")){
	            chld0 = child;
	            head1 = i;
	        }
	        if(primary.startsWith("S")){
	            if(subparts.length==1){
	                chld1 = child;
	                head2 = i;
	            }
	            else if(subparts[1].equals("TPC")){
	                chld1 = child;
	                head2 = i;
	            }
	        }
	    }
	    
	    LSplit split = (LSplit)chld0.splits.get(ac[head1]);
	    LDedNode tnode = split.termNode;
	    
	    // The stack split takes its terminal node from the V child's chosen split.
	    split = new LStackSplit(chld0, head1, ac, tnode);
        
	    // `chld0` now holds the S child, which `setMain` uses as the train node with its chosen
	    // split `ac[head2]`.
	    chld0 = (LDedNode)lded.children.get(head2);
	    LSplit tsplit = (LSplit)chld0.splits.get(ac[head2]);
	    
	    ((LStackSplit)split).setMain(chld0, ac[head2]);
	    // The split is added before the tag check, so the early return below still leaves it in
	    // place.
	    lded.splits.add(split);

	    // A node that already has a tag keeps its references; otherwise it inherits the V child's
	    // references.
	    if(useprop!=0 && lded.hasproptag == LDedNode.NOTAG){
	        chld0 = (LDedNode)lded.children.get(head1);
            if(chld0.hasproptag == LDedNode.NOTAG)
                return 1;
            else
            {
                lded.hasproptag = LDedNode.INFERTAG;
                
                for(int j=0; j<chld0.paref.size(); j++)
                    lded.paref.add(chld0.paref.get(j));
                
            }
	    }
	    
	    return 1;
	}
}
