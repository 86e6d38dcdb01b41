/*
 * Turns one annotated parse tree into a derivation of elementary trees by running a fixed chain of
 * passes over the root node it shares with its XBush, each pass changing the tree in place.
 * Coordination passes regroup conjuncts, setHead and setCut choose heads, cut points and link
 * types, addextranodes wraps each cut child in a new node, shink merges same-label head chains,
 * and then Gorn addresses and landing slots are stamped on. extract then walks the cut points from
 * the top, registers each template's tree and rule strings with XTmpltLib, and files each
 * resulting XDvnNode by its head's terminal number in dvnnodes, or in nulldvn. fixDvnTree links
 * those nodes as parents and children, and zipDvnTree publishes them into XModel's shared elemptb
 * and elemroot vectors.
 */
package edu.upenn.cis.xtagbank;

import java.util.LinkedList;
import java.util.Vector;

/**
 * The constructor stores references to the bush's info and root, not copies, so extractDerivation
 * changes the bush's own tree as well.
 */
public class XDerivation {
  public XTreeInfo info;
  public XDedNode root;

  /**
   * Holds one Vector per terminal position from 0 to info.length-1. Each collects the XDvnNode of
   * every template whose head terminal has that number, and extractOne fills them.
   */
  public Vector dvnnodes;
  /**
   * Receives the templates whose head has a null termhead or terminal number -1; zipDvnTree emits
   * them with sentence index -1 and no token.
   */
  public Vector nulldvn;
  /**
   * Holds one entry per terminal, in the order root.getTerminals returns them, with that
   * terminal's family trees; listDvn and zipDvnTree read it with the same index i they use for
   * dvnnodes.
   */
  public Vector treefam;

  /**
   * dvnnodes is filled up front with info.length empty vectors so that extractOne can call
   * get(terminalNum) directly; head terminal numbers must therefore stay below info.length.
   */
  public XDerivation(XBush bush) {
    info = bush.info;
    root = bush.root;
    nulldvn = new Vector();
    dvnnodes = new Vector();
    for (int i=0; i<info.length; i++) {
      dvnnodes.add(new Vector());
    }
    treefam = new Vector();
    // Family trees are read here from the tree as it was handed in, before extractDerivation
    // restructures it.
    Object[] terminals = root.getTerminals().toArray();
    for (int i=0; i<terminals.length; i++) {
      XDedNode term = (XDedNode)terminals[i];
      treefam.add(XTAGLabel.getFamTree(term));
    }
  }

  /**
   * The pass order matters: heads must exist before setCut reads headidx, link types must be final
   * before addextranodes branches on them, and Gorn addresses must be final before setLandingInfo
   * copies them. From addextranodes on, every pass starts at root's first child, so root needs at
   * least one child.
   */
  public void extractDerivation() {
    // Terminal numbers are set before the coordination passes, which copy them onto the new group
    // nodes through setTerminalNum.
    root.fixTerminalNum();
    
    // Coordination runs before setHead so that the heads it assigns survive: setHead returns early
    // for a node whose headidx and termhead are already set.
    if (XModel.GENERAL_COORD)  generalCoord(root);

    // The root starts as its own tophead; the haspropexist and haspropunder flags set here are
    // read by setCut and liftArgument.
    setPropExist(root, root);

    setHead(root);

    if (XModel.GENERAL_COORD)  root.fixTermhead();

    //at this point, all head index has been set!

    setCut(root);
    
    // Must follow setCut, because it branches on the link types that setCut wrote.
    addextranodes(root);
    
    // root itself is skipped; the walk starts at its first child, whose parent is root, so
    // getNumInPar and parent.headidx are defined there.
    shink((XDedNode)root.children.get(0));
    
    // The top tree gets address "0"; each child linked from outside its tree restarts at "0"
    // inside setGornAddr.
    setGornAddr((XDedNode)root.children.get(0), "0");
    
    // landing info should be set after the final set of Gorn addresses
    setLandingInfo((XDedNode)root.children.get(0));

    // extract creates each node's dvnnode, so it must run before fixDvnTree and zipDvnTree, which
    // read them.
    extract((XDedNode)root.children.get(0));

    fixDvnTree((XDedNode)root.children.get(0));
    
    // generate dependent tree
    zipDvnTree((XDedNode)root.children.get(0));
  }

  /**
   * Works in post-order, so children are regrouped before their parent and the parent's checks see
   * the rewritten child labels. implicitCoord is tried only when explicitCoord declines.
   */
  private void generalCoord(XDedNode tree) {
    for (int i=0; i<tree.children.size(); i++)  generalCoord((XDedNode) tree.children.get(i));
    if (!explicitCoord(tree))  implicitCoord(tree);
  }


  /**
   * Handles a node whose children, apart from coordcon labels, all share its own primary label. It
   * declines COORD nodes, S* and V* labels, and nodes with bottom PA references unless tagged PRD.
   */
  private boolean explicitCoord(XDedNode tree) {
    if (tree.nodetype == XDedNode.XNODE_COORD) return false;
    String lbl = tree.getLabel().getPrimary();
    if (lbl.startsWith("S") || lbl.startsWith("V")) return false;
    if (tree.btmparef.size() > 0 && !tree.hasTag("PRD"))  return false;
    // cnt1 counts children with the parent's label, and cnt2 counts children that have neither
    // that label nor a coordcon label. For example, NP over NP, X, NP with X in coordcon gives
    // cnt1=2 and cnt2=0 and goes on, while NP over DT NN gives cnt2=2 and returns false.
    int cnt1 = 0;
    int cnt2 = 0;
    for (int i=0; i<tree.children.size(); i++) {
        String lbl2 = ((XDedNode)tree.children.get(i)).getLabel().getPrimary();
        if (lbl2.equals(lbl))  cnt1 ++;
        else if (!XLabel.coordcon.contains(lbl2)) cnt2 ++;
    }
    if (cnt2 > 0 || cnt1 < 2)  return false;
    int head;
    // The head is the first child whose label is not in coordcon, so leading conjunctions are
    // skipped.
    for (head = 0; head<tree.children.size(); head++) {
        String nodelbl = ((XDedNode)tree.children.get(head)).getLabel().getPrimary();
        if (!XLabel.coordcon.contains(nodelbl)) break;
    }
    tree.headidx = head;
    tree.termhead = (XDedNode)tree.children.get(head);
    // now combine lower level; coordcon belongs to the binary operator of an
    // upper level; sequence combination
    int i=head + 1;
    // ins buffers the run of coordcon children seen since the last conjunct. Each run is detached
    // and pushed down as leading children of the next non-coordcon sibling, so NP1 X NP2 becomes
    // NP1 (X NP2). i stays put after a removal, since the loop expects the next sibling to move
    // into slot i.
    Vector ins = new Vector();
    while (i < tree.children.size()) {
        XDedNode node = (XDedNode)tree.children.get(i);
        String nodelbl = node.getLabel().getPrimary();
        if (XLabel.coordcon.contains(nodelbl)) {
            tree.remove(node);
            ins.add(node);
            continue;   // linear scan of the children
        }
        // insert all coordcons before a node
        for (int t3=ins.size()-1; t3>=0; t3--)  node.insertChild(0, (XDedNode)ins.get(t3), XLink.XLINK_INTERNAL);
        // The receiving conjunct takes the terminal number of the first conjunction it absorbed,
        // which is now its first child.
        if (ins.size()>0)  node.setTerminalNum(((XDedNode)ins.get(0)).getTerminalNum());
        ins.clear();
        i++;
    }
    // insert all coordcons at the end of tree
    for (int t3=0; t3<ins.size(); t3++)  tree.addChild((XDedNode) ins.get(t3), XLink.XLINK_INTERNAL);
    return true;
  }

  /**
   * Detects coordination of unlike children that are separated by XLabel.realcon labels, ignoring
   * XLabel.marks; returns true only when it rewrote the node.
   */
  private boolean implicitCoord(XDedNode tree) {
    if (tree.nodetype == XDedNode.XNODE_COORD) return false;
    String lbl = tree.getLabel().getPrimary();
    if (lbl.startsWith("S") || lbl.startsWith("V")) return false;
    if (tree.btmparef.size() > 0 && !tree.hasTag("PRD"))  return false;   // blocked by an external tree
    // UCP is always grouped by coordPattern1, without counting conjuncts.
    if (lbl.equals("UCP")) {    // special pattern no.1
      coordPattern1(tree);
      return true;
    }
    // cnt counts groups of content children that are closed by a realcon or by the end; lastreal
    // records whether a content child has been seen since the last realcon. Labels A m C B, with m
    // a mark and C a realcon, give cnt 2, while A m B gives 1 and returns false.
    int cnt=0;
    boolean lastreal = false;
    Vector realcon=new Vector();
    for (int i=0; i<tree.children.size(); i++) {
        String nodelbl = ((XDedNode)tree.children.get(i)).getLabel().getPrimary();
        if (XLabel.realcon.contains(nodelbl)) {
            realcon.add(new Integer(i));
            if (lastreal)  cnt ++;
            lastreal = false;
        } else if (XLabel.marks.contains(nodelbl)) {
        } else lastreal = true;
    }
    if (lastreal)  cnt ++;
    if (cnt < 2)  return false;
    // Non-NP nodes that pass the count are always grouped by coordPattern1; NP needs the checks
    // below.
    if (!lbl.equals("NP")) {
        coordPattern1(tree);
        return true;
    }
    // to deal with "NP" coordination
    Vector neck = new Vector();
    // neck gathers, from right to left, the labels of the last conjunct: content labels, plus
    // marks once content has been seen, stopping at the first realcon found after content. A
    // single-label last conjunct means plain NP coordination.
    boolean flag = false;
    for (int i=tree.children.size()-1; i>=0; i--) {
        String nodelbl = ((XDedNode)tree.children.get(i)).getLabel().getPrimary();
        if (!XLabel.marks.contains(nodelbl) && !XLabel.realcon.contains(nodelbl)) {
            neck.insertElementAt(nodelbl, 0);
            flag=true;
        } else if (XLabel.realcon.contains(nodelbl)) {
          if (flag) break;
        } else {      // punctuations
          if (flag)  neck.insertElementAt(nodelbl, 0);
        }
    }
    if (neck.size() == 1) {
        coordPattern1(tree);
        return true;
    }
    // look for a conjunction that follows a non-noun entity
    int flag1 = 1;  // no conjunction follows a non-noun entity
    int flag2 = 1;  // the last entity seen is a noun
    // Looks for a realcon that directly follows a content child whose label does not start with N;
    // marks in between do not reset flag2. For example, labels DT JJ C JJ NN, with only C in
    // realcon and none in marks, give a neck of size 2 and flag1 0, so coordPattern2 is chosen.
    for (int i=0; i<tree.children.size(); i++) {
        String nodelbl = ((XDedNode)tree.children.get(i)).getLabel().getPrimary();
        if (!XLabel.marks.contains(nodelbl) && !XLabel.realcon.contains(nodelbl)) {
            if (nodelbl.startsWith("N")) flag2 = 1;
            else flag2 = 0;
        } else if (XLabel.realcon.contains(nodelbl) && flag2 == 0) {
          flag1 = 0;
          break;
        }
    }
    if (flag1 == 0)  coordPattern2(tree);
    else coordPattern1(tree);
    return true;
  }

  /**
   * Splits the children into groups, each a new node built from tree. A new group opens at a
   * realcon that follows content, and marks and realcons stay in the current group. A , B C D,
   * with C in realcon and ',' in marks, gives the groups [A , B] and [C D]. The first group takes
   * the tree's terminal number, and each later group takes its opening conjunction's terminal
   * number.
   */
  private void coordPattern1(XDedNode tree) {
    Vector nodes = new Vector();
    XDedNode child = new XDedNode(tree);
    child.setTerminalNum(tree.getTerminalNum());
    nodes.add(child);
    boolean lastreal = false;
    for (int i=0; i<tree.children.size(); i++) {
        XDedNode node = (XDedNode)tree.children.get(i);
        String nodelbl = node.getLabel().getPrimary();
        if (!XLabel.marks.contains(nodelbl) && !XLabel.realcon.contains(nodelbl)) {
            child.addChild(node);
            lastreal = true;
            continue;
        } else if (XLabel.realcon.contains(nodelbl)) {
            if (lastreal) {
                child = new XDedNode(tree);
                child.setTerminalNum(node.getTerminalNum());
                nodes.add(child);
                lastreal = false;
            }
            child.addChild(node);
        } else {  // punctuation
            child.addChild(node);
        }
    }
    // whether the last group has a real item after its coordinator
    boolean flag1 = lastreal;
    
    while (tree.children.size() > 0)  tree.remove((XDedNode) tree.children.lastElement());
    // All original children are detached first, last to first. For example, A C B C gives the
    // groups [A], [C B] and [C]; the last group has no content, so its C is added directly and the
    // tree becomes G1 G2 C.
    for (int i=0; i<nodes.size()-1; i++)  tree.addChild((XDedNode)nodes.get(i), XLink.XLINK_INTERNAL);
    XDedNode lastchild = (XDedNode) nodes.lastElement();
    // keep the last group as one node if it has a real item;
    // otherwise, flatten its children into the tree
    if (flag1) tree.addChild(lastchild, XLink.XLINK_INTERNAL);
    else {
        for (int i=0; i<lastchild.children.size(); i++)  tree.addChild((XDedNode)lastchild.children.get(i));
    }
    // The first group is always the head, so that setHead keeps it.
    tree.headidx = 0;
    tree.termhead = (XDedNode)tree.children.get(0);
  }

  /**
   * Treats the children before the last one as an ADJP coordination that modifies the last child,
   * which becomes the head. It needs at least two children, and three when the first label is in
   * npsfx and the second is not a realcon. One leading npsfx child, or PDT followed by an npsfx
   * child, stays outside the ADJP.
   */
  private void coordPattern2(XDedNode tree) {
    int start=0;
    String nodelbl1 = ((XDedNode)tree.children.get(0)).getLabel().getPrimary();
    String nodelbl2 = ((XDedNode)tree.children.get(1)).getLabel().getPrimary();
    // For example, if X is in npsfx, X JJ C JJ NN has start 1 and becomes X (ADJP JJ C JJ) NN.
    if (XLabel.npsfx.contains(nodelbl1) && !XLabel.realcon.contains(nodelbl2)) {
        start=1;
        String nodelbl3 = ((XDedNode)tree.children.get(2)).getLabel().getPrimary();
        if (nodelbl1.equals("PDT") && XLabel.npsfx.contains(nodelbl2) && !XLabel.realcon.contains(nodelbl3)) {
            start=2;
        }
    }
    XDedNode node = new XDedNode("ADJP");
    node.setTerminalNum(((XDedNode)tree.children.get(start)).getTerminalNum());
    // removing shifts the next child into position start
    int i=start;
    // Every child from start up to, but not including, the last child moves into the new node, and
    // the last child stays.
    while (i<tree.children.size()-1) {
        XDedNode child = (XDedNode)tree.children.get(i);
        tree.remove(child);
        node.addChild(child);
    }
    // The new ADJP goes through coordination itself, so the realcon-separated members inside it
    // are grouped.
    generalCoord(node);
    // The new node is inserted just before the last child, so the last child ends up at size-1 and
    // becomes headidx and termhead.
    tree.insertChild(tree.children.size()-1, node, XLink.XLINK_INTERNAL);
    tree.headidx = tree.children.size()-1;
    tree.termhead = (XDedNode)tree.children.get(tree.children.size()-1);
  }

//headness of nodes have been set
  private void shink(XDedNode son) {
    // Collapses a head child whose only internally linked child has the same standardized label.
    // That grandchild takes in son's other children around itself and replaces son under son's
    // parent, taking son's paref and label. Non-head nodes and nodes with zero or several internal
    // children are left as they are, and the walk moves down.
    if (son.children.size() == 0) return;
    // Only a node in its parent's head position is a candidate; the call from extractDerivation
    // starts below root, so son.parent is present.
    if (son.getNumInPar() == son.parent.headidx) {
        // count the number of inside children
        int incnt = 0;
        int headpos = -1;
        for (int i=0; i<son.children.size(); i++)
            if (((XDedNode)son.children.get(i)).parentlink.isInternal()) {
                incnt ++;
                headpos = i;
            }
        if (incnt == 1) {
            // shink one step upward
            XDedNode childhead = (XDedNode)son.children.get(headpos);
            // Children to the left of headpos go in front of childhead's own children at the same
            // indices, and each one raises childhead.headidx by one; headpos 2 therefore moves two
            // children and adds 2 to the head index.
            if ((XLabel.getStd(son.getLabel().getPrimary())).equals(XLabel.getStd(childhead.getLabel().getPrimary()))) {
                // move all the other children of son into childhead
                for (int i=0; i<headpos; i++) {
                    XDedNode candidx = (XDedNode)son.children.get(i);
                    childhead.insertChild(i, candidx, candidx.parentlink.getType());
                    childhead.headidx = childhead.headidx + 1;
                }
                // Children to the right of headpos are appended after childhead's own children,
                // keeping their original link types.
                for (int i=headpos+1; i<son.children.size(); i++) {
                    XDedNode candidx = (XDedNode)son.children.get(i);
                    childhead.addChild(candidx, candidx.parentlink.getType());
                }

                int parno = son.getNumInPar();
                son.parent.setChild(parno, childhead, son.parentlink.getType()); // childhead replaces son
                childhead.paref = son.paref;
                childhead.setLabel(son.getLabel());
                // Recursing on childhead checks the merged node against the same parent again, so
                // chains of same-label heads collapse fully; the return skips walking son's old
                // children.
                shink(childhead);
                return;
            }
        }
    }
    for (int i=0; i<son.children.size(); i++)  shink((XDedNode)son.children.get(i));
  }

  /**
   * An internal child extends the parent's address with a counter that counts only internal
   * children, so "0" with internal, substitution and internal children gives "0.0" and "0.1".
   * Every other child starts a new tree at "0". Under SPINE_NF a sister-adjoined child is passed
   * over and its first child gets "0", so the wrapper's own address is not set.
   */
  private void setGornAddr(XDedNode son, String addr) {
    son.gornaddress = addr;
    int count = 0;
    for (int i=0; i<son.children.size(); i++) {
        XDedNode child = (XDedNode)son.children.get(i);
        if (child.parentlink.isInternal()) {
            setGornAddr(child, son.gornaddress+"."+count);
            count++;
        } else if (XModel.SPINE_NF && child.parentlink.isType(XLink.XLINK_SISADJ)) {
            XDedNode ch2 = (XDedNode) child.children.get(0);
            setGornAddr(ch2, "0");
        } else
            setGornAddr(child, "0");
    }
  }

  /**
   * slot counts the non-adjoined children seen so far, and sis ranks the adjoined children since
   * the last slot. Adjoin and sister-adjoin links record the parent's address, the slot and the
   * rank; substitution and coordination links record only the address. Children internal, adjoin,
   * adjoin, substi give the two adjoins (slot 1, sis 0) and (slot 1, sis 1).
   */
  private void setLandingInfo(XDedNode son) {
    int slot=0;
    int sis=0;
    for (int i=0; i<son.children.size(); i++) {
        XDedNode child = (XDedNode)son.children.get(i);
        if (child.parentlink.isType(XLink.XLINK_ADJOIN) || child.parentlink.isType(XLink.XLINK_SISADJ)) {
            child.parentlink.gornlanding = son.gornaddress;
            child.parentlink.gornslot = slot;
            child.parentlink.gornsister = sis;
            sis++;
        } else if (child.parentlink.isType(XLink.XLINK_SUBSTI) || child.parentlink.isType(XLink.XLINK_COORDL)) {
            child.parentlink.gornlanding = son.gornaddress;
            sis = 0;
            slot++;
        } else {
            sis = 0;
            slot++;
        }
        // Recursion covers every child, so each nested tree gets landing data based on its own
        // addresses.
        setLandingInfo(child);
    }
  }

  // debugging function
  private String listDvn() {
    // For each sentence position, lists the raw token and each filed XDvnNode with its template,
    // its parent's id and landing data (the child index for alpha templates, slot and sister order
    // otherwise), then the family trees; the nulldvn templates come last.
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<info.length; i++) {
        String rawstr = (String)info.rawsen.get(i);
        sb.append(rawstr+"\n");
        Vector dvn = (Vector)dvnnodes.get(i);
        for (int j=0; j<dvn.size(); j++) {
            XDvnNode node = (XDvnNode)dvn.get(j);
            sb.append("    "+node.id+" : "+node.tmpl);
            if (node.pardvn!=null) {
                sb.append(" in "+node.pardvn.id);
                if (node.tmpl.getNorType() == XTemplate.XTMPL_ALPHA)
                    sb.append(" child "+node.parlink.landing);
                else {
                    sb.append(",slot "+node.parlink.landing);
                    sb.append(",order "+node.parlink.siscnt);
                }
            }
            sb.append("\n");
        }
        Vector fam = (Vector)treefam.get(i);
        sb.append("   ");
        for (int j=0; j<fam.size(); j++)  sb.append(" "+fam.get(j));
        sb.append("\n");
    }
    sb.append("null\n");
    for (int i=0; i<nulldvn.size(); i++)  sb.append("  "+((XDvnNode)nulldvn.get(i)).tmpl+"\n");
    return sb.toString();
  }

  /**
   * Wraps every XDvnNode in an XElemPTB and stores it in the shared XModel.elemptb at the
   * element's id. The vector grows with setSize when the id is past its end, so ids may arrive in
   * any order, and a repeated id replaces the earlier element. Filed nodes get their sentence
   * position, raw token and family trees, while nulldvn nodes get -1 and nulls.
   */
  private void zipDvnTree(XDedNode node) {
    for (int i=0; i<info.length; i++) {
        String rawstr = (String)info.rawsen.get(i);
        Vector dvn = (Vector)dvnnodes.get(i);
        for (int j=0; j<dvn.size(); j++) {
            XDvnNode root = (XDvnNode)dvn.get(j);
            XElemPTB tree = new XElemPTB(root, i, rawstr, (Vector)treefam.get(i));
            // could be changed to be a list in order to hold multiple
            // ptb strings
            if (XModel.elemptb.size() <= tree.id)  XModel.elemptb.setSize(tree.id+1);
            XModel.elemptb.set(tree.id, tree);
        }
    }
    for (int i=0; i<nulldvn.size(); i++) {
        XDvnNode root = (XDvnNode)nulldvn.get(i);
        XElemPTB tree = new XElemPTB(root, -1, null, null);
        if (XModel.elemptb.size() <= tree.id)  XModel.elemptb.setSize(tree.id+1);
        XModel.elemptb.set(tree.id, tree);
    }
    XModel.elemroot.add(XModel.elemptb.get(node.dvnnode.id));
  }

  /**
   * Walks the internal part of node's elementary tree depth-first and left to right, using q as a
   * stack with children pushed in reverse at the front; each node reached over a non-internal link
   * is an outgoing attachment. Those nodes become children of node's XDvnNode in that order, each
   * recording its parent and the link used, and then each is processed the same way.
   */
  private void fixDvnTree(XDedNode node) {
    LinkedList q = new LinkedList();
    LinkedList outs = new LinkedList();
    // depth-first walk through the inside links
    for (int i=node.children.size()-1; i>=0; i--)  q.addFirst(node.children.get(i));
    while (q.size() > 0) {
        XDedNode child = (XDedNode) q.removeFirst();
        if (child.parentlink.isType(XLink.XLINK_INTERNAL)) {
            for (int i=child.children.size()-1; i>=0; i--) {
                q.addFirst(child.children.get(i));
            }
        } else {
            outs.add(child);
        }
    }
    Object[] nodes = outs.toArray();
    for (int i=0; i<nodes.length; i++) {
        XDedNode child = (XDedNode)nodes[i];
        node.dvnnode.childdvn.add(child.dvnnode);
        child.dvnnode.pardvn = node.dvnnode;
        child.dvnnode.parlink = child.parentlink;
        fixDvnTree(child);
    }
  }

  /**
   * Uses the same left-to-right stack walk as fixDvnTree, but returns the frontier of son's
   * elementary tree in surface order: leaves reached internally, plus every node reached over a
   * non-internal link.
   */
  private LinkedList getFrontNodes(XDedNode son) {
    LinkedList q = new LinkedList();
    LinkedList fs = new LinkedList();
    for (int i=son.children.size()-1; i>=0; i--)  q.addFirst(son.children.get(i));
    while (q.size() > 0) {
        XDedNode child = (XDedNode) q.removeFirst();
        if (!child.parentlink.isType(XLink.XLINK_INTERNAL) || child.children.size() == 0) fs.add(child);
        else {
            for (int i=child.children.size()-1; i>=0; i--) {
                q.addFirst(child.children.get(i));
            }
        }
    }
    return fs;
  }

  /**
   * Maps the link between the tree's root and its parent to a template kind: internal,
   * coordination and substitution give alpha, adjoin gives beta, and sister adjoin gives
   * sister-beta. Any unlisted link type keeps alpha.
   */
  private int getTmplType(XDedNode son) {
    int type=XTemplate.XTMPL_ALPHA;
    switch(son.parentlink.getType()) {
        case XLink.XLINK_INTERNAL :
        case XLink.XLINK_COORDL :
        case XLink.XLINK_SUBSTI : type = XTemplate.XTMPL_ALPHA; break;
        case XLink.XLINK_ADJOIN : type = XTemplate.XTMPL_BETA; break;
        case XLink.XLINK_SISADJ : type = XTemplate.XTMPL_SISBETA; break;
    }
    return type;
  }

  /**
   * Returns true if any listed node hangs off a coordination link. It reads a copy of the list, so
   * q is unchanged, which matters because genRuleKey later empties it.
   */
  private boolean isCoord(LinkedList q) {
    Object[] nodes = q.toArray();
    for (int i=0; i<nodes.length; i++) {
        XDedNode child = (XDedNode)nodes[i];
        if (child.parentlink.isType(XLink.XLINK_COORDL))  return true;
    }
    return false;
  }
  
  // string realization of a template tree
  private String curGenTreeKey(XDedNode son, XDedNode bk_son, int type, boolean attach, boolean up) {
    // Serializes son's elementary tree along internal links only. An inner node becomes ( LABEL
    // child ... ) with its plain label, and a frontier node becomes its detailed label plus * for
    // a foot, ^ for an anchor or % for an empty leaf. For an S whose internal children are a
    // non-empty NP substitution site and a VP over an anchor V, the result is ( S NP ( VP V^ ) ),
    // apart from detail suffixes. bk_son is passed down unchanged as the root for getSynLabel.
    boolean down_exists = false;
    // check if we enumerate further down
    for (int c=0; c<son.children.size(); c++) {
        XDedNode child = (XDedNode)son.children.get(c);
        if (child.parentlink.isType(XLink.XLINK_INTERNAL)) {
            down_exists = true;
            break;
        }
    }

    StringBuffer sb = new StringBuffer("");
    if (down_exists) {
        sb.append("( ");
        String sonlbl=getSynLabel(son, false, bk_son, attach, up);
        sb.append(sonlbl);
        for (int c=0; c<son.children.size(); c++) {
            XDedNode child = (XDedNode)son.children.get(c);
            if (child.parentlink.isType(XLink.XLINK_INTERNAL)) {
                sb.append(" "+curGenTreeKey(child, bk_son, type, attach, up));
            }
        }
        sb.append(" )");
    } else {
        sb.append(getSynLabel(son, true, bk_son, attach, up));
        switch(son.nodetype) {
            case XDedNode.XNODE_FOOT : sb.append("*"); break;       // foot
            case XDedNode.XNODE_ANCHOR : sb.append("^"); break;       // anchor
            default:    if (son.isEmpty()) sb.append("%");    // leaf node
        }
    }
    return sb.toString();
  }

  /**
   * Under SPINE_NF, templates that are neither alpha nor beta (type&XTMPL_MARK drops the
   * coordination bit) are serialized from root's first child, leaving out the wrapper node. If the
   * tree is attached and that child's head has bottom PA references, root's role in that
   * proposition is written onto root's link with anti=true, unless the role is rel.
   */
  private String genTreeKey(XDedNode root, int type, boolean attach, boolean up) {
    if (XModel.SPINE_NF) {
        int typ = type&XTemplate.XTMPL_MARK;
        if (typ != XTemplate.XTMPL_ALPHA && typ != XTemplate.XTMPL_BETA) {
            XDedNode son = (XDedNode)root.children.get(0);
            if (attach && son.termhead.btmparef.size() > 0) {
                XPARef curpaf = (XPARef) son.termhead.btmparef.get(0);
                XPARef rootpaf = XDedNode.searchPA(root.paref, curpaf.pastruct);
                if (rootpaf != null) {
                    String rtpropgA = rootpaf.pastruct.arrlbl[rootpaf.propidx];
                    if (!rtpropgA.equals("rel")) {
                        root.parentlink.argtype=rtpropgA;
                        root.parentlink.anti = true;
                    }
                }
            }
            return (curGenTreeKey(son, son, type, attach, up));
        } else {
            return (curGenTreeKey(root, root, type, attach, up));
        }
    } else {
        return (curGenTreeKey(root, root, type, attach, up));
    }
  }

  // attach: true means attached to a proposition
  private String genRuleKey(XDedNode root, LinkedList q, int type, boolean attach, boolean up) {
    // Consumes q and numbers each link as a side effect. Internal, substitution and coordination
    // nodes take successive landing ids and reset the sister counter, while adjoined nodes share
    // the current landing and take increasing siscnt values. Only non-adjoined nodes appear in the
    // body. For example, fronts NP (substi), an adjoin and V (internal) give landings 0, 1 (siscnt
    // 0) and 1, and the body " NP V^".
    int uplandingid = 0;
    int sscc = 0;
    boolean coord = isCoord(q);
    String dvnstring = "";
    while (q.size() > 0) {
        XDedNode child = (XDedNode) q.removeFirst();
        switch (child.parentlink.getType()) {
            case XLink.XLINK_INTERNAL : {
                    child.parentlink.landing = uplandingid ++;
                    child.parentlink.siscnt = 0;
                    sscc=0;
                    if (child.nodetype == XDedNode.XNODE_FOOT)    dvnstring +=" "+getSynLabel(child, true, root, attach, up)+"*";
                    else dvnstring +=" "+getSynLabel(child, true, root, attach, up)+"^";
                break;
                }
            case XLink.XLINK_COORDL :
            case XLink.XLINK_SUBSTI : {
                    child.parentlink.landing = uplandingid ++;
                    child.parentlink.siscnt = 0;
                    sscc=0;
                    dvnstring +=" "+getSynLabel(child, true, root, attach, up);
                    if (child.isEmpty()) {
                        dvnstring += '%';
                    }
                    break;
                }
            case XLink.XLINK_ADJOIN : {
                    // sisters share the current landing
                    child.parentlink.landing = uplandingid;
                    child.parentlink.siscnt = sscc ++;
                    break;
                }
            case XLink.XLINK_SISADJ : {
                    child.parentlink.landing = uplandingid;
                    child.parentlink.siscnt = sscc ++;
                    break;
                }
        }
    }
    // deal with coordination.
    if (coord)  type = type|XTemplate.XTMPL_COORD;
    // A root with no children has an empty front list, so its own plain label in parentheses
    // serves as the body.
    if (root.children.size() == 0)  dvnstring +=" ("+getSynLabel(root, false, root, attach, up)+")";
    String son = getSynLabel(root, true, root, attach, up);
    // The rule shape depends on the kind: alpha gives "L -> L ( body )", beta gives "L <= L ( body
    // )", and sister-beta gives "<- first-child-label ( body )", prefixed with L unless SPINE_NF
    // is set. Coordination templates get a trailing c.
    switch(type&XTemplate.XTMPL_MARK) {
        case XTemplate.XTMPL_ALPHA : dvnstring = son+" -> "+son+" ("+dvnstring+" )"; break;
        case XTemplate.XTMPL_SISBETA : {
            if (!XModel.SPINE_NF) {
                XDedNode ch0 = (XDedNode)root.children.get(0);
                dvnstring = son+" <- "+getSynLabel(ch0, false, root, attach, up)+" ("+dvnstring+" )";
            } else {
                XDedNode ch0 = (XDedNode)root.children.get(0);
                dvnstring = " <- "+getSynLabel(ch0, false, root, attach, up)+" ("+dvnstring+" )";
            }
            break;
        }
        case XTemplate.XTMPL_BETA : dvnstring = son+" <= "+son+" ("+dvnstring+" )"; break;
    }
    if (XTemplate.isCoord(type))    dvnstring +='c';
    return dvnstring;
  }

  // collect the front nodes that are not linked internally
  private void genNextList(LinkedList q, LinkedList nxt) {
    // These nodes are the roots of the next elementary trees, kept in front order.
    Object[] nodes = q.toArray();
    for (int i=0; i<nodes.length; i++) {
        XDedNode child = (XDedNode)nodes[i];
        if (!child.parentlink.isInternal())    nxt.add(child);
    }
  }

  /**
   * Registers the elementary tree rooted at root. It classifies the root link, gathers the front,
   * queues the out-linked fronts into next, builds the rule and tree strings, and stores
   * XTmpltLib's template id in a new XDvnNode. The node's own id comes from the shared counter
   * XModel.count, which goes up by one on every call.
   */
  private void extractOne(XDedNode root, boolean attach, boolean up, LinkedList next) {
    int type1 = getTmplType(root);
    
    LinkedList fronts = getFrontNodes(root);

    if (isCoord(fronts)) {
        type1 = type1|XTemplate.XTMPL_COORD;
    }
    // Must run before genRuleKey, which empties fronts as it builds the rule.
    genNextList(fronts, next);

    // first get the type, then give this rule to the root
    String rulestring = genRuleKey(root, fronts, type1, attach, up);
    
    int id = XTmpltLib.regTemplate(genTreeKey(root, type1, attach, up), rulestring, type1, attach,up);

    root.dvnnode = new XDvnNode(id);
    root.dvnnode.dednode = root;
    root.dvnnode.id = XModel.count ++;

    // The default bucket; it is replaced by the head terminal's position list when the head has a
    // terminal number.
    Vector tmp = nulldvn;

    // A head with terminal number 3 files the node in dvnnodes.get(3); a null termhead or -1
    // leaves it in nulldvn and logs the case at debug level 5.
    if (root.termhead!=null && root.termhead.getTerminalNum() != -1)  tmp = (Vector)dvnnodes.get(root.termhead.getTerminalNum());
    if (tmp == nulldvn) {
        XDebug.println("null dvn "+root.getLabel()+" "+root.getTerminalNum(), 5);
        if (root.termhead == null) {
            XDebug.println("null termhead "+root.getLabel()+" "+root.getTerminalNum(), 5);
        } else {
            XDebug.println("termhead term headidx "+root.termhead.getLabel()+" "+root.termhead.getTerminalNum()+" "+root.headidx, 5);
        }
    }
    tmp.add(root.dvnnode);
  }

  /**
   * attach holds when the head terminal has bottom PA references. Otherwise up is set if following
   * headidx down from root reaches a child tagged PRD, and the search stops where headidx is out
   * of range, such as -1 on a leaf. The tree is then registered, and its out-linked front nodes
   * are extracted in turn, depth-first in surface order.
   */
  private void extract(XDedNode root) {
    boolean attach=false;
    boolean up=false;
    if (root.termhead!=null && root.termhead.btmparef.size() > 0)  attach = true;
    else {
      XDedNode tmp = root;
      while (tmp != null) {
        if (0 <= tmp.headidx && tmp.headidx < tmp.children.size()) {
          XDedNode head = (XDedNode)tmp.children.get(tmp.headidx);
          if (head.hasTag("PRD")) {
              up = true;
              break;
          } else tmp = head;
        } else tmp = null;
      }
    }
    LinkedList nodes = new LinkedList();
    extractOne(root, attach, up, nodes);
    while (nodes.size() > 0) {
        extract((XDedNode)nodes.removeFirst());
    }
  }

  // add extra nodes for template extraction
  private void addextranodes(XDedNode son) {
    // Works in post-order: leaves become anchors, then each cut child gets a new node placed
    // between it and son. Adjoin and sister-adjoin children get a copy of son as an adjunction
    // root that takes over the child's original link, with the child below it on an internal link.
    // Substitution and coordination children get a copy of the child as a substitution site,
    // linked internally to son, with the child keeping its original link below it.
    if (son.children.size() == 0) {
        son.nodetype = XDedNode.XNODE_ANCHOR;
        return;
    }
    // All descendants are rewritten before son's own child links are inspected, so the wrappers
    // added at this level are not walked again.
    for (int i=0; i<son.children.size(); i++)   addextranodes((XDedNode)son.children.get(i));
    for (int i=0; i<son.children.size(); i++) {
        XDedNode child = (XDedNode)son.children.get(i);
        switch (child.parentlink.getType()) {
          case XLink.XLINK_ADJOIN : {
                XDedNode tmp = new XDedNode(son);
                // the new tmp node takes over child's parent,
                tmp.parent = child.parent;
                tmp.parentlink = child.parentlink;
                son.children.set(i, tmp);
                // tmp takes over child as its only child,
                tmp.children.add(child);
                child.parent = tmp;
                child.parentlink = new XLink(XLink.XLINK_INTERNAL);
                tmp.childlink.add(child.parentlink);

                tmp.headidx = 0;
                tmp.termhead = child.termhead;
                tmp.nodetype = XDedNode.XNODE_ADJROOT;
                // fixAdjFoot reads tmp's parent and link, so it runs only after they are wired; it
                // adds the foot node under the new adjunction root.
                fixAdjFoot(tmp);
                break;
            }
          case XLink.XLINK_COORDL : {
                // put a new node tmp between child and its original parent
                XDedNode tmp = new XDedNode(child);
                tmp.parent = child.parent;
                tmp.parentlink = new XLink(XLink.XLINK_INTERNAL);
                son.children.set(i, tmp);
                son.childlink.set(i, tmp.parentlink);

                tmp.children.add(child);
                tmp.childlink.add(child.parentlink);
                child.parent = tmp;

                tmp.headidx = 0;
                tmp.termhead = child.termhead;
                tmp.nodetype = XDedNode.XNODE_SUBSITE;
                break;
            }
          case XLink.XLINK_SUBSTI : {
                XDedNode tmp = new XDedNode(child);
                tmp.parent = child.parent;
                tmp.parentlink = new XLink(XLink.XLINK_INTERNAL);
                son.children.set(i, tmp);
                son.childlink.set(i, tmp.parentlink);

                tmp.children.add(child);
                tmp.childlink.add(child.parentlink);
                child.parent = tmp;

                tmp.headidx = 0;
                tmp.termhead = child.termhead;
                tmp.nodetype = XDedNode.XNODE_SUBSITE;
                break;
            }
          // Unlike the adjoin case, a sister adjunction gets no foot node.
          case XLink.XLINK_SISADJ : {
                XDedNode tmp = new XDedNode(son);
                tmp.parent = child.parent;
                tmp.parentlink = child.parentlink;
                son.children.set(i, tmp);
                tmp.children.add(child);
                child.parent = tmp;
                child.parentlink = new XLink(XLink.XLINK_INTERNAL);
                tmp.childlink.add(child.parentlink);

                tmp.headidx = 0;
                tmp.termhead = child.termhead;
                tmp.nodetype = XDedNode.XNODE_ADJROOT;
                break;
            }
        }
    }
  }

  /**
   * Sets haspropexist on a node whose paref relates to tophead's bottom PA references, and
   * haspropunder on an internal descendant that has such a node below it. Each externally linked
   * child and each coordination child restarts the search as its own tophead.
   */
  private boolean setPropExist(XDedNode tophead, XDedNode son) {
    if (son.nodetype == XDedNode.XNODE_COORD) {
        // each child starts its own search
        for (int i=0; i<son.children.size(); i++) {
            XDedNode child = (XDedNode)son.children.get(i);
            setPropExist(child, child);
        }
        son.haspropexist = XPARef.hasPARelation(tophead.btmparef, son.paref);
        return son.haspropexist;
    } else if (tophead.btmparef.size() == 0) {
        // without a proposition, search breadth-first for nodes that have one
        LinkedList q = new LinkedList();
        q.add(tophead);
        while (q.size() > 0) {
            XDedNode child = (XDedNode) q.removeFirst();
            if (child.btmparef.size() == 0) {
                for (int i=0; i<child.children.size(); i++)
                    q.addLast(child.children.get(i));
            } else {
                setPropExist(child, child);
            }
        }
        // The breadth-first search does not go below a node that has a proposition, because that
        // node handles its own subtree.
        return false;
    } else if (son.children.size() == 0) {
        // if it is a leaf node
        son.haspropexist = XPARef.hasPARelation(tophead.btmparef, son.paref);
        return son.haspropexist;
    }
    // an external child whose paref relates to the tophead is marked as
    // existing; an internal child is searched further down.
    boolean hasbelow = false;
    for (int i=0; i<son.children.size(); i++) {
        XDedNode child = (XDedNode)son.children.get(i);
        if (((XLink)son.childlink.get(i)).isType(XLink.XLINK_INTERNAL)) {
            boolean below = setPropExist(tophead, child);
            hasbelow = hasbelow || below;
        } else {
            // The child's own subtree is scanned first, and the flag is set to true afterward so
            // that it overrides whatever that call left, for example on a leaf whose paref does
            // not relate to its own btmparef.
            if (XPARef.hasPARelation(tophead.btmparef, child.paref)) {
                setPropExist(child, child);
                child.haspropexist = true;
                hasbelow = true;
            } else {
                setPropExist(child, child);
            }
        }
    }
    // When son is tophead, the flag is left unchanged and its existing value is returned.
    if (tophead != son) son.haspropunder = hasbelow;
    return son.haspropunder;
  }

  /**
   * Works in post-order: leaves get headidx -1 and are their own termhead, and a node whose
   * headidx and termhead are already set keeps them. A normal node takes the first child that is
   * not adjoined or attached and shares its bottom PA references, falling back to XHeadTable; its
   * termhead is the chosen child's termhead.
   */
  private void setHead(XDedNode subtree) {
    if (subtree.children.size() == 0) {
        subtree.headidx = -1;
        subtree.termhead = subtree;
        return;
    }
    for (int i=0; i<subtree.children.size(); i++)   setHead((XDedNode)subtree.children.get(i));
    
    if (subtree.headidx != -1 && subtree.termhead != null)   return;
    switch (subtree.nodetype) {
        case XDedNode.XNODE_NORMAL : {
            int head = -1;
            // The shared-reference search runs only when the node has bottom PA references; it
            // compares both identity and contents.
            if (subtree.btmparef.size() > 0)
            for (int i=0; i<subtree.children.size(); i++) {
                XDedNode child = (XDedNode)subtree.children.get(i);
                XLink childlink = (XLink)subtree.childlink.get(i);
                if (!childlink.isType(XLink.XLINK_ADJOIN) && !childlink.isType(XLink.XLINK_ATTACH) && (child.btmparef == subtree.btmparef || child.btmparef.equals(subtree.btmparef))) {
                    head = i;
                    break;
                }
            }
            if (head == -1)   head = XHeadTable.getHead(subtree);
            subtree.headidx = head;
            if (head != -1) {
                subtree.termhead = ((XDedNode)subtree.children.get(subtree.headidx)).termhead;
            } else  XDebug.println("null normal head : "+info.toString(), 9);
            break;
        }
        // A coordination node takes as head its last internal child labeled CC, : or ",", and
        // otherwise its last internal child not labeled ".". For example, internal children NP CC
        // NP , NP . choose the "," at index 3.
        case XDedNode.XNODE_COORD : {
            int dephead = -1;
            boolean flag = false;
            for (int i=0; i<subtree.children.size(); i++) {
                XDedNode child = (XDedNode)subtree.children.get(i);
                XLink link = (XLink)subtree.childlink.get(i);
                String lbl = child.getLabel().getPrimary();

                if (link.isType(XLink.XLINK_INTERNAL) && (lbl.equals("CC") || lbl.equals(":") || lbl.equals(","))) {
                    dephead = i;
                    flag = true;
                }
            }
            if (flag == false) {
                for (int i=0; i<subtree.children.size(); i++) {
                    XDedNode child = (XDedNode)subtree.children.get(i);
                    XLink link = (XLink)subtree.childlink.get(i);
                    String lbl = child.getLabel().getPrimary();

                    if (link.isType(XLink.XLINK_INTERNAL) && !lbl.equals(".")) {
                        dephead = i;
                    }
                }
            }
            subtree.headidx = dephead;
            if (dephead != -1) {
                subtree.termhead = ((XDedNode)subtree.children.get(subtree.headidx)).termhead;
            } else XDebug.println("null corrd head : "+info.toString(), 7);
            // Under SPINE_NF every internal link of the coordination, including the head's,
            // becomes sister adjunction once the head is chosen.
            if (XModel.SPINE_NF) {
                for (int i=0; i<subtree.children.size(); i++) {
                    XDedNode child = (XDedNode)subtree.children.get(i);
                    XLink link = (XLink)subtree.childlink.get(i);
                    if (link.isType(XLink.XLINK_INTERNAL)) link.setType(XLink.XLINK_SISADJ);
                }
            }
            break;
        }
    }
  }

  /**
   * Works breadth-first from son along head children. Attach, adjoin and coordination children
   * become cut points, and attach links are retyped by setCutAttach. The head child is explored
   * further within the same tree, and a non-head child with a proposition below has its arguments
   * lifted. Any other non-head child becomes a cut point retyped by setCutPTB. Each cut point
   * starts its own setCut only after this tree's walk is done.
   */
  private void setCut(XDedNode son) {
    if (son.children.size() == 0)   return;
    LinkedList cutlist = new LinkedList();
    LinkedList bow = new LinkedList();
    cutlist.add(son);
    while (cutlist.size()>0) {
        XDedNode child = (XDedNode) cutlist.removeFirst();
        for (int i=0; i<child.children.size(); i++) {
            XDedNode grandchild = (XDedNode)child.children.get(i);
            if (grandchild.parentlink.isType(XLink.XLINK_ATTACH)) {
                grandchild.cutpoint = true;
                setCutAttach(grandchild);
                bow.add(grandchild);
            } else if (grandchild.parentlink.isType(XLink.XLINK_ADJOIN)) {
                grandchild.cutpoint = true;
                bow.add(grandchild);
            } else if (grandchild.parentlink.isType(XLink.XLINK_COORDL)) {
                grandchild.cutpoint = true;
                bow.add(grandchild);
            } else if (child.headidx == i) {
                cutlist.add(grandchild);
            } else if (grandchild.haspropunder) {
                // lift all arguments below it
                liftArgument(child, i, grandchild, bow);
            } else {
                grandchild.cutpoint = true;
                // set its link color for PTB style traversal.
                setCutPTB(grandchild);
                bow.add(grandchild);
            }
        }
    }
    while (bow.size() >0) {
        setCut((XDedNode)bow.removeFirst());
    }
  }

  /**
   * Replaces child under parent with the argument nodes that enumPropArgu finds below it. Each
   * argument climbs toward parent while it is the head of its parent or has no sibling carrying a
   * proposition flag, and every link it leaves is retyped to internal. The node reached is
   * detached and inserted at pos2+k with an attach link.
   */
  private void liftArgument(XDedNode parent, int pos2, XDedNode child, LinkedList bow) {
    Vector propentries = enumPropArgu(child);

    parent.remove(child);
    
    for (int k=0; k<propentries.size(); k++) {
        XDedNode root = (XDedNode)propentries.get(k);
        root.parentlink.setType(XLink.XLINK_INTERNAL);
        XDedNode somewhere = root;
        boolean outside = true;
        boolean head=(root.getNumInPar() == root.parent.headidx) ? true: false;
        for (int c=0; c<root.parent.children.size(); c++) {
            XDedNode bro = (XDedNode)root.parent.children.get(c);
            if (bro!=somewhere && (bro.haspropexist || bro.haspropunder))    outside=false;
        }
        while((outside || head) && somewhere.parent != parent) {
            somewhere.parentlink.setType(XLink.XLINK_INTERNAL);
            somewhere = somewhere.parent;
            head=(somewhere.getNumInPar() == somewhere.parent.headidx) ? true: false;
            outside=true;
            for (int c=0; c<somewhere.parent.children.size(); c++) {
                XDedNode bro = (XDedNode)somewhere.parent.children.get(c);
                if (bro!=somewhere && (bro.haspropexist || bro.haspropunder)) outside=false;
            }
        }
        
        // remove from its parent before insertChild to avoid offset change
        if (somewhere.parent!=null) {
            for (int i=0; i<somewhere.parent.children.size(); i++) {
                if (somewhere.parent.children.get(i) == somewhere) {
                    somewhere.parent.remove(somewhere);
                    break;
                }
            }
        }
        // The node that climbed takes the argument's paref, so setCutAttach resolves the relation
        // of the original argument.
        somewhere.paref = root.paref;
        
        parent.insertChild(pos2+k, somewhere, XLink.XLINK_ATTACH);
        // An insert at or before the head moves the head index one to the right.
        if (parent.headidx >= (pos2+k))  parent.headidx = parent.headidx+1;
        
        somewhere.cutpoint = true;
        setCutAttach(somewhere);
        bow.add(somewhere);
    }
  }
  
  /**
   * Like liftArgument, but it climbs only while no sibling has a proposition flag, ignores the
   * head position, leaves parent.headidx unchanged and clears the flags of the moved subtree with
   * clearPropMark.
   */
  private void liftArgument_old(XDedNode parent, int pos2, XDedNode child, LinkedList bow) {
    Vector propentries = enumPropArgu(child);

    parent.remove(child);
    
    for (int k=0; k<propentries.size(); k++) {
        XDedNode root = (XDedNode)propentries.get(k);
        root.parentlink.setType(XLink.XLINK_INTERNAL);
        XDedNode somewhere = root;
        boolean outside = true;
        for (int c=0; c<root.parent.children.size(); c++) {
            XDedNode bro = (XDedNode)root.parent.children.get(c);
            if (bro!=somewhere && (bro.haspropexist || bro.haspropunder))    outside=false;
        }
        while(outside && somewhere.parent != parent) {
            somewhere = somewhere.parent;
            outside=true;
            for (int c=0; c<somewhere.parent.children.size(); c++) {
                XDedNode bro = (XDedNode)somewhere.parent.children.get(c);
                if (bro!=somewhere && (bro.haspropexist || bro.haspropunder))    outside=false;
            }
        }
        
        // remove from its parent before insertChild to avoid offset change
        if (somewhere.parent!=null) {
            for (int i=0; i<somewhere.parent.children.size(); i++) {
                if (somewhere.parent.children.get(i) == somewhere) {
                    somewhere.parent.remove(somewhere);
                    break;
                }
            }
        }
        somewhere.paref = root.paref;
        
        parent.insertChild(pos2+k, somewhere, XLink.XLINK_ATTACH);
        clearPropMark(somewhere);
        
        somewhere.cutpoint = true;
        setCutAttach(somewhere);
        bow.add(somewhere);
    }
  }


  /**
   * Collects, left to right, the highest descendants marked haspropexist, going down only through
   * haspropunder nodes; the subtree of a marked node is not searched.
   */
  private Vector enumPropArgu(XDedNode node) {
    Vector ret = new Vector();
    for (int i=0; i<node.children.size(); i++) {
        XDedNode child = (XDedNode)node.children.get(i);
        if (child.haspropexist)  ret.add(child);
        else if (child.haspropunder) {
            Vector tmp2 = enumPropArgu(child);
            for (int j=0; j<tmp2.size(); j++)  ret.add(tmp2.get(j));
        }
    }
    return ret;
  }
  
  /**
   * Clears both flags on node and on its marked descendants, recursing only into haspropunder
   * children; a haspropexist child is cleared but its subtree is left as is.
   */
  private void clearPropMark(XDedNode node) {
    node.haspropexist = false;
    node.haspropunder = false;
    for (int i=0; i<node.children.size(); i++) {
        XDedNode child = (XDedNode)node.children.get(i);
        if (child.haspropexist) {
            child.haspropexist = false;
            child.haspropunder = false;
        } else if (child.haspropunder) {
             clearPropMark(child);
        }
    }
  }
  
  /**
   * Works like setCut, except that non-head children with a proposition below stay in the same
   * tree. A head child with none below, under a parent with no bottom PA references that does have
   * one below, becomes a substitution cut point. The dependents are then finished by setCut.
   */
  private void setCut_WideAdj(XDedNode son) {
    if (son.children.size() == 0)   return;
    LinkedList cutlist = new LinkedList();
    LinkedList bow = new LinkedList();
    cutlist.add(son);
    while (cutlist.size()>0) {
        XDedNode grandchild = (XDedNode) cutlist.removeFirst();
        for (int i=0; i<grandchild.children.size(); i++) {
            XDedNode child = (XDedNode)grandchild.children.get(i);
            if (child.parentlink.isType(XLink.XLINK_ATTACH)) {
                child.cutpoint = true;
                setCutAttach(child);
                bow.add(child);
            } else if (child.parentlink.isType(XLink.XLINK_ADJOIN)) {
                child.cutpoint = true;
                bow.add(child);
            } else if (child.parentlink.isType(XLink.XLINK_COORDL)) {
                child.cutpoint = true;
                bow.add(child);
            } else if (child.haspropunder) {
                cutlist.add(child);
            } else if ((grandchild.headidx == i) &&
                (grandchild.btmparef.size() == 0) &&
                !child.haspropunder && grandchild.haspropunder) {
                // attachment of adjunct at the head
                child.parentlink.setType(XLink.XLINK_SUBSTI);
                ((XLink)grandchild.childlink.get(i)).setType(XLink.XLINK_SUBSTI);
                child.cutpoint = true;
                bow.add(child);
            } else if (grandchild.headidx == i) {
                cutlist.add(child);
            } else {
                child.cutpoint = true;
                // set its link color for PTB style traversal.
                setCutPTB(child);
                bow.add(child);
            }
        }
    }
    while (bow.size() >0) {
        setCut((XDedNode)bow.removeFirst());
    }
  }


  /**
   * Chooses the link for a plain non-head cut. Under an S* or V* parent without SPINE_NF, the tags
   * SBJ, DTV, PUT or PRD give substitution and anything else gives sister adjunction; with
   * SPINE_NF all become sister adjunctions, and subjects record ARG0. Without SPINE_NF, a child of
   * PP to the right of the head is substituted, and everything else is sister-adjoined.
   */
  private void setCutPTB(XDedNode son) {
    String lbl = son.parent.getLabel().getPrimary();
    if (!XModel.SPINE_NF) {
        if (lbl.startsWith("S") || lbl.startsWith("V")) {
            if (son.hasTag("SBJ") || son.hasTag("DTV") || son.hasTag("PUT") || son.hasTag("PRD"))
                son.parentlink.setType(XLink.XLINK_SUBSTI);
            else son.parentlink.setType(XLink.XLINK_SISADJ);
            return;
        }
    } else {
        if (lbl.startsWith("S") || lbl.startsWith("V")) {
            son.parentlink.setType(XLink.XLINK_SISADJ);
            if (son.hasTag("SBJ")) {
                son.parentlink.argtype = "ARG0";
                son.parentlink.anti=false;
            }
            return;
        }
    }
    if (!XModel.SPINE_NF) {
        if (lbl.equals("PP")) {
            // left is the child's index; in PP over IN NP with head 0, the NP at 1 is greater than
            // 0 and is substituted.
            int left = 0;
            for (int i=0; i<son.parent.children.size(); i++) {
                XDedNode bro = (XDedNode)son.parent.children.get(i);
                if (bro == son) {
                    left = i;
                    break;
                }
            }
            if (left > son.parent.headidx) {
                son.parentlink.setType(XLink.XLINK_SUBSTI);
                return;
            }
        }
    }
    son.parentlink.setType(XLink.XLINK_SISADJ);
  }

  
  /**
   * Finds the nearest ancestor whose bottom PA references relate to son's paref. If there is none,
   * a head child becomes internal, and any other child is substituted, or sister-adjoined under
   * SPINE_NF.
   */
  private void setCutAttach(XDedNode son) {
    XDedNode ahead = son.parent;

    while (ahead != null) {
        if (XPARef.hasPARelation(ahead.btmparef, son.paref)) {
            break;
        }
        ahead = ahead.parent;
    }

    if (ahead == null) {
        if (son.getNumInPar() == son.parent.headidx) {
            son.parentlink.setType(XLink.XLINK_INTERNAL);
        } else
        if (!XModel.SPINE_NF) {
            son.parentlink.setType(XLink.XLINK_SUBSTI);
        } else {
            son.parentlink.setType(XLink.XLINK_SISADJ);
        }
        return;
    }

    // Tests each of son's PA references on its own against that ancestor. A related role of ARG0,
    // ARG1 or ARG2 gives substitution and any other role gives sister adjunction; SPINE_NF always
    // sister-adjoins and records the role. When several references relate, the last one decides.
    for (int i=0; i<son.paref.size(); i++) {
        XPARef pf = (XPARef)son.paref.get(i);
        Vector tmp = new Vector();
        tmp.add(pf);

        if (XPARef.hasPARelation(ahead.btmparef, tmp)) {
            String label = pf.pastruct.arrlbl[pf.propidx];

            if (!XModel.SPINE_NF) {
                if (!(label.equals("ARG0") || label.equals("ARG1") || label.equals("ARG2")))
                    son.parentlink.setType(XLink.XLINK_SISADJ);
                else
                    son.parentlink.setType(XLink.XLINK_SUBSTI);
            } else {
                son.parentlink.setType(XLink.XLINK_SISADJ);
                son.parentlink.argtype = label;
                son.parentlink.anti=false;
            }
        }
    }
  }


  /**
   * Returns the terminal under sentence with the smallest terminal number above pos, or null if
   * there is none; terminals 2, 5 and 7 with pos 4 give 5.
   */
  private XDedNode nextThread(XDedNode sentence, int pos) {
    Object[] nodes = sentence.getTerminals().toArray();
    int back = -1;
    XDedNode ret = null;
    for (int i=0; i<nodes.length; i++) {
        XDedNode com = (XDedNode)nodes[i];
        if (com.getTerminalNum() > pos && (back==-1 || com.getTerminalNum()<back)) {
            back = com.getTerminalNum();
            ret = com;
        }
    }
    return ret;
  }

  /**
   * Returns the terminal with the largest terminal number below pos, or null if there is none;
   * terminals 2, 5 and 7 with pos 4 give 2.
   */
  private XDedNode previousThread(XDedNode sentence, int pos) {
    Object[] nodes = sentence.getTerminals().toArray();
    int front = -1;
    XDedNode ret = null;
    for (int i=0; i<nodes.length; i++) {
        XDedNode com = (XDedNode)nodes[i];
        if (com.getTerminalNum() < pos && (front==-1 || com.getTerminalNum()>front)) {
            front = com.getTerminalNum();
            ret = com;
        }
    }
    return ret;
  }

  // insert the foot node between the terminals before and after the cut point
  private void insFootNode(XDedNode root, XDedNode front, XDedNode back, XDedNode child, int cutpt) {
    String lbl = child.getLabel().getPrimary();
    if (front == null) {
        // nothing before the cut point: put it at the most left
        root.insertChild(0, child, XLink.XLINK_INTERNAL);
        // Inserting at index 0 moves every child one to the right, so the head index moves with
        // them.
        root.headidx ++;
    } else if (back == null) {
        XDedNode king = front;
        if (lbl.startsWith("S") || lbl.startsWith("V")) {
            do {
                if (king == root) break;
                king = king.parent;
            }while (!king.getLabel().getPrimary().startsWith("VP") || !king.parentlink.isInternal());
        } else king = front.parent;
        king.insertChild(king.children.size(), child, XLink.XLINK_INTERNAL);
    } else {
        // find the lowest common ancestor of front and back
        Vector ft = new Vector();
        // ft and bk hold the paths from front and back up to root, not including root. The first
        // entry of ft that also appears in bk is their lowest common ancestor below root, and g
        // stays root when the paths meet only there.
        Vector bk = new Vector();
        XDedNode g;
        // first from bottom to top
        for (g=front; g != root; g = g.parent) ft.add(g);
        for (g = back; g != root; g = g.parent) bk.add(g);
        
        g = root;
        boolean frontexist = false;
        for (int i=0; i<ft.size(); i++) {
            for (int j=0; j<bk.size(); j++)
                if (ft.get(i) == bk.get(j)) {
                    g = (XDedNode)ft.get(i);
                    if (i > 0)  frontexist = true;
                    break;
                }
            // only trace up to one common node
            if (g != root)  break;
        }
        XDedNode parent = front;
        // An S* or V* foot again climbs from front toward g, stopping at an internally linked VP*;
        // any other foot goes directly under g.
        if (lbl.startsWith("S") || lbl.startsWith("V")) {
            do {
                if (parent == g)    break;
                parent = parent.parent;
            } while (!parent.getLabel().getPrimary().startsWith("VP") || !parent.parentlink.isInternal());
        } else {
            parent = g;
        }
        
        // keep the children ordered by terminal number
        int flag = 0;
        // Scanning from right to left, the foot goes just after the last child whose terminal
        // number (its first child's, for an inner node) is below cutpt. Children numbered 1, 4 and
        // 6 with cutpt 5 put it at index 2, and it goes at index 0 when none is lower.
        for (int i=parent.children.size()-1; i>=0; i--) {
            XDedNode activechild = (XDedNode) parent.children.get(i);
            if ( activechild.children.size() != 0 ) {   // not a leaf node
                activechild = (XDedNode)activechild.children.get(0);
            }
            if ( activechild.getTerminalNum() < cutpt ) {
                flag = i+1;
                break;
            }
        }
        // An insert at or before the head moves the head one to the right.
        if ( flag <= parent.headidx ) {
            parent.headidx = parent.headidx + 1;
        }
        parent.insertChild(flag, child, XLink.XLINK_INTERNAL);
    }
  }

  /**
   * cutpt is the terminal number of the head terminal of the node the adjunction root hangs under,
   * or 0 when that node has no termhead. The foot, a copy of the adjunction root, is placed
   * between the nearest terminals inside the adjunction root before and after that number.
   */
  private void fixAdjFoot(XDedNode adjnode) {
      int cutpt = 0;
      if (adjnode.parent.termhead!=null)  cutpt = adjnode.parent.termhead.getTerminalNum();
      if (adjnode.parentlink.isSubType(XLink.XLINK_ADJOIN_PRD)) {}
      XDedNode couldbefoot = previousThread(adjnode, cutpt);
      XDedNode couldbefoot0 = nextThread(adjnode, cutpt);
      XDedNode fakefoot = new XDedNode(adjnode);
      insFootNode(adjnode, couldbefoot, couldbefoot0, fakefoot, cutpt);
      // switch to foot anyway
      fakefoot.nodetype = XDedNode.XNODE_FOOT;
      // The foot gets its own empty bottom PA list, so it carries no proposition.
      fakefoot.btmparef = new Vector();
  }

  /**
   * Returns the standardized primary label. With details, it adds (be) for a V* leaf whose surface
   * is a form of be, and (by) for a PP whose first terminal is "by". When attach holds and root's
   * head has bottom PA references, it adds # if root's role is rel, and otherwise _ plus the
   * role's fourth character, so ARG1 gives _1. Otherwise, a SBJ-tagged node gets _0 when up is
   * set.
   */
  public static String getSynLabel(XDedNode son, boolean details, XDedNode root, boolean attach, boolean up) {
      String label = XLabel.getStd(son.getLabel().getPrimary());
      if (!details) {
        return label;
      } else {
          if (son.children.size() == 0 && label.startsWith("V")) {
              String word = son.getSurface();
              if (word != null) {
                  word = word.toLowerCase();
                  if (word.equals("is") || word.equals("are") || word.equals("am") || word.equals("was") || word.equals("were") || word.equals("be"))
                      label = label+"(be)";
              }
          }
          if (label.equals("PP")) {
              Object[] arr = son.getTerminals().toArray();
              // A PP with no terminals gets no (by) suffix.
              if (arr.length>0) {
                  XDedNode prep = (XDedNode)arr[0];
                  String word = prep.getSurface();
                  if (word!=null && word.toLowerCase().equals("by"))   label=label+"(by)";
              }
          }
          if (attach && root.termhead.btmparef.size() > 0) {
              XPARef currpaf = (XPARef) root.termhead.btmparef.get(0);
              XPARef rootpropparef = XDedNode.searchPA(root.paref, currpaf.pastruct);
              
              if (rootpropparef != null) {
                String nodepropgA=rootpropparef.pastruct.arrlbl[rootpropparef.propidx];
                if (nodepropgA.equals("rel")) {
                    label=label+"#";
                } else {
                    label=label+"_"+nodepropgA.substring(3,4);
                }
              }

          } else if (up &&  son.hasTag("SBJ")) {
            label=label+"_0";
          }
  
          return label;
      }
  }
}
