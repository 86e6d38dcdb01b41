/*
 * Parses one tree-family description of the form left|head|right-items into main labels and
 * one-digit sub labels, then scores a space-separated definition string against it in
 * computeDistance. computeDistance rebuilds the shared trans field, checks the single '^' head
 * token, and passes every other token to argmatch, which claims the left slot or a right slot
 * through singlematch. Unmatched tokens add to extra and unclaimed slots add to missing, so
 * argmatch and singlematch only make sense during a computeDistance call.
 */
package edu.upenn.cis.xtagbank;

public class XFamMeta {
	String famname;
	String leftmain;
	String leftsub;
	String head;
	String[] rightmain;
	String[] rightsub;
	
	public static final int MODIFY = 9;
	public static final int PARTICLE = 8;
	public static final int MAXARGU = 5;
	private XTransform trans;
	
	/**
	 * The string needs at least two '|' or fields[2] throws; for the sample below leftmain is
	 * NXrcSr with leftsub 0, head is V, and each right item splits the same way, e.g. DXrcDg with
	 * sub 1.
	 */
	public XFamMeta(String procstr) {
		String[] fields = procstr.trim().split("\\|", 3);
		//e.g. NXrcSr0|V|DXrcDg1 NXlcNG0 NXlcNDo1
		leftmain = getMain(fields[0].trim());
		leftsub = getSub(fields[0].trim());
		head = fields[1].trim();

		String feed = fields[2].trim();
		String[] rightitems = feed.split(" ");
		// An empty right side splits to one empty string, which getMain would index at -1, so it
		// becomes zero items.
		if(feed.equals("")) rightitems=new String[0];
		rightmain = new String[rightitems.length];
		rightsub = new String[rightitems.length];
		
		for(int i=0; i<rightitems.length; i++) {
			rightmain[i] = getMain(rightitems[i]);
			rightsub[i] = getSub(rightitems[i]);
			//note that, if rightitems[i] has no suffix
			//the rightsub[i] is ""
		}
	}
	
	public XTransform computeDistance(String defstr) {
		String[] defitems;
		int loname, hiname;
		String cuttoken;
		int cutpos, argid;
		
		trans = new XTransform(famname, rightmain.length);
		
		// Equal first and last positions mean exactly one '^'; -1 means none.
		loname = defstr.indexOf('^');
		hiname = defstr.lastIndexOf('^');

		//if the Definition ( in defstr ) is not normal (i.e. no or multi head)
		//ignore the read one
		if(loname==-1 || loname!=hiname) {
			XDebug.println("Multi or No Head : " + XModel.treeinfo.get(XModel.treeinfo.size()-1), 10);
			trans.norelation = true;
			return trans;
		}
		
		
		defitems = defstr.trim().split(" ");
		for(int i=0; i<defitems.length; i++) {
			cuttoken = defitems[i];
			if(cuttoken.endsWith("^")) {
				// The label stops before the trailing '^', or at the first '(' or '#' if there is one.
				// For example "VBZ^" gives "VBZ" and "VBD#^" (a split rel) gives "VBD".
				cutpos = cuttoken.length()-1;
				if(cuttoken.indexOf('(')!=-1) {
					cutpos = cuttoken.indexOf('(');
				}
				if(cuttoken.indexOf('#')!=-1 && cuttoken.indexOf('#')<cutpos) cutpos = cuttoken.indexOf('#');
				
				String headlabel = getXTAGLabel(cuttoken.substring(0,cutpos));
				
				// Only the first character of head is tested, and for B the raw token rather than
				// its label must contain "be".
				switch(head.charAt(0)) {
				case 'V':
					if(headlabel.equals("V")) trans.headmatch = true;
					break;
				case 'N':
					if(headlabel.equals("N")) trans.headmatch = true;
					break;
				case 'P':
					if(headlabel.equals("P")) trans.headmatch = true;
					break;
				case 'A':
					if(headlabel.equals("A")) trans.headmatch = true;
					break;
				case 'B':
					if(cuttoken.indexOf("be")!=-1) trans.headmatch = true;
					break;
				default:
					XDebug.println("Unexpected head", 5);
					break;
				}
				
				if(trans.headmatch == false) {
					trans.norelation = true;
					return trans;
				}
			} else {
				// Argument tokens look like NP_1 (id 1), NP_12 (only the first digit is read, id
				// 1) or NP_x (MODIFY); a token without '_' ending in '#' is a particle, but when
				// head is not exactly V it becomes id 1 with the whole token as name.
				String[] strs = cuttoken.split("_");
				String name = "";
				argid = 0;
				if(strs.length<2) {
					if(cuttoken.endsWith("#")) {
						//Particle
						name = cuttoken.substring(0,cuttoken.length()-1);
						argid = PARTICLE;
					} 
					if(!head.equals("V")) {
						name = strs[0];
						argid = 1;
					}
				} else {
					name = strs[0];
					char ch1 = strs[1].charAt(0);
					if('0'<=ch1 && ch1<='9') {
						argid = Integer.parseInt(strs[1].substring(0,1));
					} else {
						
						argid = MODIFY;
					}
					
				}
				
				String topr = name;
				String anti = null;
				int pos;
				// A name such as NP(by) splits into NP and by, dropping the last character as the
				// closing bracket.
				pos = name.indexOf("(");
				if(pos!=-1) {
					topr = name.substring(0,pos);
					anti = name.substring(pos+1, name.length()-1);
				}
				
				if(argmatch(argid, topr, anti)==false) {
					trans.extra++;
				}
			}
		}
		// Missing counts the left slot plus each right slot that no argument claimed.
		if(trans.leftmatch == false) {
			trans.missing++;
		}
		
		for(int i=0;i<trans.rightmatch.length;i++) {
			if(trans.rightmatch[i]==false) {
				trans.missing++;
			}
		}
		
		return trans;
	}
	
	/**
	 * Id 0 matches only the left slot, against NX when annotated by; ids above 2 other than
	 * PARTICLE pass without claiming anything. Ids 1, 2 and PARTICLE first try the left slot whose
	 * sub number equals the id, then scan right slots in order: a slot already claimed by the same
	 * id accepts again, and the first unclaimed slot with a matching label is claimed.
	 */
	private boolean argmatch(int argid, String name, String anti) {
		if(argid == 0) {
			if(anti!=null && anti.equals("by")) {	
				trans.leftmatch = singlematch("NX", name);
				return trans.leftmatch;
			}
			trans.leftmatch = singlematch(leftmain, name);
			return trans.leftmatch;
		}
		
		if(argid>2) {
			if(argid!=PARTICLE) {
				return true;
			}
		}
		
		String p = "" + argid;
		if(singlematch(leftmain, name) && leftsub.equals(p)) {
			trans.leftmatch = true;
			return true;
		}
		
		
		for(int i=0; i<rightmain.length; i++) {
			if(trans.rightmatch[i]) {
				if(trans.rightmatchid[i]==argid) {
					return true;
				}
			} else {
				if(singlematch(rightmain[i], name)) {
					trans.rightmatch[i] = true;
					trans.rightmatchid[i] = argid;
					return true;
				}
			}			
		}
		
		return false;
	}
	
	/**
	 * Maps name to an XTAG label and checks it against the slot label: NX takes N or NP, AX takes
	 * A or AP, SB and SX take S or VP, PL takes PL, AdvP or Adv; S compares the raw name, and any
	 * other slot label fails.
	 */
	private boolean singlematch(String mainlabel, String name) {
		String tmplbl = getXTAGLabel(name);
		if(tmplbl==null) {
			XDebug.println("getXTAGLabel null " + mainlabel + " | " + name, 14);
			return false;
		}
		
		if(mainlabel.equals("NX")) {
			if(tmplbl.equals("N")||tmplbl.equals("NP")) return true;
			else return false;
		}
		
		if(mainlabel.equals("AX")) {
			if(tmplbl.equals("A")||tmplbl.equals("AP")) return true;
			else return false;
		}
		
		if(mainlabel.equals("PP")) {
			if(tmplbl.equals("PP")) return true;
			else return false;
		}
		
		if(mainlabel.equals("SB")) {
			if(tmplbl.equals("S")||tmplbl.equals("VP")) return true;
			else return false;
		}
		
		
		if(mainlabel.equals("S")) {
			if(name.equals("S")) return true;
			else return false;
		}
		
		if(mainlabel.equals("SX")) {
			if(tmplbl.equals("S")||tmplbl.equals("VP")) return true;
			else return false;
		}
		
		if(mainlabel.equals("PL")) {
			if(tmplbl.equals("PL")||tmplbl.equals("AdvP")||tmplbl.equals("Adv")) {
				return true;
			}
			else return false;
		}
		
		return false;
	}
	
	private String getXTAGLabel(String name) {
		return XTAGLabel.getP2X(name);
	}
	
	/**
	 * Drops one trailing digit, so NXrcSr0 gives NXrcSr and NX stays NX; getSub returns that digit
	 * or empty, and an empty item throws.
	 */
	private static String getMain(String item) {
		char ch1;
		ch1 =item.charAt(item.length()-1); 
		if('0'<=ch1 && ch1<='9') {
			return item.substring(0, item.length()-1);
		}
		else {
			return item;
		}
	}
	
	private static String getSub(String item) {
		char ch1;
		ch1 =item.charAt(item.length()-1); 
		if('0'<=ch1 && ch1<='9') {
			return ""+ch1;
		}
		else {
			return "";
		}
	}

}
