package edu.upenn.cis.ltagbank;

import edu.upenn.cis.propbank.PredArgu;
import edu.upenn.cis.treebank.TBLabel;
import edu.upenn.cis.treebank.TBNode;
import edu.upenn.cis.treebank.TBNodeAction;
import edu.upenn.cis.treebank.TBNodePredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * LDedNode is the tree structure representing derivation and syntax information.
 *<p>
 *LDedNode is a TBNode implementation. The data associated with LDedNode is
 *  quite rich, including POS information and dependency tree construction state.
 *<p>
 *LDedNode implements the following methods to conform to interface {@link edu.upenn.cis.treebank.TBNode},
 *   <ul>
 *        <li>   public TBLabel getLabel(); </li>
 *        <li>   public String getSurface(); </li>
 *        <li>   public boolean isTrace(); </li>
 *        <li>   public String getTraceType(); </li>
 *        <li>   public int getTraceId(); </li>
 *        <li>   public boolean hasTraceId(); </li>
 *        <li>   public List getChildren(); </li>
 *   </ul>
 *<p>
 *  In addition to methods above, LDedNode also keeps sentence-level information, including
 *<ul>
 *  <li>  void SetProp(PredArgu pastruct): sentence-level propbank information </li>
 *  <li>  void FixConj(): conjunction structure pre-processing </li>
 *</ul>
 *<p>
 *  LDedNode maintains a list of {@link edu.upenn.cis.ltagbank.LSplit},
 *  such as {@link edu.upenn.cis.ltagbank.LStackSplit} and
 *  {@link edu.upenn.cis.ltagbank.LNormalSplit}.
 */
public class LDedNode implements TBNode {

    public int debug;
    protected LDedNode parent;
    /**
     * A Vector containing the node's children (which are TBNodes)
     */
    protected Vector children;
    /**
     * An LDedNode representing the node's sibling to its right.
     */
    protected LDedNode rightsibling;
    /**
     * An LDedNode representing the node's sibling to its left.
     */
    protected LDedNode leftsibling;
    /**
     * The node's label.
     */
    protected TBLabel label;
    /**
     * The word corresponding to the node (if any).
     */
    protected String surface;
    protected int termno;
    protected int height;
    protected int depth;
    public static final String NONE_STRING = "NONE";
    public Vector splits;
    //1 for nodes with multiple children separated by CC
    protected int hasmidCC;
    //1 for nodes with multiple children start with CC
    protected int hasfstCC;
    //Propbank tag state
    public int hasproptag;
    //predicate-argument pairs related to this node
    public Vector paref;
    public static int NOTAG = 0;  //normal, has no relation to this node
    public static int DIRECTTAG = 1; //tagged directly from a propbank location
    public static int INFERTAG = 2; //inferred tag

    /**
     * Return whether the node is the coordination node focusing on the dependency
     * tree structure, rather than the label
     */
    public int IsCoord() {
        // Only hasmidCC counts; nodes flagged hasfstCC are not coordination.
        if (this.hasmidCC == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Extract the elementary dependency tree
     */
    public void EleDvnExtract() {
        LTreeBank.Extract(this);
    }

    /**
     * Searches only this node's own splits; children are not visited.
     */
    public void DvnTag() {
        for (int i = 0; i < splits.size(); i++) {
            LSplit rs = (LSplit) splits.get(i);
            LElmFinder.TightSearch(this, rs);
        }
    }

    /**
     * Compute the splits of this subtree
     * @return the number of splits found
     */
    public int DedSplit() {
        // Post-order step: every child's splits must be filled before this node enumerates their
        // combinations. Each call appends again, so a leaf called twice holds two LNormalSplits.
        int chnum = getChildren().size();
        if (chnum == 0) {
            LNormalSplit split = new LNormalSplit(this);
            splits.add(split);
            return 1;
        } 
        else {
            for (int i = 0; i < children.size(); i++) {
                ((LDedNode) children.get(i)).DedSplit();
            }
            // chosen[i] is the index into child i's splits list for the combination being tried.
            int[] chosen = new int[chnum];
            int count = SearchSplit(0, chnum, chosen);
            return count;
        }
    }

    /**
     * Search for split possibilities
     * @param chosen
     */
    public int SearchSplit(int i, int splen, int[] chosen) {
        // Walks the cartesian product of the children's split lists and calls OneSplit once per
        // full combination. Children with 2 and 3 splits give 6 calls. If any child has no splits,
        // nothing is tried and 0 is returned.
        int count = 0;
        if (i != splen) {
            LDedNode chdnd = (LDedNode) children.get(i);
            for (int j = 0; j < chdnd.splits.size(); j++) {
                chosen[i] = j;
                count += SearchSplit(i + 1, splen, chosen);
            }
        } 
        else {
            count += OneSplit(chosen);
        }
        return count;
    }

    /**
     * Head filtering
     * @param chosen
     */
    public int OneSplit(int[] chosen) {
        //Set up
        LHeadFilter.SetupProp(Test.propmap);
        //Selection
        return LHeadFilter.SelectHead(this, chosen);
    }

    /**
     * Set predicate argument relation
     * @param pastruct
     */
    public void SetProp(PredArgu pastruct) {
        // Only logs; the method still runs, with terminal indexes counted within this subtree.
        if (this.parent != null) {
            LDebug.println("SetProp on non-top nodes");
        }
        Object[] terminals = getTerminals().toArray();
        for (int i = 0; i < pastruct.propnum; i++) {
            // arrloc entries look like "3:1,5:0*7:2". "*" separates coreferent groups, ","
            // separates fragments, and each "w:l" means terminal w climbed l parents. "3:1" is the
            // parent of terminal 3.
            String arr[] = pastruct.arrloc[i].split("\\*");
            for (int j = 0; j < arr.length; j++) {
                String wrdps[] = arr[j].split("\\,");
                for (int k = 0; k < wrdps.length; k++) {
                    String numpr[] = wrdps[k].split(":");
                    // A non-numeric part throws NumberFormatException. A terminal index past the
                    // end, or a climb past the root, throws rather than being skipped.
                    int wrdindx = Integer.parseInt(numpr[0]);
                    int levdif = Integer.parseInt(numpr[1]);
                    // Indexes count every leaf left to right, traces included, because
                    // getTerminals collects all childless nodes.
                    LDedNode wrdnode = (LDedNode) terminals[wrdindx];
                    LDedNode tmpnode = wrdnode;
                    for (int m = 0; m < levdif; m++) {
                        tmpnode = tmpnode.parent;
                    }
                    // The first direct tag on a node starts a fresh list. Later propositions on
                    // the same node append to it.
                    if (tmpnode.hasproptag == NOTAG) {
                        tmpnode.paref = new Vector();
                    }
                    tmpnode.hasproptag = DIRECTTAG;
                    PARef pr = new PARef();
                    pr.pastruct = pastruct;
                    pr.propidx = i;  //index of the proposition
                    pr.corefidx = j;  //index in the "*"-separated array
                    pr.fragidx = k;
                    if (wrdindx == pastruct.verbloc) //verb
                    {
                        pr.isverb = 1;
                    } 
                    else {
                        pr.isverb = 0;
                    }
                    tmpnode.paref.add(pr);
                }
            }
        }
    }

    /**
     * Conjunction relations includes the situations such as following
     *  <ul>
     *   <li>FROM: VP1 => [VP VBG S] [, VBG NP] [, CC VBG NP]; TO: VP2 => [, [ VBG S, VBG NP]] [, CC VBG NP] </li>
     *   <li>VP1 => [,[CC VBG S]] [, VBG NP]; VP2 => [, [CC VBG S, VBG NP]]</li>
     *   <li>VP VBG VP; TO VP CC VP </li>
     *   <li>VP1 => [VBP [,[VBP VB]]] [,[CCNP]]; VP2 => [VBP [,[VBP VB, CCNP]]] </li>
     *   <li>VP => [, [CC VBN NP]] [,[CC VBN PP]]; TO VP => [CC VBN NP, VBN PP] </li>
     *   <li> UCP => UCP</li>
     *  </ul>
     */
    public void FixConj()
    {
        // eidx is the last CC child. sidx is the first CC or comma at or before it. Both stay -1
        // when absent.
        int sidx=-1, eidx=-1;
        // Children are fixed first, so a grouping node built below is already final when this
        // level inspects its own children.
        for(int i=0;i<children.size();i++)
            {
                LDedNode chdnd=(LDedNode)children.get(i);
                chdnd.FixConj();
            }
        // UCP counts as coordination whatever its children are.
        if(getLabel().getPrimary().equals("UCP"))
            {
                this.hasmidCC=1;
                return;
            }
        for(int i=children.size()-1;i>=0;i--)
            {
                LDedNode chdnd=(LDedNode)children.get(i);
                if(chdnd.getLabel().getPrimary().equals("CC"))
                    {
                        eidx=i;
                        break;
                    }
            }
        if(eidx==-1)return; //no CC, not coord node
        for(int i=0;i<=eidx;i++)
            {
                LDedNode chdnd=(LDedNode)children.get(i);
                String ptag=chdnd.getLabel().getPrimary();
                if(ptag.equals("CC")||ptag.equals(","))
                    {
                        sidx=i;
                        break;
                    }
            }
        // Plain "X1 CC/, ... CC Xn" with one conjunct on each side. Only the flag is set, and the
        // tree is left alone.
        if(sidx==1&&eidx==this.children.size()-2)
            {
                this.hasmidCC=1;
                return;
            }
        else if(sidx>=1&&eidx<=this.children.size()-2)
            {
                //Have to re-structure the subtree
                /**
                   FROM  X => X1 ... Xi ,  Xi+1 .. Xk, [CC Xk+1 ... Xn]
                   TO     X => X1 ... [Xi Xi+1 ..Xk ,], [CC Xk+1 .. Xn]
                */
                //chdnd = (X,Xi)node
                LDedNode chdnd=(LDedNode)children.get(sidx-1);
                LDedNode eltnd=(LDedNode)children.get(eidx+1);
                // The new node shares child sidx-1's TBLabel object and is itself marked as
                // coordination.
                LDedNode jntnd=new LDedNode(chdnd.getLabel());
                jntnd.hasmidCC=1;

                for(int i=sidx-1;i<=eidx+1;i++)
                    jntnd.addChild((LDedNode)children.get(i));
                // The group's end children have no siblings outside it.
                ((LDedNode)jntnd.children.firstElement()).setLeftSibling(null);
                ((LDedNode)jntnd.children.lastElement()).setRightSibling(null);
                //restructure
                // Each removal shifts the list left, so index sidx is removed eidx-sidx+2 times.
                // The grouped nodes keep their sibling links inside the group.
                for(int i=sidx;i<=eidx+1;i++)
                    children.remove(sidx);
                setChild(sidx-1,jntnd);
            }
        else
            {
                //no format matches
                if(eidx>this.children.size()-2)
                    {
                        System.out.println("Abnormal CC structure "+
                                           this.getLabel());
                    }
                this.hasfstCC=1;
            }
    }

    /**
     * Print the result of dependency analysis
     */
    public String printDep() {
        StringBuffer sb = new StringBuffer();
        // Pre-order: this node's local roots come first, then each child's output in order.
        for (int i = 0; i < splits.size(); i++) {
            LSplit rs = (LSplit) splits.get(i);
            for (int j = 0; j < rs.dvnlocalroot.size(); j++) {
                sb.append(rs.dvnlocalroot.get(j));
            }
        }
        for (int i = 0; i < children.size(); i++) {
            LDedNode chdnd = (LDedNode) children.get(i);
            sb.append(chdnd.printDep());
        }
        return sb.toString();
    }
    
    /**
     * Print the tree with its split and propbank annotations into a string
     */
    public String printTree() {
        StringBuffer sb = new StringBuffer();
        // Indentation uses depth, which stays 0 until setDepth has run.
        for (int i = 0; i < depth; i++) {
            sb.append("|  ");
        }
        if (debug != 0) {
            sb.append("@");
        }
        if (parent != null)
            {
                // One "%" for each parent split that chose this node as its head child.
                for (int i = 0; i < parent.splits.size(); i++) {
                    LSplit r = (LSplit) parent.splits.get(i);
                    if (r.headChildNode == this) {
                        sb.append("%");
                    }
                }
            }
        for (int i = 0; i < splits.size(); i++) {
            LSplit r = (LSplit) splits.get(i);
            if (r.splitType == LSplit.STACK_SPLIT) {
                LStackSplit ss = (LStackSplit) r;
                sb.append("#(");
                sb.append(ss.trainNode.getLabel());
                sb.append("^");
                sb.append(ss.mainNode.getLabel());
                sb.append(")");
            }
        }
        // Writes the tag number (1 direct, 2 inferred), then every paref entry.
        if (this.hasproptag != NOTAG) {
            sb.append(this.hasproptag + "");
            for (int i = 0; i < paref.size(); i++) {
                sb.append(paref.get(i).toString());
            }
        }
        if (this.IsCoord() != 0) {
            sb.append("&");
        }
        sb.append(this.label.toString());
        if (this.surface != null) {
            sb.append(" " + this.surface);
        }
        sb.append("\n");
        LDedNode chdnd = null;
        for (Iterator it = this.children.iterator();
        it.hasNext();) {
            chdnd = (LDedNode) it.next();
            sb.append(chdnd.printTree());
        }
        return sb.toString();
    }

    /**
     * Return the root of the node
     */
    public TBNode getRoot() {
        if (parent == null) {
            return this;
        }
        LDedNode current;
        for (current = parent;
            current != null && current.parent != null;
            current = current.parent) {
        }

        return current;
    }

    /**
     * Get the terminal number of the node
     */
    public int getTerminalNum() {
        return this.termno;
    }

    /**
     * Get the height of the node
     */
    public int getHeight() {
        return this.height;
    }

    public TBNode getParent() {
        return parent;
    }

    public TBNode rightSibling() {
        return rightsibling;
    }

    public TBNode leftSibling() {
        return leftsibling;
    }

    public TBNode firstChild() {
        if (this.children.size() == 0) {
            return null;
        }
        return (TBNode) children.get(0);
    }

    /**
     * Collect the terminal nodes of this subtree into the given list
     */
    public void getTerminals(List col) {
        if (children.size() == 0) {
            col.add(this);
        } else {
            Iterator i = children.iterator();
            while (i.hasNext()) {
                ((TBNode) i.next()).getTerminals(col);
            }
        }
    }

    public List getTerminals() {
        List t = new ArrayList();
        getTerminals(t);
        return t;
    }

    /**
     * Get the label
     */
    public TBLabel getLabel() {
        return label;
    }

    /**
     * Get the surface (text)
     */
    public String getSurface() {
        return surface;
    }

    /**
     * Get the children of the node
     */
    public List getChildren() {
        return children;
    }

    /**
     * Is the current node a trace (beginning with *)?
     */
    public boolean isTrace() {
        // surface is read only for -NONE- nodes, so non-trace nodes with no surface do not fail
        // here.
        return label.toString().equals(NONE_STRING) && surface.startsWith("*");
    }
    
    /**
     * The current is empty node?
     */
    public boolean isEmpty() {
        LDedNode n;
        // Follows single-child chains. (NP (-NONE- *)) is empty; any node with two or more
        // children is not.
        for (n = this;
            n != null && n.children.size() == 1;
            n = (LDedNode) n.children.get(0)) {
        }
        return n != null && n.label.toString().equals(NONE_STRING);
    }
    
    /**
     * Fetch type of the trace
     */
    public String getTraceType() {
        // A node with no surface throws NullPointerException here. For "*T*-1" the result is
        // "*T*".
        if (!this.surface.startsWith("*")) {
            throw new IllegalArgumentException(
                "getTraceType() on edu.upenn.cis.treebank node that isn't a trace");
        }

        StringTokenizer t = new StringTokenizer(surface, "-");
        return t.nextToken();
    }
    
    /**
     * Get ID of the trace
     */
    public int getTraceId() {
        if (isTrace()) {
            // "*T*-1" yields 1. "*" with no "-" part yields -1. A non-numeric part throws
            // NumberFormatException.
            StringTokenizer t = new StringTokenizer(surface, "-");
            t.nextToken();
            if (!t.hasMoreElements()) {
                return -1;
            }
            return Integer.parseInt(t.nextToken());
        } else if (label.hasTraceId()) {
            return label.traceId();
        } else {
            return -1;
        }
    }
    
    /**
     * Whether has trace ID
     */
    public boolean hasTraceId() {
        // -1 is the sentinel for "no id" in both branches of getTraceId.
        return getTraceId() != -1;
    }

    /**
     * Print the tree
     */
    public String toString() {
        return printTree();
    }

    /**
     * Print surface information
     */
    public String printSurface() {
        String ret = "";
        if (surface != null) {
            ret += label.getPrimary() + " " + surface.toString() + "\n";
        }
        for (int i = 0; i < children.size(); i++) {
            ret += ((LDedNode)children.get(i)).printSurface();
        }
        return ret;
    }

    /**
     * Print the tree on a single line, with terminal number and height of each node
     */
    public String toLine() {
        StringBuffer sb = new StringBuffer();

        // Format is "(<termno:height> LABEL child child surface)", with -1 for values never set.
        sb.append("(<" + termno + ":" + height + "> " + label.toString() + " ");

        LDedNode chd = null;
        for (Iterator i = children.iterator(); i.hasNext();) {
            chd = (LDedNode) i.next();
            sb.append(chd.toLine() + " ");
        }
        if (surface != null) {
            sb.append(surface);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Fetch all the descendant nodes
     */
    public List getDescendants() {
        List accum = new ArrayList();
        accum.add(this);
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            TBNode c = (TBNode) i.next();
            accum.addAll(c.getDescendants());
        }
        return accum;
    }

    /**
     * Used for fetching the nodes conforming the given predicate
     */
    public List findAll(TBNodePredicate pred) {
        List l = new ArrayList();
        return findAll(pred, l);
    }

    /**
     * Accumulate the nodes of this subtree conforming the predicate
     */
    private List findAll(TBNodePredicate pred, List accum) {
        if (pred.call(this)) {
            accum.add(this);
        }

        for (ListIterator i = children.listIterator(); i.hasNext();) {
            ((LDedNode) i.next()).findAll(pred, accum);
        }

        return accum;
    }

    public TBNode findFirst(TBNodePredicate pred) {
        if (pred.call(this)) {
            return this;
        }

        TBNode n;
        for (Iterator i = children.iterator(); i.hasNext();) {
            n = ((TBNode) i.next()).findFirst(pred);
            if (n != null) {
                return n;
            }
        }

        return null;
    }

    public void iterAll(TBNodeAction act) {
        act.call(this);
        for (ListIterator i = children.listIterator(); i.hasNext();) {
            ((TBNode) i.next()).iterAll(act);
        }
    }

    /**
     * Constructor
     */
    public LDedNode(String labelstring) {
        parent = null;
        children = new Vector();
        label = new TBLabel(labelstring);
        surface = null;
        // -1 marks "not yet numbered". LDedTBFile relies on it to number each ancestor only once.
        termno = -1;
        height = -1;
        splits = new Vector();
        hasproptag = NOTAG;
        paref = new Vector();
    }

    public LDedNode(String labelstring, String surfacestring) {
        label = new TBLabel(labelstring);
        surface = surfacestring;
        parent = null;
        children = new Vector();
        termno = -1;
        height = -1;
        splits = new Vector();
        hasproptag = NOTAG;
        paref = new Vector();
    }

    public LDedNode(TBLabel lbl) {
        label = lbl;
        surface = null;
        parent = null;
        children = new Vector();
        termno = -1;
        height = -1;
        splits = new Vector();
        hasproptag = NOTAG;
        paref = new Vector();
    }

    /**
     * Child setting by including all sorts of information
     * @param n
     */
    public void addChild(LDedNode n) {
        // Sets parent and links only to the current last child. It does not detach n from a
        // previous parent.
        n.setParent(this);
        if (children.size() > 0) {
            LDedNode l = (LDedNode) children.get(children.size() - 1);
            l.setRightSibling(n);
            n.setLeftSibling(l);
        }
        children.add(n);
    }

    public void setChild(int i, LDedNode n) {
        n.setParent(this);
        // Replaces in place and re-links both neighbours. The replaced node keeps its old parent
        // and sibling fields. i must be an existing index.
        if (i > 0) {
            LDedNode l = (LDedNode) children.get(i - 1);
            l.setRightSibling(n);
            n.setLeftSibling(l);
        }

        if (i < children.size() - 1) {
            LDedNode l = (LDedNode) children.get(i + 1);
            l.setLeftSibling(n);
            n.setRightSibling(l);
        }

        children.set(i, n);
    }            
            
    protected void setLeftSibling(LDedNode n) {
        this.leftsibling = n;
    }

    protected void setRightSibling(LDedNode n) {
        this.rightsibling = n;
    }

    public void remove(LDedNode n) {
        // Splices n out of the sibling chain. n keeps its own sibling and parent fields.
        if (n.leftsibling != null) {
            n.leftsibling.rightsibling = n.rightsibling;
        }
        if (n.rightsibling != null) {
            n.rightsibling.leftsibling = n.leftsibling;
        }
        children.remove(n);
    }

    public void removeAll() {
        // Old children keep their parent and sibling references.
        this.children = new Vector();
    }

    public void setTerminalNum(int no) {
        this.termno = no;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setParent(LDedNode p) {
        parent = p;
    }

    public void setSurface(String s) {
        surface = s;
    }

    public void setDepth(int dep) {
        this.depth = dep;
        for (int i = 0; i < children.size(); i++) {
            ((LDedNode) children.get(i)).setDepth(dep + 1);
        }
    }
}
