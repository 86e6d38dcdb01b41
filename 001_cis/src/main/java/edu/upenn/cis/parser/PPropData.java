/*
 * Reads proposition annotations from a text file with one proposition per line and groups them per
 * sentence under a numeric key built from the section, file and sentence numbers. It then links
 * each argument location to PArgument and PSpan objects that are shared within the sentence. The
 * methods must run in order: loadPropData fills propmap, setPropInfo builds the sentence's span
 * table in argumap, realign and spanOC2Tree adjust spans and attach them to treelets, and
 * cleanTree drops those links. detectProp and its helpers guess predicate arguments from treelets
 * with label and word rules. analyzeProp compares those guesses with the gold arguments and
 * records hits and tree paths in a PStatProp.
 */
package edu.upenn.cis.parser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class PPropData {

	/**
	 * Sentence key to every proposition read for that sentence, in file order; filled only by
	 * loadPropData.
	 */
	private Hashtable<Long,Vector<PPredArgu>> propmap = new Hashtable<Long, Vector<PPredArgu>>();
	/**
	 * Sentence key to the distinct argument spans of that sentence. Each span maps to the one
	 * PArgument that all propositions of the sentence point to for it, so a change made through
	 * one proposition is seen by all of them.
	 */
	private Hashtable<Long,Hashtable<PSpan,PArgument>> argumap = new Hashtable<Long, Hashtable<PSpan,PArgument>>();
	/**
	 * Fields before this index hold path, sentence, verb location, author, lemma.roleset and
	 * inflection; every field from here on is one argument, which is why a proposition has
	 * field.length-basefields arguments.
	 */
	private static int basefields = 6; // basic fields except coref info

	/**
	 * path is set by loadPropData, and nextPredArgu reads from in until the end of the file, then
	 * closes it.
	 */
	protected String path;
	protected BufferedReader in;
	
	/**
	 * Loads the whole file: nextPredArgu returns one proposition per call and returns null at the
	 * end of the file or after a read error, which ends the loop.
	 */
	public void loadPropData(String path)
	{
		this.path = path;
		try
		{
			in = new BufferedReader(new FileReader(this.path));
		}
		catch(FileNotFoundException e)
		{
			throw new UncheckedIOException("File not found: "+this.path, e);
		}
		for(PPredArgu argu = nextPredArgu();argu!=null;argu = nextPredArgu())
		{
			// Propositions with the same section, file and sentence numbers land in the same
			// vector, whatever their order in the file.
			Long idx = getIdx(argu.sectionID,argu.fileinsecID,argu.seninfileID);
			Vector<PPredArgu> prop = propmap.get(idx);
			if(prop==null){
				prop = new Vector<PPredArgu>();
				propmap.put(idx, prop);
			}			
			prop.add(argu);
		}
		PDebug.println("Prop file loaded. "+propmap.size()+" index");
	}

	/**
	 * Takes a key string of three space-separated integers (section, file, sentence) and builds
	 * the same key as the integer form; for example "2 15 7" gives 215007.
	 */
	private static Long getIdx(String s)
	{
		String [] line = s.split(" ");
		return getIdx(Integer.parseInt(line[0]), Integer.parseInt(line[1]), Integer.parseInt(line[2]));
	}

	/**
	 * Packs the numbers as (sec*100+file)*1000+line, so file must stay below 100 and line below
	 * 1000 for keys to stay distinct. For example, 2, 15, 7 gives 215007; the product is computed
	 * in int before boxing.
	 */
	private static Long getIdx(int sec,int file,int line)
	{
		return new Long((sec*100+file)*1000+line);
	}

	/**
	 * Reverses getIdx: 215007/100000 = 2, (215007/1000)%100 = 15 and 215007%1000 = 7, giving "2 15
	 * 7".
	 */
	private static String getIdxStr(Long idx)
	{
		long l = idx.longValue();
		long s = l/100000;
		long f = (l/1000)%100;
		long ln = l%1000;
		return ""+s+" "+f+" "+ln;
	}

	/**
	 * Parses the next line into a PPredArgu, or returns null once the file is used up or a read
	 * fails. When PARTICLE_ARGU is on, a two-token "rel" argument is first split into a "rel"
	 * field and an "ARGP" field.
	 */
	private PPredArgu nextPredArgu()
	{
		try
		{
			String line = in.readLine();
			// split returns more than one piece when "mimic pred" occurs with text after it; such
			// lines are skipped, and more than one may be skipped in a row.
			if (PModel.IGNORE_NONVERBAL) {
				// dont add mimic as a predicate
				 while (line!=null && line.split("mimic pred").length>1)
					line = in.readLine();
			}		
			if(line!=null)
			{
				String [] field = line.split(" ");
				// Split a noun+particle "rel" argument into a "rel" and an "ARGP" argument
				if(PModel.PARTICLE_ARGU) {
					// step 1 : find index with "rel"
					// step 2 : replace it by the rel and the particle entries
					String verbloc = field[2];
					int removeidx  = -1;
					// Finds the first argument field ending in "rel" that can be split. Fields
					// with '*' or with more than two comma pieces are passed over, as are
					// single-piece fields whose two '_' parts are equal.
					for (int idxfield=basefields; idxfield<field.length; idxfield++) {
						 if (field[idxfield].endsWith("rel")) {
							 // for now ignore coreference
							 if (field[idxfield].split("\\*").length>1) {
								 PDebug.println("rel+part with coref: "+line,10);
							 }
							 else {
								 // With one comma piece the location is expected to hold two '_'
								 // parts, for example "5_6-rel"; with two pieces, for example
								 // "5_0,6_0-rel", each piece becomes its own argument.
								 int comas =  field[idxfield].split("\\,").length;
								 // rel*rel,ARGP
								 if (comas>2) {		
									 PDebug.println("rel+part with coref: "+line,10);
									 continue; // ignore this proposition
								 } else if (comas==1) {								
									  String [] desc  = field[idxfield].split("\\-")[0].split("_");
									  // cover the case like as_as-rel
									  if (desc[0].equals(desc[1])) continue;
								 }							
								 removeidx = idxfield;
								 break;
							 }
						 }
					}
					// The array grows by one: fields before removeidx keep their place, fields
					// after it move up one slot, and the two new fields fill removeidx and
					// removeidx+1.
					if (removeidx!=-1) {
						String [] tmpfield = field;
						field = new String[tmpfield.length+1];
						
						for (int idxfield=0; idxfield<tmpfield.length; idxfield++) {
							if (idxfield<removeidx) {
								field[idxfield] = tmpfield[idxfield]; 
							}	
							 else if (idxfield>removeidx) {
								 field[idxfield+1] = tmpfield[idxfield];
							 } else {
								 // claim particle
								 int coref =  tmpfield[idxfield].split("\\,").length;
								 // TODO Might not capture multiword particles
								 if (coref==1) {
									// check which one is verb
									String [] spl = tmpfield[idxfield].split("\\-")[0].split("_");
									// The token equal to the verb location keeps the rel label.
									// For "5_6-rel" with verb location "5" this yields "5_5-rel"
									// followed by "6_6-ARGP"; with verb location "6" it yields
									// "5_5-ARGP" and "6_6-rel".
									if (verbloc.equals(spl[0])) {										
										field[idxfield] = spl[0]+"_"+spl[0]+"-rel";
										field[idxfield+1] = spl[1]+"_"+spl[1]+"-ARGP";
									} else {										
										field[idxfield] = spl[0]+"_"+spl[0]+"-ARGP";
										field[idxfield+1] = spl[1]+"_"+spl[1]+"-rel";
									}
								} else {
									// Here the verb is found by the part before '_' of the first
									// comma piece. "5_0,6_0-rel" with verb location "5" becomes
									// "5_0-rel" and "6_0-ARGP".
									String[] spl = tmpfield[idxfield].split("\\-")[0].split("\\,");
									// verb is ahead
									if (verbloc.equals(spl[0].split("\\_")[0])) {
										field[idxfield] = spl[0]+"-rel";
										field[idxfield+1] = spl[1]+"-ARGP";
									}
									// verb is next
									else {										
										field[idxfield] = spl[0]+"-ARGP";
										field[idxfield+1] = spl[1]+"-rel";
									}
								}
							 }
						}
					}
				}
				
				// The argument count comes from the possibly widened field array, so the particle
				// split adds one argument slot.
				PPredArgu argu = new PPredArgu(field.length-basefields);

				argu.filepath = field[0];
				// A path such as "x_0215.mrg" splits into "x", "0215" and "mrg"; the first two
				// digits give section 2 and the next two give file 15.
				String [] path_less = field[0].split("[\\_\\.]",3);
				argu.sectionID = Integer.parseInt(path_less[1].substring(0,2));
				argu.fileinsecID = Integer.parseInt(path_less[1].substring(2,4));
				
				argu.seninfileID = Integer.parseInt(field[1]);
				argu.verbloc = Integer.parseInt(field[2]);
				
				argu.author = field[3];
				// field[4] must contain a '.'; the text before it is the lemma and the rest is
				// kept in rlset.
				String [] verb_former = field[4].split("\\.",2);
				argu.lemma = verb_former[0];
				argu.rlset = verb_former[1];
				argu.inflec = field[5];
				
				int argidx = 0;
				for(int i=basefields;i<field.length;i++)
				{
					// Any text after the first '$' is dropped, and the rest splits into location,
					// label and an optional feature; "3:1-ARG1-x" gives "3:1", "ARG1" and "x".
					String [] field_sp = field[i].split("\\$",2)[0].split("\\-",3);
					// When several arguments are labelled rel, predindex keeps the last one.
					if(field_sp[1].equals("rel"))
						argu.predindex = argidx;
					// wrong annotation. not a predicate
					if(field_sp[1].equals("TBERR"))
						argu.ignore = 1;
					argu.arrloc[argidx] = field_sp[0];
					argu.arrlbl[argidx] = field_sp[1];

					if (field_sp.length == 3)
						argu.arrfea[argidx] = field_sp[2];
					else
						argu.arrfea[argidx] = null;

					argidx++;
				}
				return argu;
			}
			// Reached only at the end of the file; the reader is closed, so loading cannot
			// continue afterwards.
			in.close();
		}
		catch(IOException e)
		{
			// A read error is printed and null is returned, which stops loadPropData as if the
			// file had ended.
			System.out.println("IO Exception: "+e.toString());
		}
		return null;
	}

	/**
	 * Builds a fresh span table for one sentence and replaces any earlier table for it, so realign
	 * and spanOC2Tree work on new objects. Nothing happens when the sentence has no propositions.
	 * The tree picked by choice and the treeid vector are not used.
	 */
	public void setPropInfo(String pathstr,Vector<PTreelet> treelist,Vector<String> treeid,int choice)
	{
		PTreelet tree = treelist.get(choice);
		Long idx = getIdx(pathstr);
		Vector<PPredArgu> ppa = propmap.get(idx);
		if(ppa!=null)
		{
			Hashtable<PSpan,PArgument> table = new Hashtable<PSpan,PArgument>();
			argumap.put(idx, table);
			for(int idx_ppa=0;idx_ppa<ppa.size();idx_ppa++)
			{
				PPredArgu ppd = ppa.get(idx_ppa);
				for(int i=0;i<ppd.propnum;i++)
				{
					// '*' separates coreferent pieces of one argument; each piece gets its own
					// slot in ubargu[i].
					String [] bounds = ppd.arrloc[i].split("\\*");
					ppd.ubargu[i] = new PArgument[bounds.length];
					for(int j=0;j<bounds.length;j++)
					{
						PSpan span = new PSpan(bounds[j]);
						// Pieces whose PSpan keys are equal in the table reuse one PArgument, so
						// an argument shared by two propositions is the same object in both.
						PArgument argu = table.get(span);
						if(argu==null)
						{
							argu = new PArgument(span);
							table.put(span, argu);
						}
						ppd.ubargu[i][j] = argu;
					}
				}
			}
		}
	}

	// set tree range for spans on treelist[index]
	public void spanOC2Tree(String pathstr,Vector<PTreelet> treelist,int index)
	{
		// Maps every span of the sentence onto the first treelet in treelist whose token range
		// bitmap covers it. A span covered by no treelet keeps its previous tree link and only has
		// its type set.
		Long idx = getIdx(pathstr);
		Hashtable<PSpan,PArgument> table = argumap.get(idx);
		if(table==null)return;
		PDebug.println("set Prop "+pathstr);
		Hashtable<PTreeID,boolean []> treerange = new Hashtable<PTreeID,boolean []>();
		for(int i=0;i<treelist.size();i++)
		{
			// Each treelet records its range into the shared treerange table, keyed by PTreeID,
			// which the bitmap test and getMinUpbound read below.
			treelist.get(i).genTreeRange(treerange,index);
		}
		Enumeration<PSpan> enu = table.keys();
		while(enu.hasMoreElements())
		{
			PSpan span = enu.nextElement();
			PArgument argu = table.get(span);
			//TODO Check if type is required
			span.type = 50;
			for(int i=0;i<treelist.size();i++)
			{	
				PTreelet tree = treelist.get(i);
				// Check if span within the range of the treelet
				if(span.withinBitmap(treerange.get(new PTreeID(tree))))
				{					
					span.setSpanWithTree(tree.getMinUpbound(span,treerange),treerange);
					PDebug.println("span "+span);
					break;
				}
			}
		}
	}

	// set tree range for spans on a single tree
	public void spanOC2Tree(String pathstr,PTreelet tree,int index)
	{
		// Same as the list version, but for a single treelet: every span is mapped without a range
		// test and without setting its type.
		Long idx = getIdx(pathstr);
		Hashtable<PSpan,PArgument> table = argumap.get(idx);
		if(table==null)return;
		Hashtable<PTreeID,boolean []> treerange = new Hashtable<PTreeID,boolean []>();
		tree.genTreeRange(treerange,index);
		Enumeration<PSpan> enu = table.keys();
		while(enu.hasMoreElements())
		{
			PSpan span = enu.nextElement();
			PArgument argu = table.get(span);
			span.setSpanWithTree(tree.getMinUpbound(span,treerange),treerange);
			PDebug.println("span "+span);
		}
	}
	
	
	/**
	 * Applies a token realignment to the sentence's spans: a null entry in span_idx marks a
	 * deleted position. Spans left empty are dropped from the table and from every ubargu array,
	 * and arguments that end up with equal spans are merged into one object.
	 */
	public void realign(String pathstr,Vector<Integer> span_idx,PTreelet tree)
	{
		Long idx = getIdx(pathstr);

		Vector<PPredArgu> ppa = propmap.get(idx);
		Hashtable<PSpan,PArgument> table = argumap.get(idx);
		if(ppa==null||table==null)
			return;
		boolean realignornot = false;
		// deletepick[i] is true exactly where span_idx holds null; it is passed to every
		// argument's updateSpan.
		boolean [] deletepick = new boolean[span_idx.size()];
		for(int i=0;i<span_idx.size();i++)
		{
			Integer align = span_idx.get(i);
			if(align==null)
			{
				deletepick[i] = true;
			}
			else
			{
				realignornot = true;
			}
		}
		// When every entry is null or the vector is empty, nothing is realigned and the old table
		// and arrays stay as they are.
		if(!realignornot)return;
		Hashtable<PSpan,PArgument> newtable = new Hashtable<PSpan,PArgument>();
		Enumeration<PSpan> enu = table.keys();
		for(;enu.hasMoreElements();)
		{
			PSpan sp = enu.nextElement();
			PArgument ar = table.get(sp);
			ar.updateSpan(deletepick);
			if(ar.span!=null)
				{
				// Two arguments can collapse onto the same span after deletion. The first one kept
				// in newtable survives, and every ubargu slot pointing to the later one is
				// redirected to it, so no proposition keeps a PArgument missing from the table.
				PArgument tmpar = newtable.get(ar.span);
				if(tmpar==null)
				{
					newtable.put(ar.span,ar);
				}
				else
				{
					//Merge
					for(int i=0;i<ppa.size();i++)
					{
						PPredArgu ppd = ppa.get(i);
						for(int j=0;j<ppd.propnum;j++)
						{
							PArgument [] ubs = ppd.ubargu[j];
							for(int k=0;k<ubs.length;k++)
								if(ubs[k]==ar)
								{
									ubs[k] = tmpar;
								}
						}
					}
				}
				}
		}
		// Arguments whose span became null are not carried into the new table.
		argumap.put(idx,newtable);
		for(int i=0;i<ppa.size();i++)
		{
			PPredArgu ppd = ppa.get(i);
			for(int j=0;j<ppd.propnum;j++)
			{
				PArgument [] ubs = ppd.ubargu[j];
				// Slots whose argument lost its span are removed; for example [A(null), B] becomes
				// [B]. An argument can end up with zero pieces, which later code checks with
				// length>0.
				int nullcount = 0;
				for(int k=0;k<ubs.length;k++)
					{
					if(ubs[k].span==null)nullcount++;
					}
				if(nullcount>0)
				{
					PArgument [] newubs = new PArgument[ubs.length-nullcount];
					int new_idx = 0;
					for(int k=0;k<ubs.length;k++)
					{
						PArgument tmparg = ubs[k];
						if(tmparg.span!=null)
							newubs[new_idx++] = tmparg;
					}
					ppd.ubargu[j] = newubs;
				}
			}
		}
	}
	
	
	
	/**
	 * Prints every sentence that has a span table with its propositions, labels and spans. count
	 * totals the argument pieces over all propositions, so a shared piece is counted once per use;
	 * spancount totals the distinct spans per sentence.
	 */
	public void displayProp()
	{
		int count = 0;
		int spancount = 0;
		for(Enumeration<Long> idx = argumap.keys();idx.hasMoreElements();)
		{
			Long key = idx.nextElement();
			Vector<PPredArgu> ppa = propmap.get(key);
			Hashtable<PSpan,PArgument> table = argumap.get(key);
			if(table==null) continue;
			System.out.println(getIdxStr(key));
			for(int i=0;i<ppa.size();i++)
			{
				PPredArgu ppd = ppa.get(i);
				System.out.println(ppd.lemma);
				for(int j=0;j<ppd.propnum;j++)
				{
					System.out.println(" "+ppd.arrlbl[j]);
					for(int k=0;k<ppd.ubargu[j].length;k++)
					{
						System.out.print("  "+ppd.ubargu[j][k].span);
						count++;
					}
					System.out.println("");
					
				}
			}
			System.out.println("");
			spancount+=table.size();
		}
		System.out.println("Coref Argu Num : "+count);
		System.out.println("Unbounded Argu Num : "+spancount);
	}

	/**
	 * Clears the main and minus treelet links of every span of the sentence, so a later
	 * spanOC2Tree starts from spans with no tree attached.
	 */
	public void cleanTree(String pathstr)
	{
		Long idx = getIdx(pathstr);
		Hashtable<PSpan,PArgument> table = argumap.get(idx);
		if(table==null)return;
		Enumeration<PSpan> enu = table.keys();
		for(;enu.hasMoreElements();)
		{
			PSpan span = enu.nextElement();
			span.main = null;
			span.minus = null;
		}
	}

	/**
	 * Fills predargu and predcore with guessed arguments for each gold predicate, then adds
	 * arguments borrowed from parent predicates.
	 */
	public void detectProp(String pathline,Vector<PTreelet> treelets,int index,Hashtable<PTreeID,Vector<PTreelet>> predargu,Hashtable<PTreeID,Vector<PTreelet>> predcore)
	{
		// Predicates are taken from gold for now.
		Vector<PSpan> predspan = detectPredFromGold(pathline,treelets);
		for(int i=0;i<predspan.size();i++)
		{
			PSpan span = predspan.get(i);
			// Entries are keyed by a PTreeID built from the predicate's first token.
			// detectSharedArgu and analyzeProp look them up with a PTreeID built from the treelet,
			// so they find these entries only when both IDs are equal.
			PTreeID intoken = new PTreeID(span.idxOpen[0],span.idxOpen[0],false);
			Vector<PTreelet> args = new Vector<PTreelet>();
			Vector<PTreelet> core = new Vector<PTreelet>();
			detectLocalArgu(treelets,index,span,args,core);
			predargu.put(intoken, args);
			predcore.put(intoken,core);
		}
		// Borrowed arguments are collected apart and appended only after every predicate is done,
		// so one predicate's borrowed arguments never feed another's selection in this pass.
		Hashtable<PTreeID,Vector<PTreelet>> mappingresult = new Hashtable<PTreeID,Vector<PTreelet>>();
		for(int i=0;i<predspan.size();i++)
		{
			PSpan span = predspan.get(i);
			detectSharedArgu(treelets,index,span,predargu,predcore,mappingresult);
		}
		Enumeration<PTreeID> enu = mappingresult.keys();
		for(;enu.hasMoreElements();)
		{
			PTreeID intoken = enu.nextElement();
			Vector<PTreelet> mappingleaf = mappingresult.get(intoken);
			Vector<PTreelet> currentall = predargu.get(intoken);
			for(int i=0;i<mappingleaf.size();i++)
				currentall.add(mappingleaf.get(i));
		}
	}

	/**
	 * Needs setPropInfo to have run for this sentence and a proposition entry for the key; gives
	 * at most one span per proposition.
	 */
	public Vector<PSpan> detectPredFromGold(String pathline,Vector<PTreelet> treelets)
	{
	    Vector<PSpan> vps = new Vector<PSpan>();
	    PSpan span = null;
		Long idx = getIdx(pathline);
		Vector<PPredArgu> ppa = propmap.get(idx);
		for(int i=0;i<ppa.size();i++)
		{
			PPredArgu ppd = ppa.get(i);
			for(int j=0;j<ppd.propnum;j++)
			{
				// Assume only 1 span exists for rel
				if(ppd.arrlbl[j].equals("rel") && ppd.ubargu[j].length>0)
				{
					// Only the first piece of the first "rel" argument with a span left is
					// taken, so setPropInfo must already have filled ubargu. A rel that realign
					// deleted gives no predicate.
					span = ppd.ubargu[j][0].span;
					vps.add(span);
					break;
				}				
			}
		}		
		return vps; 
	}
	// TODO To be implemented
	public Vector<PSpan> detectPred(Vector<PTreelet> treelets,int index)
	{
		Vector<PSpan> vps = new Vector<PSpan>();
		return vps;
	}	
	
	/**
	 * Depth-first search from tree for the single-spine treelet whose token is index. On success,
	 * ancestors holds the path from tree down to that treelet, with the treelet last; on failure,
	 * everything this call added has been removed again.
	 */
	private boolean getAncestor(PTreelet tree,int index,LinkedList<PTreelet> ancestors)
	{
		ancestors.addLast(tree);
		// Multi-spine treelets never match directly; they are only passed through on the way to
		// their children.
		if(!tree.singmult)
		{
			if(tree.singleSpine.tokenID==index)
				return true;
		}
		boolean isdescent = false;
		Vector<PTreelet> children = tree.getChildren();
		for(int i=0;i<children.size();i++)
		{
			PTreelet child = children.get(i);
			isdescent = getAncestor(child,index,ancestors);
			if(isdescent)break;
		}
		// Popping on failure keeps only the branch that leads to the token, so siblings searched
		// earlier leave no trace.
		if(!isdescent)
		     ancestors.removeLast();

		return isdescent;
	}
	
	/**
	 * Scans from the last candidate back to the first and returns the latest single-spine treelet
	 * whose first node label starts with PRP or N. For labels [NN, RB] it returns the first. With
	 * no such treelet, the last candidate is returned.
	 */
	private PTreelet selectSbjFromSbj(Vector<PTreelet> subjects)
	{		
		if(subjects==null||subjects.size()==0)
			return null;
		PTreelet fallback = subjects.lastElement();
		PTreeID subjmc = new PTreeID(fallback);
		for(int istri=subjects.size()-1;istri>=0;istri--)
		{
			PTreelet subject = subjects.get(istri);
			if(subject.singmult)continue;
			String sublabel = subject.singleSpine.nodes.firstElement().label.reallbl;						
			if(sublabel.startsWith("PRP") || sublabel.startsWith("N"))
			{
				return subject;
			}
		}
		return fallback;
	}
	
	/**
	 * Skips the first objects.size() entries of subjects and returns the first later single-spine
	 * treelet labelled PRP* or N*, or null. For example, with 3 arguments and 1 core argument it
	 * looks only at positions 1 and 2.
	 */
	private PTreelet selectSbjFromObj(Vector<PTreelet> subjects,Vector<PTreelet> objects)
	{	
		if(subjects==null||subjects.size()==0)
			return null;
		// Requires more arguments than core arguments; otherwise nothing is left after the skipped
		// prefix.
		if(!(subjects.size()>objects.size()))
			return null;
		PTreelet choice = null;
		int start = objects.size();
		for(int istri=start;istri<subjects.size();istri++)
		{
			PTreelet subject = subjects.get(istri);
			if(subject.singmult)continue;
			String sublabel = subject.singleSpine.nodes.firstElement().label.reallbl;
			if(sublabel.startsWith("PRP") || sublabel.startsWith("N"))
			{
				choice = subject;
				break;
			}
		}
		return choice;
	}
	
	/**
	 * For a predicate whose treelet has no core argument, is a predicate template and has a false
	 * spine type, borrows a subject from the parent treelet. The borrowed treelets go into
	 * sharedargu under the predicate's ID; the list is registered even when it stays empty.
	 */
	public void detectSharedArgu(Vector<PTreelet> treelets,int index,PSpan predspan,Hashtable<PTreeID,Vector<PTreelet>> predargu,Hashtable<PTreeID,Vector<PTreelet>> predcore,Hashtable<PTreeID,Vector<PTreelet>> sharedargu)
	{
		LinkedList<PTreelet> ancestors = new LinkedList<PTreelet>();
		int pred_tokenid = predspan.idxOpen[0];					
		for(int i=0;i<treelets.size();i++)
		{	
			if(getAncestor(treelets.get(i),pred_tokenid,ancestors))break;
		}
		PTreelet predancestor = ancestors.getLast();
		PTreeID intoken = new PTreeID(predancestor);							
		PTreelet [] lineage = ancestors.toArray(new PTreelet[0]);
		Vector<PTreelet> corecpds = predcore.get(intoken);
		Vector<PTreelet> cpds = predargu.get(intoken);
		
		int maxyield = 0;
	
		//Select core arguments from ancestors
		Vector<PTreelet> mappingleaf = new Vector<PTreelet>();
		sharedargu.put(intoken, mappingleaf);
		// The predicate treelet must be single spine here, since getAncestor only stops at
		// single-spine treelets.
		if(corecpds.size()==0 && predancestor.singleSpine.template.norm.ispred &&!predancestor.singleSpine.type)
		{	
		// Select an argument from the first ancestor 
		int missed = 0;
		// lineage[length-1] is the predicate itself, so the search starts at its parent; with a
		// one-element lineage the loop does not run.
		int h_idx = lineage.length-2;							
		for(;h_idx>=0;h_idx--)
		{
			PTreelet hig_t = lineage[h_idx];
			maxyield++;
			// maxyield limits the search to the immediate parent, lineage[length-2].
			if(maxyield>1)break;
			boolean hig_succ = false;
			// select argument from core arguments
			if(!hig_t.singmult)
			{
				PTreeID higid = new PTreeID(hig_t);
				Vector<PTreelet> higcore = predcore.get(higid);
				
				Vector<PTreelet> higcpds = predargu.get(higid);
				if(higcpds!=null)
				{
					// A single-spine parent can give up to two treelets: one picked from its core
					// arguments and one from its arguments beyond the core count. It gives nothing
					// unless detectProp made an entry for the parent as a predicate.
					if(higcore.size()>0)
					{
						// Select from core
						PTreelet borrowed = selectSbjFromSbj(higcore);
						mappingleaf.add(borrowed);
						hig_succ = true;
					}
					if(higcpds.size()>0)
					{
						// Select an argument as subject
						PTreelet borrowed= selectSbjFromObj(higcpds, higcore);
						if(borrowed!=null)
							{
							mappingleaf.add(borrowed);
							hig_succ = true;
							}
					}
				}
				else
				{
					missed++;
				}
			}
			else 
			{
				// Select an argument from conjunction
				PTreelet subordinate = hig_t.multiSpine.firstElement();
				PTreeID higid = new PTreeID(subordinate);
				Vector<PTreelet> higcore = predcore.get(higid);
				if(higcore!=null && higcore.size()>0)
				{
					PTreelet borrowed = selectSbjFromSbj(higcore);
					mappingleaf.add(borrowed);
					hig_succ = true;
				}
			}
			// Take a decision to proceed further or to stop 
			if(hig_succ || missed>1)
				break;
		}
		}		
	}
	
	/**
	 * Collects local arguments for one predicate. Children of the predicate's treelet go into
	 * cpds, and those before the predicate that are not adjunct or punctuation also go into
	 * corecpds. The parent treelet may then be added by rule 6.
	 */
	public void detectLocalArgu(Vector<PTreelet> treelets,int index,PSpan predspan,Vector<PTreelet> cpds,Vector<PTreelet> corecpds)
	{
		LinkedList<PTreelet> ancestors = new LinkedList<PTreelet>();
		int pred_tokenid = predspan.idxOpen[0];
		// The loop stops at the first root treelet that holds the token; the empty body is
		// intended.
		for(int i=0;i<treelets.size() && !getAncestor(treelets.get(i),pred_tokenid,ancestors);i++)
			;
		// ancestors are listed from the root down to the predicate
		System.out.println(" "+pred_tokenid+" "+ancestors.size());
		PTreelet mainancestor = ancestors.getLast();
		
		PTreeID intoken = new PTreeID(mainancestor);
		PTreelet [] lineage = ancestors.toArray(new PTreelet[0]);		
		// Get pointer to predecessor
		
		PTreelet predecessor = null;
		if(lineage.length>1) predecessor = lineage[lineage.length-2];

		// Flags gathered over the children: inf_v means a TO leaf was seen, exist means an IN leaf
		// "that" was seen, aif_v means a child after the predicate has been reached, coref means
		// an argument was kept after the predicate, and added means some argument was kept.
		boolean inf_v = false;
		boolean coref = false;
		boolean ncoref = false;
		boolean aif_v = false;
		boolean added = false;
		boolean exist = false;
		// Step 1: Collect arguments from descendants
		Vector<PTreelet> children = mainancestor.getChildren();
		if(children.size()>0)
		{
		for(int i=0;i<children.size();i++)
			{
			PTreelet sp = children.get(i);
			PTreeID cur = new PTreeID(sp);
			
			// a child after the predicate
			if(!aif_v && cur.first>intoken.first)
			{
				aif_v = true;
			}
			
			boolean neglect = false;
			
			// check if a terminal
			String currentlabel="VB";
			if(!sp.singmult)
				currentlabel = sp.singleSpine.nodes.firstElement().label.reallbl;
			// Rules 3 to 5 apply only to single-spine leaf children; a child with children of its
			// own is always kept.
			if(!sp.singmult && sp.getChildren().size()==0)
			{
				
				String curl = sp.singleSpine.token;
				if(currentlabel.equals("IN") && curl.equals("that"))
					exist = true;
				else if(currentlabel.equals("TO"))
					inf_v =true;
				
				// rule 3 : filter out nodes with given Terminal lexical items
				if(PWordLib.propign.contains(curl))
					neglect = true;
				// rule 4 : filter out nodes with terminal labels that are typically not arguments
				else if(PLabelLib.realcon.contains(currentlabel) || PLabelLib.punctuation.contains(currentlabel))
					neglect = true;
				// rule 5: a preposition before the predicate with no argument added yet
				else if(currentlabel.equals("IN") && !aif_v && !added)
					neglect = true;
			}
			
			if(!neglect)
				{
				added = true;
				cpds.add(sp);
				// non-adjunct children before the predicate are core arguments
				if(!aif_v && !PLabelLib.adjunctpos.contains(currentlabel) && !PLabelLib.punctuation.contains(currentlabel))
					corecpds.add(sp);
				// Records that an argument was taken after the predicate; rule 6 uses this to skip
				// a noun parent when an infinitive is present.
				if(aif_v)
					coref = true;
				}

			
			}
		
		}		
		// rule 6: take the immediate predecessor
		
		if(predecessor!=null && !predecessor.singmult)
		{
			// When the parent is a predicate, it is added if the predicate's spine type is true.
			// Otherwise it is added only for have/has/had/going that come before the predicate
			// with a TO child present, as in "has to go".
			if(predecessor.singleSpine.template.norm.ispred)
			{
					if(mainancestor.singleSpine.type)
					{
						cpds.add(predecessor);
					}					
					else
					{
						String parentword = predecessor.singleSpine.token;	
						
						if(parentword.equals("have") ||parentword.equals("has") || parentword.equals("had") || parentword.equals("going"))
						{
							if(inf_v && predecessor.singleSpine.tokenID<intoken.first )
							{ 
								cpds.add(predecessor);
							}
						}						
					}
			}
			else if(mainancestor.singleSpine.template.norm.ispred)
				{
				String parentlabel  = predecessor.singleSpine.nodes.firstElement().label.reallbl;
				// A noun parent before a predicate treelet is added unless a "that" child was
				// seen, or unless a TO child was seen together with an argument after the
				// predicate.
				if(parentlabel.startsWith("N") && predecessor.singleSpine.tokenID<intoken.first)
				{
					boolean duplicate=exist;
					if(!duplicate && inf_v)
					{
						duplicate = coref;
					}
					
					if(!duplicate)
						cpds.add(predecessor);					
				}
				}
			else
			{
					
					// When neither the parent nor the predicate treelet is a predicate template,
					// the parent is always added.
					cpds.add(predecessor);
			}
		}
	}

	/**
	 * Scores the guessed arguments of each gold proposition against its gold arguments. A gold
	 * piece whose span matches a guessed span counts as a hit and is removed from the guesses, so
	 * each guess matches at most once. Paths from the root to the rel and argument treelets are
	 * passed to statprop, and leftover guesses are printed as "f#".
	 */
	public void analyzeProp(String pathstr,Vector<PTreelet> treelets,int index,PStatProp statprop)
	{
		Long idx = getIdx(pathstr);
		Vector<PPredArgu> ppa = propmap.get(idx);
		Hashtable<PSpan,PArgument> table = argumap.get(idx);
		if(table==null)return;
		System.out.println(getIdxStr(idx));
		Hashtable<PTreeID,Vector<PTreelet>> predargu_hypo = new Hashtable<PTreeID,Vector<PTreelet>>();
		Hashtable<PTreeID,Vector<PTreelet>> predcore_hypo = new Hashtable<PTreeID,Vector<PTreelet>>();
		// Fresh tables are used for each call, so guesses from other sentences never mix in.
		detectProp(pathstr,treelets,index,predargu_hypo,predcore_hypo);
		for(int i=0;i<ppa.size();i++)
		{
			PPredArgu ppd = ppa.get(i);
			System.out.println(ppd.lemma);
			// Only treelets that carry some argument piece of this proposition get a path in
			// pathof.
			HashSet<PTreelet> aligned = new HashSet<PTreelet>();
			// Get all treelets to verify paths
			for(int j=0;j<ppd.propnum;j++)
			{
				for(int k=0;k<ppd.ubargu[j].length;k++)
				{
					PTreelet cur = ppd.ubargu[j][k].span.main;
					if(cur!=null)
						{
						aligned.add(cur);
						}
				}
			}
			
			// get parent path for all treelets through recursive function.
			Hashtable<PTreelet,Vector<PTreelet>> pathof = new Hashtable<PTreelet,Vector<PTreelet>>();
			// setPars walks each root treelet; every aligned treelet gets the path from its root
			// down to itself, both ends included.
			for(int j=0;j<treelets.size();j++)
			{
				Vector<PTreelet> path = new Vector<PTreelet>();
				setPars(treelets.get(j),path,aligned,pathof);
			}
			
			// get relation
			int relidx = 0;
			PTreelet relarg = null;
			for(int j=0;j<ppd.propnum;j++)
			{
				if(ppd.arrlbl[j].equals("rel"))
				{
					relidx = j;
					// The first rel label decides; its first piece is the predicate treelet, or
					// null when realign removed all its pieces.
					relarg = ppd.ubargu[j].length==0 ? null : ppd.ubargu[j][0].span.main;
					System.out.println(" "+ppd.arrlbl[j]);
					for(int k=0;k<ppd.ubargu[j].length;k++)
					{
						System.out.println("  "+ppd.ubargu[j][k].span);
						System.out.print("  ");
						{Vector<PTreelet> piecepath = ppd.ubargu[j][k].span.main==null ? new Vector<PTreelet>()
							: pathof.get(ppd.ubargu[j][k].span.main);
						for(int l=0;l<piecepath.size();l++)
							{
							System.out.print(" ");
							PTreelet step = piecepath.get(l);
							System.out.print(new PTreeID(step));
							}}
						if(k>0)PDebug.println("MULTI COREF for rel",5);
						System.out.println("");
					}
					break;
				}
			}
			
			// A proposition whose rel was deleted or lies on no one treelet is not scored.
			if(relarg==null) continue;
			Vector<PTreelet> relparent = pathof.get(relarg);

			// get relations that are considered from a predicate and find the best match.

			HashSet<PSpan> hpspan = new HashSet<PSpan>();
			PTreeID id = new PTreeID(relarg);
			Vector<PTreelet> cpds = predargu_hypo.get(id);			
			for(int j=0;j<cpds.size();j++)
			{
				PTreelet child = cpds.get(j);
				// Guessed treelets become spans relative to the predicate's ID, and HashSet drops
				// equal spans, so hypo counts distinct guessed spans.
				PSpan spanx = PSpan.genSpanFromSpine(child, id, index, new StringBuffer());
				hpspan.add(spanx);
			}
			
			statprop.hypo+=hpspan.size();
			for(int j=0;j<ppd.propnum;j++)
			{
			// The rel argument is not scored; the block after this line is an ordinary block that
			// runs for every other argument.
			if(j==relidx)continue;
				{
					System.out.println(" "+ppd.arrlbl[j]);
					
					for(int k=0;k<ppd.ubargu[j].length;k++)
					{
						statprop.allpair++;
						System.out.println("  "+ppd.ubargu[j][k].span);
					PSpan span = ppd.ubargu[j][k].span;
					PTreelet mainx = span.main;
					Vector<PTreelet> argpath = null;
					// disag ends at the last index where the rel path and the argument path hold
					// the same treelet. For [R,A,B] against [R,A,C] it is 1, and it stays -1 when
					// the argument has no treelet or the roots differ.
					int disag = -1;
					if(mainx!=null)
					{
						argpath = pathof.get(mainx);
						for(;disag+1<relparent.size() && disag+1<argpath.size();disag++)
						if(relparent.get(disag+1)!=argpath.get(disag+1))break;
					}
					System.out.print("   ");
					String argtype = "MS";
					String nullkind = "MIS-DIF";
					// Removing the matched span keeps a second gold piece with the same span from
					// scoring another hit.
					if(hpspan.contains(span))
					{
						statprop.hit++;
						System.out.print("h#");
						hpspan.remove(span);
					}
					else
					{
						System.out.print("m#");
					}
					
					// Arguments with no shared path are recorded with type "MS" and null kind
					// "MIS-DIF" instead of a path.
					if(disag==-1)
					{
						System.out.println("#"+argtype+":"+nullkind);
						statprop.regArgType(argtype);
						statprop.regNullPath(nullkind);
					}
					else
					{
						statprop.regPath(relparent, argpath, disag,id,span,index);
					}
					}					
				}
			}
			
			// Guesses left unmatched after all gold arguments are printed with the prefix "f#".
			if(hpspan.size()>0)
			{
				PSpan [] leftspan = hpspan.toArray(new PSpan[0]);
				for(int j=0;j<leftspan.length;j++)
					{
					System.out.println(" f#"+leftspan[j]);
					}
				}
		}
		System.out.println("");
	}

	/**
	 * Records, for each target treelet under child, the list of treelets from the first call's
	 * root down to that target.
	 */
	private void setPars(PTreelet child,Vector<PTreelet> ancestors,HashSet<PTreelet> targets,Hashtable<PTreelet,Vector<PTreelet>> result)
	{
		// Each call works on its own copy, so siblings do not see each other's additions and
		// stored paths are never changed later.
		ancestors = (Vector<PTreelet>) ancestors.clone();
		ancestors.add(child);
		if(targets.contains(child))
		{
			result.put(child,ancestors);
		}
		Vector<PTreelet> cs = child.getChildren();
		for(int i=0;i<cs.size();i++)
			setPars(cs.get(i),ancestors,targets,result);
	}
}
