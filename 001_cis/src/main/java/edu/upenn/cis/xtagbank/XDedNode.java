/*
 * A parse-tree node implementing TBNode that stores parent, child and sibling links, a label, a
 * surface token for leaves, terminal numbers and heights, and two lists of predicate-argument
 * references. SetProp, called on the root, reads each PredArgu's location strings and attaches
 * XPARef records to the nodes they name. propReltoBot then moves verb references into btmparef,
 * propSurgeUp gathers them upward through internal links, and propTideDown pushes one predicate's
 * reference back down toward its arguments. addChild, insertChild, setChild and remove keep
 * children, childlink and the sibling pointers aligned. Terminal numbers stay -1 until
 * setAllHeight or resetTermNum assigns them.
 */
package edu.upenn.cis.xtagbank;

import edu.upenn.cis.propbank.PredArgu;
import edu.upenn.cis.treebank.TBLabel;
import edu.upenn.cis.treebank.TBNode;
import edu.upenn.cis.treebank.TBNodeAction;
import edu.upenn.cis.treebank.TBNodePredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class XDedNode implements TBNode
{
    /**
     * When set, curprintTree appends "###" to this node's line.
     */
    public boolean debug;

    //For Tree Information
    protected XDedNode parent; //parent == null means top
    /**
     * Holds XDedNode children in order; the add, insert, set and remove methods keep it
     * index-aligned with childlink.
     */
    protected Vector children;
    /**
     * Sibling pointers are set by addChild, insertChild, setChild and remove, not by direct edits
     * to children.
     */
    protected XDedNode rightsibling;
    protected XDedNode leftsibling;

    //Labels, Tags
    protected TBLabel label;
    /**
     * Token text for leaves; the one-argument constructors leave it null for phrase nodes.
     */
    protected String surface;

    //For FineGrainProp information
    protected int termno;
    /**
     * Steps from this node's leftmost terminal up to the node, as set by setAllHeight; -1 until
     * assigned.
     */
    protected int height;
    protected int depth;
    public final static String NONE_STRING = "NONE";

    //For Prop information
    public Vector paref;
    /**
     * One of the XNODE_ constants; curprintTree shows it as a one-letter code in brackets.
     */
    public int nodetype;
    /**
     * Link to the parent; addChild and its variants replace it with a new XLink. Only
     * XLINK_INTERNAL links are followed by propSurgeUp and propTideDown.
     */
    public XLink parentlink;
    /**
     * Parent links of the children, in the same index order as children; fixLink rebuilds it from
     * the children.
     */
    public Vector childlink;
    /**
     * Verb references held at this node: filled by propReltoBot at the verb's own node and widened
     * by propSurgeUp from children.
     */
    public Vector btmparef;
    public boolean coordpnt;
    public boolean multirel;
    /**
     * Index into children of the head child, or -1 for none; remove shifts it when a child is
     * taken out.
     */
    public int headidx;
    public XDedNode termhead;
    public final static int XNODE_NORMAL = 0;
    public final static int XNODE_COORD = 1;
    public final static int XNODE_ANCHOR = 2;
    public final static int XNODE_FOOT = 3;
    public final static int XNODE_SUBSITE = 4;
    public final static int XNODE_ADJROOT=5;

    //For cut point information
    public boolean cutpoint;

    //For propfix
    public boolean haspropunder;
    /**
     * Shown by curprintTree as '*' and '1' respectively.
     */
    public boolean haspropexist;
    public XDvnNode rootdvn;
    public XDvnNode dvnnode;
    public String gornaddress;

    //Identify principle relation
    public void SetProp(PredArgu pastruct){
	// Terminal numbers index the root's terminal list, so this runs from the root; on any other
	// node it only prints a debug line and goes on.
	if(parent != null) XDebug.println("SetProp called on non-top nodes");
	Object[] allterms = getTerminals().toArray();
	int propnum = pastruct.propnum;
	for(int propidx = 0;propidx<propnum;propidx++){
	    // Each location string splits on '*' into coreferent pieces, and each piece splits on ','
	    // into "terminal:uplevel" fragments; for example "3:1,5:0*8:2" gives two pieces, the first
	    // with two fragments.
	    String[] postarr = pastruct.arrloc[propidx].split("\\*");
	    pastruct.asplit[propidx] = new boolean[postarr.length];
	    pastruct.aslope[propidx] = new boolean[postarr.length];
	    pastruct.fragsize[propidx] = new int[postarr.length];
	    for(int corefidx = 0;corefidx<postarr.length;corefidx++){
		String[] claarr = postarr[corefidx].split("\\,");
		boolean contiguous = true;
		int preterm = 0;
		boolean flat = true;
		XDedNode mothernode = null;
		String labstr = new String();
		for(int fragidx=0;fragidx<claarr.length;fragidx++){
		    String thespa = claarr[fragidx];
		    String[] locarr = thespa.split(":");
		    int thetno = Integer.parseInt(locarr[0]);
		    // The number of parent steps to climb from the terminal to reach the annotated node.
		    int uplevel = Integer.parseInt(locarr[1]);
		    XPARef pref = new XPARef();
		    pref.pastruct = pastruct;
		    pref.propidx = propidx;
		    pref.corefidx = corefidx;
		    pref.fragidx = fragidx;
		    // A reference counts as the verb exactly when its fragment starts at the predicate's
		    // verbloc terminal.
		    if(thetno == pastruct.verbloc) pref.isverb = true;
		    else pref.isverb = false;
		    XDedNode curtno = (XDedNode)allterms[thetno];
		    for(int u = 0;u < uplevel;u++) curtno = curtno.parent;
		    // Argument references climb through unary parents to the highest node with the same
		    // words; the verb reference stays on the node the location names.
		    if(!pref.isverb){
			while((curtno.parent != null) &&
			      (curtno.parent.children.size() == 1)){
			    curtno = curtno.parent;
			}
		    }
		    curtno.paref.add(pref);
		    // A later fragment stays contiguous only if it starts where the previous one ended: a
		    // first fragment over terminals 3 and 4 leaves preterm 5, so a fragment starting at 5
		    // keeps contiguous true and one starting at 7 clears it.
		    if(fragidx > 0){
			if(curtno.getTerminalNum() != preterm){
			    contiguous = false;
			    // After a gap mothernode moves to this fragment's parent, so flat is cleared only
			    // when a fragment's parent differs from the current mothernode.
			    mothernode = curtno.parent;
			}
			if(mothernode != curtno.parent) flat = false;
		    }else{
			mothernode = curtno.parent;
		    }
		    // preterm is one past the last terminal of this fragment, which relies on termno being
		    // the first terminal the node covers.
		    preterm = curtno.getTerminalNum()+curtno.getTerminals().size();
		    labstr += curtno.getLabel().getPrimary()+" ";
		}
		// Single-fragment pieces keep both flags false; fragsize records how many fragments the
		// piece had.
		pastruct.asplit[propidx][corefidx] = false;
		pastruct.aslope[propidx][corefidx] = false;
		pastruct.fragsize[propidx][corefidx] = claarr.length;
		// asplit marks a gap between fragments and aslope marks fragments whose parents differ;
		// each of the four combinations is logged at debug level 1.
		if(claarr.length > 1){
		    if(contiguous){
			pastruct.asplit[propidx][corefidx] = false;
			if(flat){
			    XDebug.println("flat: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = false;
			}else{
			    XDebug.println("slope: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = true;
			}
		    }else{
			pastruct.asplit[propidx][corefidx] = true;
			if(flat){
			    XDebug.println("split & flat: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = false;
			}else{
			    XDebug.println("split & slope: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = true;
			}
		    }
		}

	    }
	}
    }
	
    /**
     * Walks the whole subtree, children of every link type included, moving each verb reference
     * from paref to btmparef.
     */
    public void propReltoBot(){
	int i;
	for(i=0;i<paref.size();i++){
	    XPARef thepref = (XPARef)paref.get(i);
	    if(thepref.isverb){
		// Stepping i back keeps the element that slides into slot i from being skipped.
		paref.removeElementAt(i--);
		btmparef.add(thepref);
	    }
	}

	//Go through children
	for(i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    thenode.propReltoBot();
	}
    }

    public void propSurgeUp(){
	// A leaf holding more than one verb reference is marked as both multirel and a coordination
	// point.
	if(children.size() == 0){
	    if(btmparef.size() > 1){
		multirel = true;
		coordpnt = true;
	    }
	    return;
	}

	for(int i=0;i<children.size();i++){
	    XDedNode but = (XDedNode)children.get(i);
	    // Internal children are processed first, so their btmparef lists are complete before this
	    // node reads them.
	    if(but.parentlink.isType(XLink.XLINK_INTERNAL))
		but.propSurgeUp();
	}

	//Bubble up
	if(paref.size() == 0 && children.size() == 1){
	    paref = ((XDedNode)children.get(0)).paref;
	}

	//Object is VP_PRD;
	if(hasTag("PRD")) return;

	// First pass over internal children: notes a PRD child without references, and VP or VB
	// children that already carry verb references.
	boolean hasprd = false;
	boolean hasvb = false;
	boolean hasvp = false;
	for(int i=0;i<children.size();i++){
	    XDedNode but = (XDedNode)children.get(i);
	    if(but.parentlink.isType(XLink.XLINK_INTERNAL)){
		if(but.hasTag("PRD") && but.paref.size() == 0)
		    hasprd = true;
		
		if(but.getLabel().getPrimary().startsWith("VP") &&
		   but.btmparef.size() > 0) hasvp = true;
		else if(but.getLabel().getPrimary().startsWith("VB") &&
			but.btmparef.size() > 0) hasvb = true;
	    }
	}
	// Unless XModel.MIMIC_PRD is set, a PRD child without references stops the gathering here.
	if(hasprd && !XModel.MIMIC_PRD) return;
	
	Vector prnpalist = new Vector();
	int prncommonnum = 0;
	int maincommonnum = 0;
	for(int i=0;i<children.size();i++){
	    XDedNode but = (XDedNode)children.get(i);
	    if(but.parentlink.isType(XLink.XLINK_INTERNAL)){
		String typekey = but.getLabel().getPrimary();
		// S children are skipped when any VP, VB or PRD sibling qualified, and VP children when a
		// VB sibling did, so their references are not gathered at this node.
		if((typekey.startsWith("S") && (hasvp||hasvb||hasprd)) ||
		   (typekey.startsWith("VP") && hasvb))
		    continue;
		// getDom chooses which of the child's two lists to read.
		Vector dom = but.getDom();
		boolean hasref = false;
		for(int j=0;j<dom.size();j++){
		    XPARef pa = (XPARef)dom.get(j);
		    if(pa.isverb){
			// Verb references under PRN or RRC are set aside and used only when no other child
			// contributes.
			if(but.getLabel().getPrimary().equals("PRN")
			   || but.getLabel().getPrimary().equals("RRC")){
			    prnpalist.add(pa);
			    // hasref makes each child count once, so the counters give the number of
			    // contributing children, not the number of references.
			    if(!hasref){
				hasref = true;
				prncommonnum++;
			    }
			}else{
			    addRef(btmparef,pa);
			    if(!hasref){
				hasref = true;
				maincommonnum++;
			    }
			}
		    }
		}
	    }
	}
	if(maincommonnum == 0 && prncommonnum > 0){
	    maincommonnum = prncommonnum;
	    for(int j=0;j<prnpalist.size();j++)
		addRef(btmparef,(XPARef)prnpalist.get(j));
	}

	// For example two VP conjuncts with one verb reference each give maincommonnum 2 and btmparef
	// size 2, so both coordpnt and multirel become true.
	if(maincommonnum > 1) coordpnt = true;
	if(btmparef.size() > 1) multirel = true;
    }

    /**
     * For each PredArgu registered under info.propidx, searches breadth-first over internal links
     * for the first node holding that predicate's verb reference in btmparef, then walks it down,
     * removing the reference from each node it leaves.
     */
    public void propTideDown(XTreeInfo info){
	Vector arguvec = (Vector)XModel.propmap.get(info.propidx);
	if(arguvec == null) return;
	for(int j=0;j<arguvec.size();j++){
	    PredArgu pastruct = (PredArgu)arguvec.get(j);
	    LinkedList sonlist = new LinkedList();
	    sonlist.addFirst(this);
	    while(sonlist.size() > 0){
		XDedNode ittno = (XDedNode)sonlist.removeFirst();
		boolean hasit = false;
		int hidx = 0;
		for(int k=0;k<ittno.btmparef.size();k++){
		    if((((XPARef)ittno.btmparef.get(k)).pastruct == pastruct) &&
		       (((XPARef)ittno.btmparef.get(k)).isverb)){
			hasit = true;
			// When several entries match, the last matching index is kept.
			hidx = k;
		    }
		}
		// No match here: queue the internal children and keep searching level by level.
		if(!hasit){
		    for(int k=0;k<ittno.children.size();k++){
			XDedNode cson = (XDedNode)ittno.children.get(k);
			if(cson.parentlink.isType(XLink.XLINK_INTERNAL)){
			    sonlist.addLast(cson);
			}
		    }
		    continue;
		}
		XDedNode curno = ittno;
		Vector uppervec = new Vector();
		uppervec.add((XPARef)ittno.btmparef.get(hidx));
		boolean nextborn = false;
		while(!nextborn && curno.children.size() > 0){
		    XDedNode btmson = null;
		    int bsonidx = 0;
		    for(int k=0;k<curno.children.size();k++){
			XDedNode cson = (XDedNode)curno.children.get(k);
			// Descent stops at the first node that has a child whose paref stands in an argument
			// relation to the reference, so the reference stays at that node.
			if(XPARef.hasPARelation(uppervec,cson.paref)){
			    nextborn = true;
			    break;
			}
			// btmson is the last child still carrying this predicate's verb reference; the descent
			// continues into it.
			for(int l=0;l<cson.btmparef.size();l++){
			    if((((XPARef)cson.btmparef.get(l)).pastruct == pastruct) &&
			       (((XPARef)cson.btmparef.get(l)).isverb)){
				btmson = cson;
				bsonidx = l;
			    }
			}
		    }
		    if(!nextborn){
			// With MIMIC_PRD set, a PRD node with no carrying child keeps the reference.
			if(XModel.MIMIC_PRD && curno.hasTag("PRD") && (btmson == null)){
			    break;
			}else{
			    // Removes by index, so hidx must point at the matching entry of the current node's
			    // list.
			    curno.btmparef.remove(hidx);
			    if(curno.btmparef.size() <= 1)
				curno.multirel = false;
			    // No child carries the reference: the chain is broken, so a debug line at level 15
			    // is written and the walk stops, leaving the reference already removed from this
			    // node.
			    if(btmson == null){
				XDebug.println("tidedown broken : "+info.toString()+" "+curno.getLabel(),15);
 				break;
			    }
			    curno = btmson;
			    hidx = bsonidx;
			}
		    }
		}
		// Only the first carrying node found by the search is walked down for each predicate.
		break;
	    }
	}
    }

    /**
     * Adds pa only if that exact object is absent; the test is by identity, not equals.
     */
    private void addRef(Vector vec, XPARef pa){
	boolean contains = false;
	for(int i=0;i<vec.size();i++){
	    if(((XPARef)vec.get(i)) == pa){
		contains = true;
		break;
	    }
	}
	if(!contains) vec.add(pa);
    }

    /**
     * Own paref wins if non-empty; PRN and RRC fall back to btmparef when it has entries; nominal
     * nodes, per isNom, return their empty paref; every other node returns btmparef.
     */
    public Vector getDom(){
	if(paref.size() >0) return paref;
	if(getLabel().getPrimary().equals("PRN") ||
	   getLabel().getPrimary().equals("RRC")){
	    if(btmparef.size() >0) return btmparef;
	    else return paref;
	}
	if(isNom()) return paref;
	return btmparef;
    }

    /**
     * Same text as toString, one line per node.
     */
    public String printTree(){
	return curprintTree(0);
    }


    /**
     * Each line has a "|  " indent per level, the link symbol (or "|  " at the root), the label,
     * type code, {termno}, head index with the head terminal's label, flags, non-internal link
     * details, paref entries prefixed "t", btmparef entries prefixed "b", then the token.
     */
    private String curprintTree(int level){
	StringBuffer strbuf = new StringBuffer();
	for(int i=0;i<level;i++) strbuf.append("|  ");
	
	if(parentlink == null) strbuf.append("|  ");
	else strbuf.append(parentlink.getSymbol()+" ");
	strbuf.append(label.toString());

	switch(nodetype){
	case XNODE_COORD: strbuf.append("[C]"); break;
	case XNODE_ANCHOR: strbuf.append("[A]"); break;
	case XNODE_FOOT: strbuf.append("[F]"); break;
	case XNODE_SUBSITE: strbuf.append("[S]"); break;
	case XNODE_ADJROOT: strbuf.append("[J]"); break;
	}	

	//Debugging INFO
	strbuf.append("{"+termno+"}");
	// Shows "(headidx,label)" when a head is set; the label part needs termhead.
	if(headidx != -1){
	    strbuf.append("("+headidx);
	    if(termhead != null) strbuf.append(","+termhead.getLabel());
	    strbuf.append(")");
	}
	// '^' marks this node as its parent's head child.
	if(parent != null){
	    if((parent.headidx != -1) && 
	       (parent.children.get(parent.headidx) == this))
		strbuf.append('^');
	}
	if(cutpoint) strbuf.append('/');
	
	if(multirel) strbuf.append('+');
	if(coordpnt) strbuf.append('@');
	if(haspropunder) strbuf.append('*');
	if(haspropexist) strbuf.append('1');

	// Non-internal links show their Gorn landing address; adjunction-type links also show the slot
	// and sister values.
	if(parentlink != null){
	    if(!parentlink.isInternal()){
		if(parentlink.isType(XLink.XLINK_ADJOIN) ||
		   parentlink.isType(XLink.XLINK_SISADJ))
		    strbuf.append("adj("+parentlink.gornlanding+")|"+parentlink.gornslot+"|"+parentlink.gornsister);
		else strbuf.append("sub("+parentlink.gornlanding+")");
	    }
	}

	//Propinfo
	for(int i=0;i<paref.size();i++)
	    strbuf.append(" t"+paref.get(i).toString());
	for(int i=0;i<btmparef.size();i++)
	    strbuf.append(" b"+btmparef.get(i).toString());

	//Token
	if(surface != null) strbuf.append(" "+surface);
	else if(termhead != null) strbuf.append(" ("+termhead.surface+")");
	if(debug) strbuf.append("###");
	strbuf.append("\n");

	XDedNode child = null;
	for(Iterator itr=children.iterator();itr.hasNext();){
	    child = (XDedNode)itr.next();
	    strbuf.append(child.curprintTree(level+1));
	}
	return strbuf.toString();
    }

    public String printCFRule(){
	// Leaves give no rule, so the recursion writes one "parent>child_child" line per phrase node,
	// in preorder.
	if(children.size() == 0) return "";
	XDedNode child = null;
	StringBuffer strbuf = new StringBuffer();
	strbuf.append(label.getPrimary()+">");
	for(Iterator itr=children.iterator();itr.hasNext();){
	    strbuf.append(((XDedNode)itr.next()).getLabel().getPrimary());
	    if(itr.hasNext()) strbuf.append("_");
	    else strbuf.append("\n");
	}
	for(Iterator itr=children.iterator();itr.hasNext();){
	    child = (XDedNode)itr.next();
	    strbuf.append(child.printCFRule());
	}
	return strbuf.toString();
    }

    public void collectLabel(){
	TBLabel thislabel = getLabel();
	String[] labarr = thislabel.getParts();
	String type = thislabel.getPrimary();

	// Leaves add their primary label to the static postag table; phrase nodes add theirs to
	// syntag.
	if(children.size() == 0){
	    XLabel.postag.put(type,"0");
	    if(thislabel.toString().equals("NONE")){//-NONE-
		// For NONE leaves the text before the first '-' of the surface is recorded; surface must
		// be non-null here.
		StringTokenizer strtok = new StringTokenizer(surface,"-");
		XLabel.nulltag.put(strtok.nextToken(),"0");
	    }else if(!Character.isLetter(type.charAt(0)) ||
		     type.equals("LRB") ||
		     type.equals("RRB")){
		XLabel.punctag.put(surface,"0");
	    }
	}else{
	    XLabel.syntag.put(type,"0");
	}
    	// Label parts after the first that parse as integers are skipped; the rest are recorded as
    	// function tags.
    	for(int i=1;i<labarr.length;i++){
	    int temp = -1;
	    try{
		temp = Integer.parseInt(labarr[i]);
	    }catch(NumberFormatException ex){
	    }
	    if(temp == -1){
		String fun = labarr[i];
		XLabel.funtag.put(fun,"0");
	    }
	}
	for(Iterator itr=children.iterator();itr.hasNext();){
	    XDedNode child = (XDedNode)itr.next();
	    child.collectLabel();
	}
    }

    /**
     * Deep-copies the subtree; a node listed in breaknodes is copied but its children are not.
     * Each copy gets fresh reference lists holding the same XPARef objects, termno and the
     * coordpnt and multirel flags, while headidx and nodetype are reset.
     */
    public XDedNode duplicate(XDedNode[] breaknodes){
	XDedNode temp = new XDedNode(this);
	// The copy keeps the link type, but as a fresh XLink, so link objects are not shared with the
	// source tree. A node with no parent link, such as a root, gives a copy without one.
	temp.parentlink = parentlink == null ? null : new XLink(parentlink.getType());
	for(int i=0;i<breaknodes.length;i++){
	    if(this == breaknodes[i]) return temp;
	}
	for(int i=0;i<children.size();i++){
	    XDedNode but = ((XDedNode)children.get(i)).duplicate(breaknodes);
	    // Children are reattached with their own link type; addChild gives each one another new
	    // XLink and records it in childlink.
	    if(but.parentlink == null)
		temp.addChild(but);
	    else
		temp.addChild(but,but.parentlink.getType());
	    
	}
	return temp;
    }

    /**
     * True when checkme is this node or any ancestor, compared by identity.
     */
    public boolean dominatedBy(XDedNode checkme){
	if(this == checkme) return true;
	else{
	    if(parent == null) return false;
	    else return parent.dominatedBy(checkme);
	}
    }

    /**
     * Returns the first reference in vec whose PredArgu is the same object as pastruct, or null if
     * none.
     */
    public static XPARef searchPA(Vector vec,PredArgu pastruct){
	for(int i=0;i<vec.size();i++){
	    if(((XPARef)vec.get(i)).pastruct == pastruct)
		return (XPARef)vec.get(i);
	}
	return null;
    }

    /**
     * True when both lists have the same size and every predicate in checkme's list appears in
     * this node's list.
     */
    public boolean sameBtm(XDedNode checkme){
	if(btmparef.size() != checkme.btmparef.size()) return false;
	for(int i=0;i<checkme.btmparef.size();i++){
	    XPARef thepa = (XPARef)checkme.btmparef.get(i);
	    XPARef founddpa = searchPA(btmparef,thepa.pastruct);
	    if(founddpa == null) return false;
	}
	return true;
    }

    /**
     * Children are cleaned first, so a child left childless by that pass is then removed here if
     * its label is not a POS tag.
     */
    public void cleanup(){
	for(int i=0;i<children.size();i++)
	    ((XDedNode)children.get(i)).cleanup();
	for(int i=0;i<children.size();i++){
	    XDedNode cn = (XDedNode)children.get(i);
	    if((cn.children.size() == 0) &&
	       (XLabel.getType(cn.getLabel().getPrimary()) != XLabel.LBL_POSTAG)){
		remove(cn);
		i--;
	    }
	}
    }

    /**
     * Bottom-up, rewrites each childlink slot from the child's current parentlink, so the two stay
     * in sync after parentlink fields are replaced directly.
     */
    public void fixLink(){
	for(int i=0;i<children.size();i++){
	    XDedNode cson = (XDedNode)children.get(i);
	    cson.fixLink();
	    childlink.set(i,cson.parentlink);
	}
    }

    /**
     * Position among the parent's children by identity, or -1 at the root.
     */
    public int getNumInPar(){
	if(parent == null) return -1;
	for(int i=0;i<parent.children.size();i++)
	    if(parent.children.get(i) == this) return i;
	return -1;
    }

// implements TBNode
    public TBNode getRoot(){
	// Climbs parent links to the topmost node.
	if(parent == null) return this;
	XDedNode root = parent;
	while(root != null && root.parent != null) root = root.parent;
	return root;
    }

    public int  getTerminalNum(){ return termno; }
    public int  getHeight(){ return height; }
    public TBNode getParent(){ return parent; }
    public TBNode rightSibling(){ return rightsibling; }
    public TBNode leftSibling(){ return leftsibling; }
    public TBNode firstChild(){
	if(children.size() == 0) return null;
	else return (TBNode)children.get(0);
    }

    public void getTerminals(List output){
	// Any childless node counts as a terminal, NONE elements included, and terminals are collected
	// left to right.
	if(children.size() == 0) output.add(this);
	else{
	    for(Iterator itr=children.iterator();itr.hasNext();){
		((TBNode)itr.next()).getTerminals(output);
	    }
	}
    }

    public List getTerminals(){
	List temp = new ArrayList();
	getTerminals(temp);
	return temp;
    }

    public TBLabel getLabel() { return label; }
    public String  getSurface() { return surface; }
    public List    getChildren() { return children; }

    public boolean isPrd(){
	if(hasTag("PRD")) return true;
	String[] parts = getLabel().getParts();
	// A label whose first part starts with S or V counts as predicative even without a PRD tag.
	if((parts.length > 0) && parts[0].startsWith("S")) return true;
	if((parts.length > 0) && parts[0].startsWith("V")) return true;
	return false;
    }

    /**
     * NOM wins over everything; PRD, S-initial and V-initial labels are not nominal; every other
     * label is.
     */
    public boolean isNom(){
	if(hasTag("NOM")) return true;
	if(hasTag("PRD")) return false;
	String[] parts = getLabel().getParts();
	if((parts.length > 0) && parts[0].startsWith("S")) return false;
	if((parts.length > 0) && parts[0].startsWith("V")) return false;
	return true;
    }

    public boolean isTrace(){
	return label.toString().equals("NONE") && surface.startsWith("*");
    }
    
    public boolean isEmpty(){
	XDedNode thenode = this;
	// Follows unary children down; for example NP over a single NONE leaf is empty, while a node
	// with two children stops the walk and is empty only if its own label is NONE.
	while((thenode != null) && (thenode.children.size() == 1))
	    thenode = (XDedNode)thenode.children.get(0);
	return (thenode != null) && thenode.label.toString().equals("NONE");
    }

    public String getTraceType(){
	if (!surface.startsWith("*"))
	    throw new IllegalArgumentException(
						       "getTraceType() on edu.upenn.cis.treebank node that isn't a trace");
	// Text before the first '-': "*T*-1" gives "*T*".
	StringTokenizer st = new StringTokenizer(surface, "-");
	return st.nextToken();
    }

    public int getTraceId(){
	if (isTrace()) {
	    // For a trace the index follows the first '-', so "*T*-1" gives 1 and a surface without
	    // '-' gives -1; other nodes use the label's trace id.
	    StringTokenizer st = new StringTokenizer(surface, "-");
	    st.nextToken();
	    if (!st.hasMoreElements()) return -1;
	    return Integer.parseInt(st.nextToken());
	} else if (label.hasTraceId()) return label.traceId();
	else return -1;
    }

    /**
     * Exact match against every label part, the first one included.
     */
    public boolean hasTag(String t){
	String[] parts = getLabel().getParts();
	for(int i=0;i<parts.length;i++)
	    if(parts[i].equals(t)) return true;
	return false;
    }

    public boolean hasTraceId(){ return getTraceId() != -1; }

    public String toString(){
	return printTree();
    }

    /**
     * Preorder, one "label surface" line for each node that has a surface.
     */
    public String printSurface(){
	String strval = "";
	if(surface != null)
	    strval=strval+label.toString()+ " " +surface.toString()+"\n";
	for(int i=0;i<children.size();i++)
		strval = strval + ((XDedNode)children.get(i)).printSurface();
	return strval;
    }
    /**
     * One-line bracketed form "(<termno:height> label children... surface)".
     */
    public String toLine(){
	StringBuffer strbuf = new StringBuffer();
	strbuf.append("(<"+termno+":"+height+"> "+label.toString()+" ");
	for(Iterator itr=children.iterator();itr.hasNext();){
	    strbuf.append(((XDedNode)itr.next()).toLine()+" ");
	}
	if(surface != null) strbuf.append(surface);
	strbuf.append(")");
	return strbuf.toString();
    }

    /**
     * Preorder list starting with this node.
     */
    public List getDescendants(){ 
	List temp = new ArrayList();
	temp.add(this);
	for(Iterator itr=getChildren().iterator();itr.hasNext();){
	    temp.addAll(((TBNode)itr.next()).getDescendants());
	}
	return temp;
    }

    public List findAll(TBNodePredicate p) {
	return findAll(p,new ArrayList());
    }

    /**
     * Preorder; matches are appended to collector, which is also returned.
     */
    private List findAll(TBNodePredicate predicate, List collector) {
	if (predicate.call(this)) collector.add(this);
	for(ListIterator it=children.listIterator(); it.hasNext();) {
	    ((XDedNode)it.next()).findAll(predicate,collector);
	}
	return collector;
    }

    /**
     * Depth-first preorder; returns the first match or null.
     */
    public TBNode findFirst(TBNodePredicate predicate){
	if (predicate.call(this)) return this;
	for(Iterator itr=children.iterator(); itr.hasNext();){
	    TBNode result = ((TBNode)itr.next()).findFirst(predicate);
	    if (result!=null) return result;
	}
	return null;
    }

    /**
     * The action runs on a node before its children.
     */
    public void iterAll(TBNodeAction action){
	action.call(this);
	for(ListIterator itr=children.listIterator(); itr.hasNext();)
	    ((TBNode)itr.next()).iterAll(action);
    }

 /*
  * constructors
  */
    public XDedNode(String l){
	// Creates a childless node with empty lists, termno and height -1, no parent link and no head.
	parent = null;
	children = new Vector();
	label = new TBLabel(l);
	surface = null;
	termno = -1;
	height = -1;
	paref = new Vector();
	btmparef = new Vector();
	childlink = new Vector();
	parentlink = null;
	nodetype = XNODE_NORMAL;
	headidx = -1;
	cutpoint = false;
	haspropexist = false;
    }

    public XDedNode(String l, String s){
	label = new TBLabel(l);
	surface = s;
	parent = null;
	children = new Vector();
	termno = -1;
	height = -1;
	paref = new Vector();
	btmparef = new Vector();
	childlink = new Vector();
	parentlink = null;
	nodetype = XNODE_NORMAL;
	headidx = -1;
	cutpoint = false;
	haspropexist = false;
    }

    public XDedNode(TBLabel l){
	label = l;
	surface = null;
	parent = null;
	children = new Vector();
	termno = -1;
	height = -1;
	paref = new Vector();
	btmparef = new Vector();
	childlink = new Vector();
	parentlink = null;
	nodetype = XNODE_NORMAL;
	headidx = -1;
	cutpoint = false;
	haspropexist = false;
    }

    /**
     * Copies label, surface, termno, the coordpnt and multirel flags, and the reference entries
     * into new Vectors; parent, children, links, height, head index, node type and cutpoint start
     * fresh.
     */
    public XDedNode(XDedNode orgn){
	label = orgn.label;
	surface = orgn.surface;
	parent = null;
	children = new Vector();
        termno = -1;
	height = -1;
	paref = new Vector();
	for(int i=0;i<orgn.paref.size();i++)paref.add(orgn.paref.get(i));
	btmparef = new Vector();
	for(int i=0;i<orgn.btmparef.size();i++)
	    btmparef.add(orgn.btmparef.get(i));
	childlink = new Vector();
	parentlink = null;
	nodetype = XNODE_NORMAL;
	// Overrides the -1 set above, so the copy keeps the source's first-terminal number.
	termno = orgn.termno;
	coordpnt = orgn.coordpnt;
	multirel = orgn.multirel;
	headidx = -1;
	cutpoint = false;
	haspropexist = false;
    }

    public void addChild(XDedNode child){
	addChild(child,XLink.XLINK_INTERNAL);
    }
    
    /**
     * Sets the child's parent and a new parentlink of linktype, chains it after the current last
     * child, and appends to both children and childlink; the child is not removed from any earlier
     * parent's list.
     */
    public void addChild(XDedNode child,int linktype){
	child.setParent(this);
	child.parentlink = new XLink(linktype);
	if(children.size() > 0){
	    XDedNode last = (XDedNode)children.get(children.size()-1);
	    last.setRightSibling(child);
	    child.setLeftSibling(last);
	}

	children.add(child);
	childlink.add(child.parentlink);
    }
    
    public void insertChild(int index, XDedNode child) {
	insertChild(index,child,XLink.XLINK_INTERNAL);
    }

    /**
     * index may run from 0 to children.size(); the node is chained to the children on both sides
     * before it is placed.
     */
    public void insertChild(int index, XDedNode node, int linktype){
	node.setParent(this);
	node.parentlink = new XLink(linktype);
	if(index > 0){
	    XDedNode older = (XDedNode)children.get(index-1);
	    older.setRightSibling(node);
	    node.setLeftSibling(older);
	}
	// the child currently at index becomes the right sibling of the inserted node
	if(index < children.size()){
	    XDedNode younger = (XDedNode)children.get(index);
	    younger.setLeftSibling(node);
	    node.setRightSibling(younger);
	}
	children.insertElementAt(node, index);
	childlink.insertElementAt(node.parentlink,index);
    }

    public void smartInsertChild(XDedNode child){
	// Terminal numbers of the child and each sister are recomputed from their first leaves before
	// comparing.
	child.fixTerminalNum();
	int tno = child.getTerminalNum();
	for(int i=0;i<children.size();i++){
	    XDedNode sister = (XDedNode)children.get(i);
	    sister.fixTerminalNum();
	    // Inserts before the first sister starting later: with sisters starting at 2 and 7, a
	    // child starting at 5 goes to index 1; with no later sister it is appended.
	    if(tno < sister.getTerminalNum()){
		insertChild(i,child);
		return;
	    }
	}
	addChild(child);
    }

    public void setChild(int index, XDedNode child){
	setChild(index,child,XLink.XLINK_INTERNAL);
    }

    /**
     * Replaces the child at index and relinks the neighbours to the new node; the replaced node's
     * own parent and sibling fields are left as they were.
     */
    public void setChild(int index, XDedNode node, int linktype) {
	node.setParent(this);
	node.parentlink = new XLink(linktype);
	if (index>0) {
	    XDedNode older = (XDedNode)children.get(index-1);
	    older.setRightSibling(node);
	    node.setLeftSibling(older);
	}
	if (index<children.size()-1) {
	    XDedNode younger = (XDedNode)children.get(index+1);
	    younger.setLeftSibling(node);
	    node.setRightSibling(younger);
	}
	children.set(index,node);
	childlink.set(index,node.parentlink);
    }

    protected void setLeftSibling(XDedNode node){ leftsibling = node; }

    protected void setRightSibling(XDedNode node){ rightsibling = node; }

    public void remove(XDedNode child){
	// Neighbours are joined to each other; the removed child keeps its own sibling and parent
	// fields.
	if (child.leftsibling!=null) child.leftsibling.rightsibling=child.rightsibling; 
	if (child.rightsibling!=null) child.rightsibling.leftsibling=child.leftsibling;
	int childno = -1;
	for(int i=0;i<children.size();i++){
	    if(children.get(i) == child){
		childno = i;
		break;
	    }
	}
	children.remove(child);
	if(childno!=-1){
	    childlink.remove(childno);
	    // A head after the removed slot shifts down one, for example 2 to 1 when slot 0 goes; if
	    // the head itself is removed, headidx becomes the new last index, or -1 when no children
	    // remain.
	    if(headidx!=-1){
		if(headidx>childno) headidx--;
		else if(headidx==childno) headidx = children.size()-1;
	    }
	}
    }

    public void removeAll() {
	// Replaces both lists; headidx and the old children's parent and sibling fields are left
	// unchanged.
	children = new Vector();
	childlink = new Vector();
    }

    public void setLabel(String l){ label = new TBLabel(l) ; }

    public void setLabel(TBLabel l){ label = l ; }

    public void setTerminalNum(int n) { termno = n; }

    public void setHeight(int h){ height = h; }

    public void setParent(XDedNode p){ parent = p; }

    public void setSurface(String s){ surface = s; }

    /**
     * Sets depth here and depth+1, depth+2 and so on further down.
     */
    public void setDepth(int depth){
	this.depth = depth;
	for(int i=0;i<children.size();i++){
	    ((XDedNode)children.get(i)).setDepth(depth+1);
	}
    }

    /**
     * Numbers terminals 0, 1, 2... left to right; each ancestor still at -1 takes the number and
     * height of the first terminal that reaches it. For S over NP(w0) and VP(w1 w2): NP gets 0 and
     * height 1, S gets 0 and height 2, and VP gets 1 and height 1. Terminal numbers already
     * assigned are not replaced.
     */
    public void setAllHeight() {
	List term = new LinkedList();
	getTerminals(term);
	int tno = 0;
	for(Iterator i=term.iterator(); i.hasNext();tno++){
	    XDedNode t = (XDedNode)i.next();
	    t.setTerminalNum(tno);
	    t.setHeight(0);
	    for(int h=1;t.getParent()!=null;h++){
		t = (XDedNode)t.getParent();
		if(t.getTerminalNum() == -1){
		    t.setHeight(h);
		    t.setTerminalNum(tno);
		}
	    }
	}
    }

    //Propbankで用いられるFixRoot
    public void fixPropLocal(PredArgu pastruct,int fragno,int corefidx){
	// Looks for the first child whose paref holds this predicate's verb reference; when none has
	// it, every child's reference to the predicate is taken off and the first child's is added to
	// this node.
	XDedNode propson = null;
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    XPARef verbpa = null;
	    XPARef argpa = null;
	    for(int j=0;j<thenode.paref.size();j++){
		XPARef thepa = (XPARef)thenode.paref.get(j);
		if(thepa.pastruct == pastruct){
		    if(thepa.isverb){
			verbpa = thepa;
		    }else{
			argpa = thepa;
		    }
		}
	    }
	    if(verbpa != null){ //含まれているペア
		propson = thenode;
		break;
	    }
	}
	if(propson == null){//許容エラー
	    for(int j=0;j<children.size();j++){
		XDedNode remnode0 = (XDedNode)children.get(j);
		XPARef argpa0 = searchPA(remnode0.paref,pastruct);
		remnode0.paref.remove(argpa0);
		if(j==0) paref.add(argpa0);
	    }
	}
    }

    public boolean newIsEmpty(){
	// A leaf is empty when labelled NONE; a phrase is empty when all its children are empty, so
	// unlike isEmpty it handles branching nodes.
	if(children.size()==0) return label.toString().equals("NONE");
	else{
	    for(int i=0;i<children.size();i++){
		XDedNode thenode = (XDedNode)children.get(i);
		if(!thenode.newIsEmpty()) return false;
	    }
	    return true;
	}
    }

    public void removeEmptyNode(){
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    // Empty children are removed before recursion, and the index steps back to avoid skipping;
	    // terminal numbers are not recomputed.
	    if(thenode.newIsEmpty()){
		remove(thenode);
		i--;
	    }
	}
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    thenode.removeEmptyNode();
	}
    }

    public void fixTermhead(){
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    thenode.fixTermhead();
	}
	// Post-order, so the head child's termhead is already filled when it is copied up; leaves keep
	// whatever termhead they have.
	if(headidx != -1){
	    termhead = ((XDedNode)children.get(headidx)).termhead;
	}
    }

    public void fixTerminalNum(){
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    thenode.fixTerminalNum();
	}
	// A phrase takes its first child's number, computed bottom-up; leaves keep theirs.
	if(children.size()>0){
	    termno = ((XDedNode)children.firstElement()).termno;
	}
    }

    public void resetTermNum(){
	List term = new LinkedList();
	getTerminals(term);
	int tno = 0;
	for(Iterator i=term.iterator(); i.hasNext();tno++){
	    XDedNode t = (XDedNode)i.next();
	    t.setTerminalNum(tno);
	    // Renumbers terminals left to right and passes each number up while the node is its
	    // parent's first child; unlike setAllHeight it overwrites existing values and does not
	    // touch heights.
	    while((t.parent!=null) && (t.parent.children.get(0) == t)){
		t = t.parent;
		t.setTerminalNum(tno);
	    }
	}
    }

    public void genPseudoPRD(XTreeInfo info){
	if(hasTag("PRD")){
	    XDedNode beverb = null;
	    if(parent != null){
		for(int i=0;i<parent.children.size();i++){
		    XDedNode thenode = (XDedNode)parent.children.get(i);
		    // Looks among this node's sisters for a leaf VB whose lowercased token is in
		    // XLabel.verbbe; getSurface must be non-null for such leaves.
		    if((thenode.children.size() == 0)&&
		       (thenode.getLabel().getPrimary().startsWith("VB")) &&
		       (XLabel.verbbe.contains(thenode.getSurface().toLowerCase()))){
			beverb = thenode;
			break;
		    }
		}
	    }
	    if(beverb != null){
		String head = "wsj/";
		// Section and file numbers become two digits each: secID 2 and fileID 15 give "02" and
		// "/wsj_0215", so the path is "wsj/02/wsj_0215.mrg".
		String str2 = ""+info.secID/10+info.secID%10;
		String str3 = "/wsj_"+str2+info.fileID/10+info.fileID%10;
		String str4 = head+str2+str3+".mrg";
		String str5 = str4+" "+info.senID;
		String str6 = str5+" "+beverb.getTerminalNum()+" mimic pred.01 -----";
		String str7 = str6+" "+beverb.getTerminalNum()+":"+beverb.height+"-rel";
		String str8 = str7+" "+getTerminalNum()+":"+height+"-ARG1";

		XDedNode treeroot = this;
		// Climbs while the parent has a VP tag; that parent chain's top decides where the subject
		// is sought.
		while((treeroot.parent != null) && treeroot.parent.hasTag("VP")){
		    treeroot = treeroot.parent;
		}

		// Each SBJ-tagged child of the node above that chain is added as ARG0.
		if(treeroot.parent != null){
		    XDedNode baseparent = treeroot.parent;
		    for(int i=0;i<baseparent.children.size();i++){
			XDedNode baso = (XDedNode)baseparent.children.get(i);
			if(baso.hasTag("SBJ")){
			    str8 = str8+" "+baso.getTerminalNum()+":"+baso.height+"-ARG0";
			}
		    }
		}
		// The built line goes to standard output, not to any PredArgu.
		System.out.println(str8);
	    }
	}
	// Recurses into all children, whether or not this node printed a line.
	for(int i=0;i<children.size();i++){
	    XDedNode thenode = (XDedNode)children.get(i);
	    thenode.genPseudoPRD(info);
	}
    }

    /**
     * Parses the location strings as SetProp does, but prints a line instead of attaching
     * references: file, sentence, verb, author and roleset fields, then for each argument its
     * covered terminals, pieces joined by '*', followed by "-" and its label and optional feature.
     * It does not climb unary chains.
     */
    public void genPropIDX(PredArgu pastruct){
	if(parent != null) XDebug.println("SetProp called on non-top nodes");
	Object[] allterms = getTerminals().toArray();
	System.out.print(pastruct.filepath+" "+pastruct.seninfileID);
	System.out.print(" "+pastruct.verbloc+" "+pastruct.author);
	System.out.print(" "+pastruct.lemma+"."+pastruct.rlset+" "+pastruct.inflec);
	int propnum = pastruct.propnum;
	for(int propidx = 0;propidx<propnum;propidx++){
	    String[] postarr = pastruct.arrloc[propidx].split("\\*");
	    pastruct.asplit[propidx] = new boolean[postarr.length];
	    pastruct.aslope[propidx] = new boolean[postarr.length];
	    pastruct.fragsize[propidx] = new int[postarr.length];
	    System.out.print(" ");
	    for(int corefidx = 0;corefidx<postarr.length;corefidx++){
		String[] claarr = postarr[corefidx].split("\\,");
		if(corefidx > 0) System.out.print("*");
		boolean contiguous = true;
		int preterm = 0;
		boolean flat = true;
		XDedNode mothernode = null;
		String labstr = new String();

		// One extra slot stays false, so a range that reaches the last terminal is still closed by
		// the scan.
		boolean[] termset = new boolean[allterms.length+1];

		for(int fragidx=0;fragidx<claarr.length;fragidx++){
		    String thespa = claarr[fragidx];
		    String[] locarr = thespa.split(":");
		    int thetno = Integer.parseInt(locarr[0]);
		    int uplevel = Integer.parseInt(locarr[1]);
		    XPARef pref = new XPARef();
		    pref.pastruct = pastruct;
		    pref.propidx = propidx;
		    pref.corefidx = corefidx;
		    pref.fragidx = fragidx;
		    if(thetno == pastruct.verbloc) pref.isverb = true;
		    else pref.isverb = false;
		    XDedNode curtno = (XDedNode)allterms[thetno];
		    for(int u = 0;u < uplevel;u++) curtno = curtno.parent;
		    // Every terminal the fragment's node covers is marked by its terminal number.
		    Object[] domarr = curtno.getTerminals().toArray();
		    for (int i = 0; i < domarr.length; i++) {
			XDedNode domtno = (XDedNode) domarr[i];
			int domidx = domtno.getTerminalNum();
			termset[domidx] = true;
		    }

		    if(fragidx > 0){
			if(curtno.getTerminalNum() != preterm){
			    contiguous = false;
			    mothernode = curtno.parent;
			}
			if(mothernode != curtno.parent) flat = false;
		    }else{
			mothernode = curtno.parent;
		    }
		    preterm = curtno.getTerminalNum()+curtno.getTerminals().size();
		    labstr += curtno.getLabel().getPrimary()+" ";
		}
		//print covered terminals as comma separated ranges
		boolean isfirst = true;
		boolean incont = false;
		// Terminals {3,4,5,8} print as "3_5,8_8"; every range is closed with "_end", a single
		// terminal included.
		for (int x = 0; x < termset.length; x++) {
		    if(incont){
			if(!termset[x]){
			    incont = false;
			    System.out.print("_" + (x-1));
			}
		    }else{
			if(termset[x]) {
			    if(isfirst){
				isfirst = false;
			    }else{
				System.out.print(",");
			    }
			    incont = true;
			    System.out.print(x);
			}
		    }
		}

		// Same split and slope bookkeeping as SetProp.
		pastruct.asplit[propidx][corefidx] = false;
		pastruct.aslope[propidx][corefidx] = false;
		pastruct.fragsize[propidx][corefidx] = claarr.length;
		if(claarr.length > 1){
		    if(contiguous){
			pastruct.asplit[propidx][corefidx] = false;
			if(flat){
			    XDebug.println("flat: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = false;
			}else{
			    XDebug.println("slope: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = true;
			}
		    }else{
			pastruct.asplit[propidx][corefidx] = true;
			if(flat){
			    XDebug.println("split & flat: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = false;
			}else{
			    XDebug.println("split & slope: "+labstr,1);
			    pastruct.aslope[propidx][corefidx] = true;
			}
		    }
		}
	    }
	    // The feature suffix is printed only when it is non-null and non-empty.
	    System.out.print("-"+pastruct.arrlbl[propidx]);
	    if((pastruct.arrfea[propidx]!=null) &&
	       !pastruct.arrfea[propidx].equals("")){
		System.out.print("-"+pastruct.arrfea[propidx]);
	    }
	}
	System.out.println("");
    }
}
