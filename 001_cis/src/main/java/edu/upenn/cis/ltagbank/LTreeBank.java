/*
 * Builds shared derivation forests from training trees and runs expectation-maximization over the
 * template (p0), lexical (p1) and attachment (p2) parameters held in LGrammar. Extract turns each
 * tree into one LSharedNode per root split, memoizing nodes on each LSplit so repeated
 * sub-derivations are shared. InitDistribution allocates and fills uniform parameters, and
 * ComputeThread fixes a node order per derivation. ComputeInside, ComputeOutside, ComputeSum and
 * Maximize then re-estimate the parameters, and Decode and OutputGrammar report the results. The
 * static vectors derivation, derivthread and senprob are read in parallel by derivation index, so
 * ComputeThread and Extract must keep them aligned.
 */
package edu.upenn.cis.ltagbank;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LTreeBank {
	//total derivations
	public static Vector derivation;
	
	//correspondent threads
	public static Vector derivthread;
	
	//sentence probability of each derivation
	public static Vector senprob;
	
	//roundcount
	public static int round;
	
	//initialize storage
	public static void Init(){
		// Replaces all three stores, so earlier derivations are dropped; round is not reset here.
		derivation = new Vector();
		derivthread = new Vector();
		senprob = new Vector();
	}
	
	//extact one derivation from a training tree
	public static void Extract(LDedNode rootdetnode){
		// Each split of the training root becomes its own subroot, extracted as an initial tree
		// (ptype 0) with no adjunction root.
		Vector subroots = new Vector();
		for (int i=0; i<rootdetnode.splits.size(); i++){
			LSharedNode sn = extract(rootdetnode,(LSplit) rootdetnode.splits.get(i),(byte) 0,null);
			subroots.add(sn);
			sn.printShared();
		}
		// derivation and senprob grow together, so index i names the same training tree in both;
		// the 0.0 is a placeholder that ComputeSum overwrites through set.
		derivation.add(subroots);
		senprob.add(new Double(0.0));
	}
	
	//clear visit bit
	public static void ClearVisitBit(){
		// Calls clearVisit on every subroot of every derivation.
		for (int i=0; i<derivation.size(); i++){
			Vector snodes = (Vector) derivation.get(i);
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				sn.clearVisit();
			}
		}		
	}
	
	//compute thread for derivation
	public static void ComputeThread(){
		// Each call appends one thread per derivation, so it must run once after the derivations
		// are built for derivthread.get(i) to match derivation.get(i).
		for (int i=0; i<derivation.size(); i++){
			Vector thread = new Vector();
			Vector snodes = (Vector) derivation.get(i);
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				// One vector is shared by all subroots of the derivation, so Thread appends every
				// subroot's nodes into a single order.
				sn.Thread(thread);
			}
			derivthread.add(thread);
		}
	}
	

	//Greedy Decoding for output and debug 
    public static void Decode() {
        // Accumulates the negative log of every sentence probability for the report at the end.
        double product = 0;                
        
        //init freq stats
        for (int i=0; i<LGrammar.freqTemplate.size(); i++)
            LGrammar.freqTemplate.set(i,new Integer(0));
        LGrammar.freqLexTemp = new Hashtable();
        
        //Decoding
        for (int i=0; i<derivthread.size(); i++)
        {
            Vector thread = (Vector) derivthread.get(i);
            for (int j=0; j<thread.size(); j++)
            {
                LSharedNode sn = (LSharedNode) thread.get(j);
                for (int k=0; k<sn.compo.size(); k++)
                {
                    LComposition comp = (LComposition) sn.compo.get(k);
                    // Compositions are decoded in thread order before the root choice below reads
                    // their max values.
                    comp.Decode();
                }
            }
                        
            Vector snodes = (Vector) derivation.get(i);
            
            //find top-one per derivation
            LComposition maxcomp = (LComposition) ((LSharedNode)snodes.get(0)).compo.get(0);
            // With max starting at 0, a composition wins on a positive score or on a tie at 0
            // through a coin flip; if three compositions all score 0, the last one is kept with
            // probability 0.5, not one third.
            double max = 0;
            for (int j=0; j<snodes.size(); j++){
                LSharedNode sn = (LSharedNode) snodes.get(j);
                for (int k=0; k<sn.compo.size(); k++)
                {
                    LComposition comp = (LComposition) sn.compo.get(k);                 	
                    // Score is the root template prior times the best value the composition
                    // reached in its own Decode.
                    double div = LGrammar.p0[comp.templateid] * comp.max;

                    if ((div > max) || 
                    		((div == max) && (Math.random() < 0.5)))
                    {
                        max = div;
                        maxcomp = comp;                    	
                    }
                }
            }
            
            //top one route is found
            //maxcomp seed at entry, change its mark
            maxcomp.TopOne();
        }
        
        //print out stats
        int NZTemp=0;
        // Counts templates with a nonzero frequency, printed as, for example, 3/10 when three of
        // ten templates were used.
        for (int i=0; i<LGrammar.freqTemplate.size(); i++)
        {
            int val = ((Integer)LGrammar.freqTemplate.get(i)).intValue();
            if (val != 0)
                NZTemp++;
        }
        
        LDebug.println("Number of Template: " + NZTemp + "/" + LGrammar.freqTemplate.size());
        
        for (int i=0; i<senprob.size(); i++)
        {
           double sp = ((Double)senprob.get(i)).doubleValue();
           // ComputeSum floors each entry at Double.MIN_VALUE, so each term is at most about
           // 744.4.
           product += -1.0*Math.log(sp);
        }
        
        LDebug.println("Sum of log candidate propability: " + product);
    }
	
    
    //stats collected during decoding
    public static void OutputGrammar(){
        try
        {
            // File names carry the round number, which only advances when both files were written.
            String fn_gram = "./gram." + round;
            PrintWriter out = new PrintWriter(new FileOutputStream(fn_gram));
            
            //output grammar
            for (int i=0; i<LGrammar.freqTemplate.size(); i++)
            {
                int val = ((Integer)LGrammar.freqTemplate.get(i)).intValue();
                // Only used templates are written, one "count<TAB>template" line each.
                if (val != 0)
                    out.println("" + val + "\t" + LGrammar.arrTemplate.get(i) );
            }
            out.close();
            
            //output lexicon
            String fn_lex = "./lex." + round;
            PrintWriter out_lex = new PrintWriter(new FileOutputStream(fn_lex));
            // First line holds the number of words; each word is followed by its indented
            // count-and-template lines.
            out_lex.println(LGrammar.freqLexTemp.size());
            Enumeration enum1 = LGrammar.freqLexTemp.keys();
            while (enum1.hasMoreElements()){
                String key = (String) enum1.nextElement();
                Hashtable subhash = (Hashtable) LGrammar.freqLexTemp.get(key);
                out_lex.println(key);
                Enumeration subenum = subhash.keys();
                while (subenum.hasMoreElements()){
                    Integer skey = (Integer) subenum.nextElement();
                    Integer sval = (Integer) subhash.get(skey);
                    out_lex.println("    " +sval+ "   " + LGrammar.arrTemplate.get(skey.intValue()));
                }
            }
            out_lex.close();
            round++;
        }
        catch (FileNotFoundException e){
            // Errors are printed and not rethrown, so round stays unchanged and the next call
            // reuses the same names.
            System.out.println(e.toString());
        }
        catch (IOException e){
            System.out.println(e.toString());
        }
    }
    
    //inside probability
	public static void ComputeInside(){
		//for every derivation
		//  for every composition
		//     compute the product of its children it
		//     add into inside in the corresponding node
		for (int i=0; i<derivation.size(); i++){
			// Nodes are visited in forward thread order here, while ComputeOutside walks the same
			// thread backwards.
			Vector thread = (Vector) derivthread.get(i);
			for (int j=0; j<thread.size(); j++){
				LSharedNode cn = (LSharedNode) thread.get(j);
				cn.Inside();
			}
		}
		LDebug.println("Inside Done");
	}
	
	//Compute outside
	public static void ComputeOutside(){
		//for every derivation
		//  set the outside of its sharednode to 0
		//  for each composition
		//     out(i) = it * 1 * prod using p_0, p1, p2
		//  for each node
		//     for each children of this computation
		//         out(i)+=p1 * out(par) * prod using p_0, p1, p2 p3
		
		for (int i=0; i<derivation.size(); i++){
			//clear outside
			Vector thread = (Vector) derivthread.get(i);
			Vector snodes = (Vector) derivation.get(i);
			
			// Every outside value is zeroed first because the Outside calls below accumulate into
			// it.
			for (int j=thread.size()-1; j>=0; j--){
				LSharedNode cn = (LSharedNode) thread.get(j);
				for (int k=0; k<cn.compo.size(); k++){
					LComposition sn = (LComposition) cn.compo.get(k);
					sn.out = 0;
				}
			}
			
			//out(i) = it * 1 * p0
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				for (int k=0; k<sn.compo.size(); k++){
					LComposition comp = (LComposition) sn.compo.get(k);
					// Root compositions seed the outside pass with their template prior, times
					// their lexical parameter when Test.uselex is 1.
					if( Test.uselex == 1 ){
						comp.out = LGrammar.p0[comp.templateid] * LGrammar.p1[comp.p1id];
					}
					else{
						comp.out = LGrammar.p0[comp.templateid];						
					}
				}
			}
			
			//for other nodes
			for (int j=thread.size()-1; j>=0; j--){
				LSharedNode cn = (LSharedNode) thread.get(j);
				cn.Outside();
			}
		}
		LDebug.println("Outside Done");
	}
	
	//Compute partition sum
	public static void ComputeSum(){
		//for each static node
		//   for each composition
		//        product the in*p0 
		//        and store the sum in senprob
		for (int i=0; i<derivation.size(); i++){
			//tt computation
			Vector snodes = (Vector) derivation.get(i);
			// Sentence probability is the sum of inside times template prior over every root
			// composition of the derivation.
			double st = 0;
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				for (int k=0; k<sn.compo.size(); k++){
					LComposition comp = (LComposition) sn.compo.get(k);
					st+=comp.in * LGrammar.p0[comp.templateid];
				}
			}
			// A zero total is floored so the division in MaxP0 and MaxP1/MaxP2 and the log in
			// Decode stay finite.
			if (st == 0) st = Double.MIN_VALUE;
			senprob.set(i,new Double(st));
		}
	}
	
	//Compute credit for each dominating node
	public static void MaxP0(){
		//for each static node
		//   for each composition
		//        product the in*p0/tt
		//        and add the result into the correspondent p0 hashtable
		for (int i=0; i<derivation.size(); i++){
			//tt computation
			double sen = ((Double)senprob.get(i)).doubleValue();
			Vector snodes = (Vector) derivation.get(i);
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				for (int k=0; k<sn.compo.size(); k++){
					LComposition comp = (LComposition) sn.compo.get(k);
					// Adds the posterior share in*p0/sen of this root composition; since these
					// shares sum to st/sen, each unfloored derivation adds 1 to p0sum, e.g. shares
					// 0.3 and 0.1 with sen 0.4 give 0.75 and 0.25.
					LGrammar.newp0[comp.templateid]+=comp.in * LGrammar.p0[comp.templateid] / sen; 
					LGrammar.p0sum+=comp.in * LGrammar.p0[comp.templateid] / sen; 
				}
			}
		}
	}
	
	//run the maximization of parameter
	public static void Maximize(){
		//initialize
		for (int i=0; i<LGrammar.newp1.length; i++)
			LGrammar.newp1[i] = 0;
		// Every accumulator is zeroed before MaxP0 and the per-node passes add into it.
		for (int i=0; i<LGrammar.p1sum.length; i++)
			LGrammar.p1sum[i] = 0;
		for (int i=0; i<LGrammar.newp2.length; i++)
			LGrammar.newp2[i] = 0;
		for (int i=0; i<LGrammar.p2sum.length; i++)
			LGrammar.p2sum[i] = 0;
		for (int i=0; i<LGrammar.newp0.length; i++)
			LGrammar.newp0[i] = 0;
		LGrammar.p0sum = 0;
		
		//run MaxP1, MaxP2, and MaxP0
		MaxP0();
		
		// Each node's p1 and p2 counts are weighted by the probability of the sentence it belongs
		// to.
		for (int i=0; i<derivation.size(); i++){
			double ss = ((Double)senprob.get(i)).doubleValue();
			Vector thread = (Vector) derivthread.get(i);
			for (int j=0; j<thread.size(); j++){
				LSharedNode sn = (LSharedNode) thread.get(j);
				sn.MaxP1(ss);
				sn.MaxP2(ss);
			}
		}
		
		Enumeration enum1 = LGrammar.hashP1.keys();
		while (enum1.hasMoreElements()){
			LP1Tuple key = (LP1Tuple) enum1.nextElement();
			// p1 values are normalized per template id, which is the key of hashP1Sum.
			Integer val = new Integer(key.templateid);
			int val_id = ((Integer)LGrammar.hashP1.get(key)).intValue();
			int sum_id = ((Integer)LGrammar.hashP1Sum.get(val)).intValue();
			// A group with no mass gets Double.MIN_VALUE, and an exact zero is floored too, so no
			// p1 value is left at 0.
			if (LGrammar.p1sum[sum_id] > 0)
				LGrammar.p1[val_id] = LGrammar.newp1[val_id]/LGrammar.p1sum[sum_id];
			else
				LGrammar.p1[val_id] = Double.MIN_VALUE;
			if (LGrammar.p1[val_id] == 0)
				LGrammar.p1[val_id] = Double.MIN_VALUE;
		}
		
		  enum1 = LGrammar.hashP2.keys();
		  while (enum1.hasMoreElements()){
			  LP2Tuple key = (LP2Tuple) enum1.nextElement();
			  // p2 values are normalized per parent, address and type group; a fresh LP2SumTuple
			  // is built for the lookup, so it relies on that class's equality.
			  LP2SumTuple outerkey = new LP2SumTuple(key.parent,key.addr,key.type);
			  int p2_id = ((Integer)LGrammar.hashP2.get(key)).intValue();
			  int sum2_id = ((Integer)LGrammar.hashP2Sum.get(outerkey)).intValue();
			  if (LGrammar.p2sum[sum2_id] > 0)
					LGrammar.p2[p2_id] = LGrammar.newp2[p2_id]/LGrammar.p2sum[sum2_id];
			  else
				  LGrammar.p2[p2_id] = Double.MIN_VALUE; 
			  if (LGrammar.p2[p2_id] == 0)
				  LGrammar.p2[p2_id] = Double.MIN_VALUE;
		  }
		
		  for (int i=0; i<LGrammar.p0.length; i++){
			  // Dividing by the total posterior mass makes the new template priors sum to 1 before
			  // zeros are floored.
			  LGrammar.p0[i] = LGrammar.newp0[i]/LGrammar.p0sum;
			  if (LGrammar.p0[i] == 0)
				  LGrammar.p0[i] = Double.MIN_VALUE;
		  }
		  LDebug.println("Maximization Done");
	}
	
	// init uniform distributions
	public static void InitDistribution(){
		// The parameter arrays below are sized from hashP1, hashP2 and their sum tables after
		// collect has run on every subroot.
		for (int i=0; i<derivation.size(); i++){
			Vector snodes = (Vector) derivation.get(i);
			for (int j=0; j<snodes.size(); j++){
				LSharedNode sn = (LSharedNode) snodes.get(j);
				sn.collect();
			}
		}		
		//init
		LGrammar.p1 = new double[LGrammar.hashP1.size()];
		LGrammar.p1sum = new double[LGrammar.hashP1Sum.size()];
		LGrammar.p2 = new double[LGrammar.hashP2.size()];
		LGrammar.p2sum = new double[LGrammar.hashP2Sum.size()];
		LGrammar.newp1 = new double[LGrammar.hashP1.size()];
		LGrammar.newp2 = new double[LGrammar.hashP2.size()];
		LGrammar.p0 = new double[LGrammar.arrTemplate.size()];
		LGrammar.newp0 = new double[LGrammar.arrTemplate.size()];
		
		// Counts how many p1 keys share each template id, so each gets 1/count; a template with 4
		// keys starts every one at 0.25.
		Hashtable ht = new Hashtable();
		//collect phi distribution
		Enumeration enum1 = LGrammar.hashP1.keys();
		while (enum1.hasMoreElements()){
			LP1Tuple key = (LP1Tuple) enum1.nextElement();
			Integer val = (Integer) ht.get(new Integer(key.templateid));
			if (val == null)
				ht.put(new Integer(key.templateid),new Integer(1));
			else
				ht.put(new Integer(key.templateid),new Integer(val.intValue()+1));
		}
		
		//init distribution
		enum1 = LGrammar.hashP1.keys();
		while (enum1.hasMoreElements()){
			LP1Tuple key = (LP1Tuple) enum1.nextElement();
			Integer ttlcount = (Integer) ht.get(new Integer(key.templateid));
			Integer pos = (Integer) LGrammar.hashP1.get(key);
			LGrammar.p1[pos.intValue()] = ((double)1)/ttlcount.intValue();
		}
		// The sum arrays are set to 1 here and zeroed again at the start of Maximize.
		for (int i=0; i<LGrammar.p1sum.length; i++){
			LGrammar.p1sum[i] = 1;
		}
		  
		  
		//collect rho distribution
		ht.clear();
		// Same counting for p2, grouped by parent, address and type, giving each member of a group
		// of n the value 1/n.
		enum1 = LGrammar.hashP2.keys();
		while (enum1.hasMoreElements()){
			LP2Tuple key = (LP2Tuple) enum1.nextElement();
			LP2SumTuple outerkey = new LP2SumTuple(key.parent,key.addr,key.type);
			Integer val = (Integer) ht.get(outerkey);
			if (val == null)
				ht.put(outerkey,new Integer(1));
			else
				ht.put(outerkey,new Integer(val.intValue()+1));
		}
		  
		//init rho distribution
		enum1 = LGrammar.hashP2.keys();
		while (enum1.hasMoreElements()){
			LP2Tuple key = (LP2Tuple) enum1.nextElement();
			LP2SumTuple outerkey = new LP2SumTuple(key.parent,key.addr,key.type);
			Integer sumcount = (Integer) ht.get(outerkey);
			Integer pos = (Integer) LGrammar.hashP2.get(key);
			LGrammar.p2[pos.intValue()] = ((double)1)/sumcount.intValue();
		}
		for (int i=0; i<LGrammar.p2sum.length; i++){
			LGrammar.p2sum[i] = 1;
		}
		
		  
		//init tau distribution
		for (int i=0; i<LGrammar.p0.length; i++){
			// Template priors start uniform; with 200 templates each gets 0.005.
			LGrammar.p0[i] = ((double)1)/LGrammar.p0.length;
		}
		  
		// Prints the sizes of the p1 sum table, p1 table, p2 sum table and p2 table in that order.
		LDebug.println("" + LGrammar.hashP1Sum.size() + " " + LGrammar.hashP1.size() + " " + LGrammar.hashP2Sum.size() + " " + LGrammar.hashP2.size());
	}
	
	//display tree
	public static void DisplayShared(){
		for (int i=0; i<derivation.size(); i++){
			Vector subroots = (Vector) derivation.get(i);
			for (int j=0; j<subroots.size(); j++){
				LSharedNode sn = (LSharedNode) subroots.get(j);
				sn.printShared();
			}
		}
	}
			
		
	//extact one derivation under one training tree with node rootdednode, rooted by rootdvnnode
	private static LSharedNode extract(LDedNode adenode, LSplit split, byte ptype, LDedNode root){
		//lazy step by step extraction stops if the rule is not stack-splitable anymore.
		LDedNode curroot = adenode;
		// Follows stack splits to the node and split that actually hold the local trees before
		// extracting.
		while (split.splitType == LSplit.STACK_SPLIT){
			LStackSplit stack = (LStackSplit) split;
			curroot = stack.trainNode;
			split = (LSplit) stack.trainNode.splits.get(stack.trainSplitID);
		}	
		return sim_extract(curroot,split,ptype,root);
	}
	
	//atomic extraction
	private static LSharedNode sim_extract(LDedNode adenode, LSplit split, byte ptype, LDedNode root){
		LSharedNode sn = new LSharedNode();
		sn.root = adenode.getLabel().getPrimary();
		
		//detect loops
		switch (ptype){
		// Each split memoizes one node per ptype (0, 1, 2); once that kind is done the same node
		// is returned, which makes repeated sub-derivations shared.
		case 0:
			if (split.alphadone) return split.alpharoot;
			else split.alpharoot = sn;
			break;
		case 1:
			if (split.betadone) return split.betaroot;
			else split.betaroot = sn;
			break;
		case 2:
			if (split.prdauxdone) return split.prdauxroot;
			else split.prdauxroot = sn;
			break;
		}
		
		//enumerate all possible dvn templates under the root dvn node
		//and assign according status to sharednode
		for (int i=0; i<split.dvnlocalroot.size(); i++){
			LDvnNode cdvn = (LDvnNode) split.dvnlocalroot.get(i);
			// One choice slot per child of this local tree, filled by the recursion.
			int statuslist[] = new int[cdvn.childnode.size()];
			// All local roots of the split add their compositions to the same shared node.
			enumalltpls(0,cdvn,statuslist,sn,ptype,adenode,split,root);
		}
		
		switch (ptype){
		case 0:
			split.alphadone = true;
			break;
		case 1:
			split.betadone = true;
			break;
		case 2:
			split.prdauxdone = true;
			break;
		}
		
		return sn;
		
	}
		
	private static void enumalltpls(int curpos, LDvnNode dvnroot, int chosen[], LSharedNode sn, byte parenttype, LDedNode root, LSplit pls, LDedNode otlroot){
		// Base case: every child has a choice, so one composition is built from them.
		if (curpos >= dvnroot.childnode.size()){						
			//build a composition according to chosen
			LComposition comp = new LComposition(dvnroot.childnode.size());
			for (int i=0; i<chosen.length; i++){
				LDedNode cdn = (LDedNode) dvnroot.childnode.get(i);
				LSplit cls = (LSplit) dvnroot.childsplit.get(i);
				Integer cats = (Integer) dvnroot.childattach.get(i);

				// Choice 0 extracts a substitution child with no root, 1 an adjoining child with
				// this node as root, 2 a predicative auxiliary child without following stack
				// splits, and 3 a foot with no child node.
				switch (chosen[i]){	
				case 0:
					comp.childnode[i] = extract(cdn,cls,(byte) 0,null);
					comp.childatch[i] = 0;
					break;
				case 1:
					comp.childnode[i] = extract(cdn,cls,(byte) 1,root);
					comp.childatch[i] = 1;
					break;
				case 2:
					comp.childnode[i] = sim_extract(cdn,cls,(byte) 2,root);
					comp.childatch[i] = 2;
					break;
				case 3:
					comp.childnode[i] = null;
					comp.childatch[i] = 3;
					break;
				}
			}
			// The composition is registered under the parent's type, the anchor's surface word and
			// both roots before joining the node.
			comp.Register(parenttype,dvnroot.anchor.getSurface(),root,otlroot,dvnroot);
			sn.compo.add(comp);
			return;
		}
		
		//attachment type 4 branches into both choices 0 and 1
		Integer cats = (Integer) dvnroot.childattach.get(curpos);
		switch (cats.intValue()){	
		case LDvnNode.SUBSTI:
			chosen[curpos]=0;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			break;
		case LDvnNode.ADJOIN:
			chosen[curpos]=1;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			break;
		case LDvnNode.PREDAUX:
			chosen[curpos]=2;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			break;
		case LDvnNode.FOOT:
			chosen[curpos]=3;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			break;
		case LDvnNode.AMBIGUOUS:
			chosen[curpos]=0;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			chosen[curpos]=1;
			enumalltpls(curpos+1,dvnroot,chosen,sn,parenttype,root,pls,otlroot);
			break;
		}
		
	}
	
	//display all templates with lexical anchor
	private static void display(LDedNode adenode, LSplit ls, int ptype, LDedNode root){
		// Follows stack splits the same way as extract before printing.
		LDedNode curroot = adenode;
		while (ls.splitType == LSplit.STACK_SPLIT){
			LStackSplit sc = (LStackSplit) ls;
			curroot = sc.trainNode;
			ls = (LSplit) sc.trainNode.splits.get(sc.trainSplitID);
		}	
		sim_display(curroot,ls,ptype,root);
	}
	
	//atomic display
	private static void sim_display(LDedNode adenode, LSplit ls, int ptype, LDedNode root){
		// Nonzero ptype checks alphadone and ptype 0 checks betadone; the matching flag is set at
		// the end, so each split prints once per kind.
		if (ptype != 0){
			if (ls.alphadone) return;
		}
		else{
			if (ls.betadone) return;
		}
				
		for (int i=0; i<ls.dvnlocalroot.size(); i++){
			LDvnNode adn = (LDvnNode) ls.dvnlocalroot.get(i);
			for (int j=0; j<adn.childnode.size(); j++){
				LDedNode cdn = (LDedNode) adn.childnode.get(j);
				LSplit cls = (LSplit) adn.childsplit.get(j);
				Integer cats = (Integer) adn.childattach.get(j);
				switch (cats.intValue()){
				case LDvnNode.SUBSTI:
					// Substitution children print with ptype 1 and no root; adjoining children
					// print with ptype 0 and this node as root.
					display(cdn,cls,1,null);
					break;
				case LDvnNode.ADJOIN:
					display(cdn,cls,0,adenode);
					break;
				case LDvnNode.PREDAUX:
					sim_display(cdn,cls,0,adenode);
					break;
				case LDvnNode.AMBIGUOUS:
					display(cdn,cls,1,null);
					display(cdn,cls,0,adenode);
					break;				
				}
			}
			
			// Template text starts with "=> X - " for ptype 1, otherwise "R <= X - " naming the
			// adjunction root.
			StringBuffer sb=new StringBuffer();
			if (ptype == 1)
				sb.append("=> " + adenode.getLabel().getPrimary() + " - ");
			else
				sb.append(root.getLabel().getPrimary() + " <= " + adenode.getLabel().getPrimary() + " - ");
				
			
			for (int j=0; j<adn.childnode.size(); j++){
				LDedNode cdn = (LDedNode) adn.childnode.get(j);	
				// The anchor is inserted before the child at predposi; substitution children print
				// bare and feet with "*", e.g. predposi 1 over two NP substitutions gives "=> S -
				// NP V& NP".
				if (j==adn.predposi){
					sb.append(adn.anchor.getLabel().getPrimary() + "& ");
				}
				
				if (((Integer)adn.childattach.get(j)).intValue() == LDvnNode.SUBSTI)
					sb.append(cdn.getLabel().getPrimary() + " ");
				else if (((Integer)adn.childattach.get(j)).intValue() == LDvnNode.FOOT)
					sb.append(cdn.getLabel().getPrimary() + "* ");
			}
			// When predposi equals the child count, the anchor goes last.
			if (adn.childnode.size() == adn.predposi){
				sb.append(adn.anchor.getLabel().getPrimary() + "& ");
			}
			
			String tpl = sb.toString().trim();
			// The template text is mapped to an id and recorded against the anchor's surface word.
			int tplid = LGrammar.getEleID(tpl);
			LGrammar.AddtoLex(adn.anchor.getSurface(),tplid);
			System.out.println(adn.anchor.getSurface() + " (" + tpl + ")");
		}
		
		if (ptype != 0)
			ls.alphadone = true;
		else
			ls.betadone = true;
		
	}	
}
