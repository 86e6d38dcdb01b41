/*
 * Keeps static label data shared by the program. init fills fixed sets of punctuation, conjunction
 * and noun-prefix tags and forms of be. loadLabel reads a label file into IDs held in parallel
 * arrays plus a standard-label map, and loadProj then reads projection counts and maps each label
 * to its small label through those arrays, so it, getType and getMostProj need loadLabel to have
 * run. getMostProj picks a projection label for a label sequence from the two count tables.
 */
package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XLabel {
	public static Hashtable syntag;
	public static Hashtable postag;
	public static Hashtable funtag;
	public static Hashtable nulltag;
	public static Hashtable punctag;	
	
	/**
	 * ID2Str, ID2Type and ID2sID are indexed by the ID that Str2ID gives; ID2sID holds the ID of
	 * the label's small label, or -1 for null-word and small-tag entries.
	 */
	private static Hashtable Str2ID;
	private static String[] ID2Str;
	private static int[] ID2Type;
	private static int[] ID2sID;
	private static Hashtable ptb2std;
	
	public final static int LBL_POSTAG = 0;
	public final static int LBL_SYNTAG = 1;
	public final static int LBL_NULLWD = 2;
	public final static int LBL_FUNTAG = 3;
	public final static int LBL_PUNCWD = 4;
	public final static int LBL_SMLTAG = 5;
	
	public final static int LBL_NOMEAN = -1;
	
	private static Hashtable lgtable;
	private static Hashtable smtable;
	
	public static HashSet coordcon;
	public static HashSet realcon;
	public static HashSet marks;
	public static HashSet npsfx;
	public static HashSet verbbe;
	
	public static void init() {
		
		coordcon = new HashSet();
		coordcon.add("CONJP");
		coordcon.add("CC");
		coordcon.add(",");
		coordcon.add(".");
		coordcon.add(":");
		coordcon.add("``");
		coordcon.add("''");

		// realcon is coordcon without the period and the two quote tokens.
		realcon = new HashSet();
		realcon.add("CONJP");
		realcon.add("CC");
		realcon.add(",");
		realcon.add(":");

		marks = new HashSet();
		marks.add(",");
		marks.add(".");
		marks.add(":");
		marks.add("``");
		marks.add("''");
		marks.add("$");
		marks.add("#");
		marks.add("LRB");
		marks.add("RRB");
		
		npsfx = new HashSet();
		npsfx.add("PDT");
		npsfx.add("DT");
		npsfx.add("JJR");
		npsfx.add("JJS");
		npsfx.add("PRP$");
		
		verbbe = new HashSet();
		verbbe.add("be");
		verbbe.add("am");		
		verbbe.add("are");
		verbbe.add("is");
		verbbe.add("were");
		verbbe.add("was");
		verbbe.add("been");
		verbbe.add("being");
		verbbe.add("'m");
		verbbe.add("'re");
		verbbe.add("'s");		
	}
	
	private static void InitCollect() {
		syntag = new Hashtable();
		postag = new Hashtable();
		funtag = new Hashtable();
		nulltag = new Hashtable();
		punctag = new Hashtable();
		return;
	}

	public static String getStd(String s) {
		return (String) ptb2std.get(s);
	}

	/**
	 * An unknown label makes Str2ID.get return null and the unboxing throws.
	 */
	public static int getType(String s) {
		return ID2Type[((Integer)(Str2ID.get(s))).intValue()];
	}
	
	/**
	 * One line per label as type then label, grouped by kind; order inside a group follows
	 * Hashtable enumeration, which is unspecified.
	 */
	public static String Output() {
		StringBuffer buf = new StringBuffer();
		buf.append(show(postag, LBL_POSTAG));
		buf.append(show(syntag, LBL_SYNTAG));
		buf.append(show(nulltag, LBL_NULLWD));
		buf.append(show(funtag, LBL_FUNTAG));
		buf.append(show(punctag, LBL_PUNCWD));
		return buf.toString();
	}
	
	private static String show(Hashtable tags, int tp) {
		StringBuffer buf  = new StringBuffer();
		Enumeration eh = tags.keys();
		while(eh.hasMoreElements()) {
			String kk = (String)eh.nextElement();
			buf.append(""+tp+" "+kk+"\n");
		}
		return buf.toString();
	}
	
/////////////////////////////////////////////////
	
	public static void loadLabel(String filename) {
		// Each line is type label, with two more tokens, small label and standard label, for types
		// 0 and 1; type 3 and 4 lines are skipped. A small label must appear on an earlier line,
		// or its ID is null and the array copy below throws. Reading stops at the first blank
		// line.
		Str2ID = new Hashtable();
		ptb2std = new Hashtable();
		
		Vector VID2Str = new Vector();
		Vector VID2Type = new Vector();
		Vector VID2sID = new Vector();
		
		
		try{
			BufferedReader loadfile 
				= new BufferedReader(new FileReader(filename));
			
			String item ="";
			item = loadfile.readLine();
			
			while (item != null  && !(item.trim().equals(""))) {
				StringTokenizer st1 = new StringTokenizer(item);
				int type = Integer.parseInt(st1.nextToken());
				String label = st1.nextToken();
				switch(type) {
					case(LBL_POSTAG):
						// The new ID is the map size before the put, which matches the vector
						// index only while labels are distinct.
						Integer current = new Integer(Str2ID.size());
						Str2ID.put(label, current);
						VID2Str.add(label);
						VID2Type.add(new Integer(LBL_POSTAG));
						String smllabel = st1.nextToken();
						VID2sID.add(Str2ID.get(smllabel));
						String stdlabel = st1.nextToken();
						ptb2std.put(label, stdlabel);
						break;
					case(LBL_SYNTAG):
						current = new Integer(Str2ID.size());
						Str2ID.put(label, current);
						VID2Str.add(label);
						VID2Type.add(new Integer(LBL_SYNTAG));
						smllabel = st1.nextToken();
						VID2sID.add(Str2ID.get(smllabel));
						stdlabel = st1.nextToken();
						ptb2std.put(label, stdlabel);
						break;
					case(LBL_NULLWD):
						current = new Integer(Str2ID.size());
						Str2ID.put(label, current);
						VID2Str.add(label);
						VID2Type.add(new Integer(LBL_NULLWD));
						VID2sID.add(new Integer(-1));
						break;
					case(LBL_SMLTAG):
						current = new Integer(Str2ID.size());
						Str2ID.put(label, current);
						VID2Str.add(label);
						VID2Type.add(new Integer(LBL_SMLTAG));
						VID2sID.add(new Integer(-1));
						break;
				}
				
				item = loadfile.readLine();
				
			}
			
			// A read error skips this step and leaves the arrays from any earlier load.
			ID2Str = new String[VID2Str.size()];
			ID2Type = new int[VID2Str.size()];
			ID2sID = new int[VID2Str.size()];
			for(int i=0;i<VID2Str.size();i++) {
				ID2Str[i] = (String)VID2Str.get(i);
				ID2Type[i] = ((Integer)VID2Type.get(i)).intValue();
				ID2sID[i] = ((Integer)VID2sID.get(i)).intValue();
			}
			loadfile.close();
			
		}catch(FileNotFoundException e) {
			XDebug.println("Cannot load " + filename, 9);
		}catch(IOException e) {
			XDebug.println("Error in reading "+ filename, 9);
		}
	}
	
	public static void loadProj(String filename) {
		// Each line is sequence label match/total, e.g. X_Y NP 3/4 stores NP with 3 of 4 under X_Y
		// in lgtable. Each part is then replaced by its small label and counts for the same small
		// sequence and label are summed: if X and Z share small label S, lines X NP 3/4 and Z NP
		// 2/2 give S NP 5/6.
		lgtable = new Hashtable();
		smtable = new Hashtable();
		
		String newitem;
		
		try{
			BufferedReader loadfile 
				= new BufferedReader(new FileReader(filename));
			
			String item ="";
			item = loadfile.readLine();
			
			while (item != null  && !(item.trim().equals(""))) {
				StringTokenizer st = new StringTokenizer(item);
				XProjCount pcnt = new XProjCount();
				newitem = st.nextToken();
				pcnt.label = st.nextToken();
				String count = st.nextToken();
				st = new StringTokenizer(count, "/");
				pcnt.match = Integer.parseInt(st.nextToken());
				pcnt.total = Integer.parseInt(st.nextToken());
				lgtable.put(newitem, pcnt);

				// map each label to its small-table label
				String[] strs = newitem.split("_");
				newitem = "";
				for(int i=0;i<strs.length;i++) {
					if(i!=0) newitem = newitem+"_";
					// A part absent from the loaded label file throws here.
					String key = ID2Str[ID2sID[((Integer)Str2ID.get(strs[i])).intValue()]];
					newitem += key;
				}
				Vector cntList = (Vector) smtable.get(newitem);
				if(cntList == null) {
					cntList = new Vector();
					smtable.put(newitem, cntList);
				}
					
				XProjCount cntvar = null;
				for(int i=0;i<cntList.size();i++) {
					XProjCount cnv = (XProjCount) cntList.get(i);
					if(cnv.label.equals(pcnt.label)) {
						cntvar = cnv;
						break;
					}
				}
					
				if(cntvar==null) {
					cntvar = new XProjCount();
					cntvar.label = pcnt.label;
					cntvar.match = 0;
					cntvar.total = 0;
					cntList.add(cntvar);
				}	
				cntvar.match += pcnt.match;
				cntvar.total += pcnt.total;
					
				item = loadfile.readLine();				
			}
		
			// keep only the entry with the most matches per key
			for(Enumeration e = smtable.keys(); e.hasMoreElements();) {
				newitem = (String) e.nextElement();
				Vector cntList = (Vector) smtable.get(newitem);
				int maxx = -1;
				XProjCount kk = null;
				for(int i=0;i<cntList.size();i++) {
					XProjCount cnv = (XProjCount) cntList.get(i);
					// The strict comparison keeps the earliest entry on a tie; the put below
					// replaces each Vector by that single XProjCount, which is what getMostProj
					// reads.
					if( cnv.match > maxx) {
						maxx = cnv.match;
						kk = cnv;
					}
				}
				if(kk==null) {
					XDebug.println("Error in Small Table", 9);
				}
				smtable.put(newitem,kk);
			}

			loadfile.close();
		}catch(FileNotFoundException e) {
			XDebug.println("Cannot load " + filename, 9);
		}catch(IOException e) {
			XDebug.println("Error in reading "+ filename, 9);
		}
	}	


	public static String getMostProj(Vector glst) {
		// Joins the labels with '_' into a full key and a small-label key. The full-key count wins
		// with at least 10 matches and a ratio of at least 0.8, e.g. 12/15, or with at least 3
		// matches and none missed, e.g. 3/3; so 9/12 or 2/2 fall back to the small-key label, and
		// NP is returned when neither applies.
		String rslt = null;
		String s1 = "";
		String s2 = "";
		for(int i=0;i<glst.size();i++) {
			if(i!=0) {
				s1+="_";
				s2+="_";
			}
			
			String one = (String) glst.get(i);
			s1+=one;
			String key = ID2Str[ID2sID[((Integer)Str2ID.get(one)).intValue()]];
			s2+=key;
		}
		XProjCount pcnt1 = (XProjCount)lgtable.get(s1);
		XProjCount pcnt2 = (XProjCount)smtable.get(s2);
		if(pcnt1 != null) {
			if(pcnt1.match >= 10 && ( (1.0*pcnt1.match /pcnt1.total) >= 0.8) ) {
				rslt = pcnt1.label;
			} else if( pcnt1.match >= 3 && pcnt1.match == pcnt1.total ) { 
				rslt = pcnt1.label;
			}
		}
		
		if(rslt==null && pcnt2!=null) {
			rslt = pcnt2.label;
		}
		if(rslt == null) rslt = "NP"; 

		return rslt;
	}
}
