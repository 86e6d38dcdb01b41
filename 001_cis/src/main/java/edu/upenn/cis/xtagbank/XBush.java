/*
 * Reshapes one deduced tree, held as a root node plus its tree info, so that each verb
 * predicate-argument structure ends up in its own subtree. adjustPropFea first regroups argument
 * fragments listed in the prop map: scattered slope fragments are gathered under one parent, and
 * flat runs are grouped under a new node. The root then propagates its reference features and
 * fixes its links. splitWithProp drives a FIFO work queue that starts at the root's first child.
 * getRelNodes finds the highest non-noun nodes whose bottom references include a verb; each one is
 * either split into coordinated copies or has its arguments relinked, and any new subtrees are
 * queued for the same treatment. Once the queue is empty, MoreCoord marks S/SBAR coordination
 * nodes bottom-up and MoreAdjoin turns noun nodes that carry references into adjunction sites.
 */
package edu.upenn.cis.xtagbank;

import edu.upenn.cis.propbank.PredArgu;

import java.util.LinkedList;
import java.util.Vector;

/**
 *
 * Performs CoordAndAdjoin on each XTree
 *
 */
public class XBush {
    /**
     * Tree info for this tree: propidx selects its entries in XModel.propmap, it is passed to
     * propTideDown, and its text is used in debug messages.
     */
    public XTreeInfo info;
    /**
     * Processing always starts at root.children.get(0), so the root must have at least one child
     * before splitWithProp is called.
     */
    public XDedNode root;

    /**
     * FIFO queue of XDedNode subtree roots still waiting for CoordAndAdjoin; cutOneRel, splitCoord
     * and splitVerbShare all add to it.
     */
    private LinkedList todolist;

    public XBush(XDedNode r, XTreeInfo i) {
        this.root = r;
        this.info = i;

        this.todolist = new LinkedList();
    }

    /**
     * Appends at the tail, so subtrees are processed in the order in which they were discovered.
     */
    private void addTask(XDedNode p) {
        this.todolist.addLast(p);
    }

    /**
     * Order matters: correctSlope clears the aslope flag of each entry it handles, and correctFlat
     * only handles entries whose aslope is false, so slope fragments with fragsize other than 1
     * can be grouped again by correctFlat once they share a parent.
     */
    public void adjustPropFea() {
        // slope node
        this.correctSlope();
        // flat node
        this.correctFlat();

        // propagate prop features through the tree
        this.root.propReltoBot();
        // These propagation passes run only after both regroupings, so they see the reshaped tree.
        this.root.propSurgeUp();
        this.root.propTideDown(this.info);

        // fix link type
        this.root.fixLink();

    }

    // split coordination and adjunction, construct prop var
    public void splitWithProp() {

        // The queue-driven split runs first; MoreCoord and MoreAdjoin then work on the tree it
        // leaves behind.
        this.CoordAndAdjoin();

        // process multirel that cross S node
        this.MoreCoord((XDedNode) this.root.children.get(0));

        // process noun modifiers
        this.MoreAdjoin();

        // Run last, after every pass here that may reassign link types (COORDL, SISADJ, ADJOIN,
        // INTERNAL, ATTACH).
        this.root.fixLink();
    }

    /**
     * @param mr this is a node(root or child)
     *         1. this node is S type and not a predicate
     *         2. at least 2 of its internal children are S (or at least 2 are SBAR)
     *         and none is VP: make it multirel
     *         3. bottom up recursive
     */
    private void MoreCoord(XDedNode mr) {

        // Post-order: every child subtree is classified before its parent is examined, so nested
        // clauses are marked bottom-up.
        for (int i = 0; i < mr.children.size(); i++) {
            MoreCoord((XDedNode) mr.children.get(i));
        }

        String mrlbl = mr.getLabel().getPrimary();

        // The startsWith test admits any S-prefixed label, but only children labelled exactly S,
        // SBAR or VP are counted below.
        if (mrlbl.startsWith("S")) {
            // An empty btmparef means no predicate has its bottom at this node.
            if (mr.btmparef.size() == 0) {  // not a predicate
                int Sn = 0;
                int SBARn = 0;
                int VPn = 0;

                // Only children attached by an internal link are counted; attached, coordinated or
                // adjoined children do not count.
                for (int i = 0; i < mr.children.size(); i++) {
                    XDedNode child = (XDedNode) mr.children.get(i);
                    if (child.parentlink.isInternal()) {
                        String chlbl = child.getLabel().getPrimary();
                        if (chlbl.equals("S"))
                            Sn++;
                        else if (chlbl.equals("SBAR"))
                            SBARn++;
                        else if (chlbl.equals("VP"))
                            VPn++;
                    }
                }

                // important condition here:
                // when there is a VP among the children
                // we don't want to split at all !!!
                if (VPn != 0)
                    return;

                // Both conjuncts must be of the same kind. Children S, CC, S give Sn=2 and
                // SBARn=0, so the node becomes a coordination; children S and SBAR give 1 and 1,
                // so nothing changes.
                if ((Sn >= 2 && SBARn == 0) ||
                        (Sn == 0 && SBARn >= 2)) {
                    // Every internal S-prefixed child is relinked as a conjunct, including labels
                    // other than S and SBAR that were not counted.
                    for (int i = 0; i < mr.children.size(); i++) {
                        XDedNode child = (XDedNode) mr.children.get(i);
                        if (child.parentlink.isInternal()) {
                            String chlbl = child.getLabel().getPrimary();
                            if (chlbl.startsWith("S"))
                                child.parentlink.setType(XLink.XLINK_COORDL);
                        }
                    }
                    // MoreAdjoin skips nodes of this type.
                    mr.nodetype = XDedNode.XNODE_COORD;
                }
            }
        }
    }

    /**
     *          (1) find the smallest noun unit that has coreference
     *          (2) if one of its children is related to its btmparef
     *                  we regard it as an adjoin and split
     *              else
     *                  nothing should be done
     */
    private void MoreAdjoin() {

        // There are two phases. Candidates are first gathered breadth-first, and their reference
        // lists are only changed after the whole traversal has finished.
        LinkedList nlst = new LinkedList();
        LinkedList adjlst = new LinkedList();

        // Starts from the same node as the other passes; the traversal follows children of every
        // link type.
        nlst.add(this.root.children.get(0));

        while (nlst.size() > 0) {
            XDedNode nd = (XDedNode) nlst.removeFirst();
            String label = nd.getLabel().getPrimary();
            for (int i = 0; i < nd.children.size(); i++) {
                nlst.addLast(nd.children.get(i));
            }

            // only nouns are handled here
            if (nd.nodetype == XDedNode.XNODE_COORD ||
                    nd.parentlink.isType(XLink.XLINK_ADJOIN) ||
                    nd.btmparef.size() == 0 ||
                    !label.startsWith("N"))
                continue;

            // an adj should not modify the prop arguments
            boolean contInParent = false;
            // Only the first bottom reference of nd is compared, by pastruct identity. If the
            // parent also bottoms out in that structure, nd is part of the parent's own predicate
            // and is not treated as a modifier.
            for (int i = 0; i < nd.parent.btmparef.size(); i++) {
                XPARef pf = (XPARef) nd.parent.btmparef.get(i);
                if (pf.pastruct == ((XPARef) nd.btmparef.get(0)).pastruct)
                    contInParent = true;
            }
            if (contInParent)
                continue;

            // Is it a correct adjoin ??
            boolean isCorrect = false;
            // isCorrect ends up true if at least one child has a predicate-argument relation with
            // nd's bottom references.
            for (int i = 0; i < nd.children.size(); i++) {
                XDedNode c = (XDedNode) nd.children.get(i);
                isCorrect = ((isCorrect || XPARef.hasPARelation(nd.btmparef, c.paref)) ? true : false);
            }
            // A candidate with no related child is logged at level 9 and left unchanged.
            if (!isCorrect) {
                XDebug.println("error in moreadj : " + this.info, 9);
                continue;
            }
            // postpone adjunction action
            adjlst.add(nd);
        }

        // now we process coreference
        while (adjlst.size() > 0) {
            // Second phase: each candidate is rewritten in the order in which it was found.
            XDedNode nd = (XDedNode) adjlst.removeFirst();

            // Each pass handles the first bottom reference and then removes it, so the loop ends
            // once every bottom reference has been handled.
            while (nd.btmparef.size() > 0) {

                // num of btmparef is quite small
                XPARef bparef = (XPARef) nd.btmparef.get(0);

                for (int i = 0; i < nd.children.size(); i++) {
                    XDedNode child = (XDedNode) nd.children.get(i);

                    // first look whether the child's btmparef contains it
                    boolean containbtm = false;
                    // A child that itself bottoms out in the same structure carries the modifying
                    // predicate, so it becomes a sister adjunction with subtype XLINK_ADJOIN_RC.
                    for (int j = 0; j < child.btmparef.size(); j++) {
                        XPARef cbpf = (XPARef) child.btmparef.get(j);
                        if (cbpf.pastruct == bparef.pastruct)
                            containbtm = true;
                    }

                    if (containbtm) {
                        child.parentlink.setType(XLink.XLINK_SISADJ);
                        child.parentlink.setSubType(XLink.XLINK_ADJOIN_RC);
                        continue;
                    }

                    // then look whether the child's paref refers to it
                    XPARef parf =
                            XDedNode.searchPA(child.paref, bparef.pastruct);
                    // A child that is an argument of that structure has its matching reference
                    // copied onto nd, and the child is relinked as internal.
                    if (parf != null) {
                        nd.paref.add(parf);
                        child.parentlink.setType(XLink.XLINK_INTERNAL);
                    }
                }
                // remove modified argument
                nd.btmparef.remove(bparef);
            }
        }
    }

    // splitting tree at CoordAndAdjoin point
    private void CoordAndAdjoin() {

        // Seed the queue; the loop below runs until no split adds any more work.
        this.addTask((XDedNode) this.root.children.get(0));

        while (this.todolist.size() > 0) {
            // removeFirst together with addLast keeps the processing first-in first-out.
            XDedNode p = (XDedNode) this.todolist.removeFirst();

            if (XModel.debugSplit) {
                XDebug.println("" + p.getLabel(), 18);
                XDebug.println("" + p, 18);
            }

            // will add into todolist in it process !!!
            Vector result = this.getRelNodes(p);

            for (int i = 0; i < result.size(); i++) {
                XDedNode n = (XDedNode) result.get(i);

                // Nodes flagged multirel are split into coordinated copies; all other nodes have
                // their verb's arguments relinked.
                if (this.isCoord(n)) {
                    this.splitCoord(n);
                } else {
                    this.cutOneRel(n);
                }

                if (XModel.debugSplit) System.out.println("Done\n");
            }
        }
    }

    // returns: vector of XDedNode
    // get the highest non-noun nodes whose btmparef holds a verb predicate
    private Vector getRelNodes(XDedNode proot) {
        // Breadth-first search that stops descending at the first match, so only the highest
        // matching nodes are returned, and proot itself can be one of them. For S -> NP VP where
        // only VP holds a verb bottom reference, the result is [VP], and VP's children are never
        // visited.
        Vector result = new Vector();

        LinkedList nlst = new LinkedList();
        nlst.add(proot);

        while (nlst.size() > 0) {
            XDedNode pnext = (XDedNode) nlst.removeFirst();

            boolean bfound = false;

            // Noun-labelled nodes never match, but their internal children are still searched.
            if (!pnext.getLabel().getPrimary().startsWith("N"))
                for (int l = 0; l < pnext.btmparef.size(); l++) {
                    XPARef pf = (XPARef) pnext.btmparef.get(l);
                    if (pf.isverb)
                        bfound = true;
                }

            // Only internal child links are followed; attached or adjoined subtrees are treated as
            // already separated.
            if (bfound)
                result.add(pnext);
            else for (int j = 0; j < pnext.children.size(); j++)
                if (((XLink) pnext.childlink.get(j)).isInternal())
                    nlst.addLast(pnext.children.get(j));
        }

        return result;
    }

    // split a predicate argument structure
    private void cutOneRel(XDedNode p) {
        // get verb predicate
        XPARef verb = null;
        // If several verb references are present, the last one wins. getRelNodes only returns
        // nodes that have at least one, so verb is never null here.
        for (int i = 0; i < p.btmparef.size(); i++) {
            XPARef ref = (XPARef) p.btmparef.get(i);
            if (ref.isverb)
                verb = ref;
        }

        // Arguments of the verb, collected in left-to-right preorder.
        LinkedList Nd1Child = new LinkedList();

        LinkedList nlst = new LinkedList();
        nlst.addLast(p);

        // splitone turns true at the leaf that sameBtm matches with p, which is the verb position.
        // entryidx counts the arguments seen before that leaf. With subject NP, verb, object NP,
        // entryidx ends at 1.
        boolean splitone = false;
        int entryidx = 0;

        while (nlst.size() > 0) {
            XDedNode node = (XDedNode) nlst.removeFirst();

            // An argument node is recorded and not searched further; its inner structure belongs
            // to the argument.
            if (XPARef.hasPARelation(p.btmparef, node.paref)) {
                // argument of the verb
                Nd1Child.addLast(node);

                if (!splitone) {
                    entryidx++;
                }
                continue;
            }

            // a node having only btmparef heads another predicate,
            // unless it is the verb itself
            boolean apply = false;
            // A node with bottom references but no argument references heads some other predicate,
            // unless one of its verb bottoms is this verb's structure.
            if (node.paref.size() == 0 && node.btmparef.size() > 0) {
                apply = true;
                for (int ttlbtm = 0; ttlbtm < node.btmparef.size(); ttlbtm++) {
                    XPARef pf =
                            (XPARef) node.btmparef.get(ttlbtm);
                    if (pf.isverb && pf.pastruct == verb.pastruct)
                        apply = false;
                }
            }

            // istree is read before cloneAt rewrites the link, so only subtrees that were attached
            // internally, or had no parent link, are queued as new work.
            if (apply) {
                boolean istree = node.parentlink == null || node.parentlink.isInternal();

                XDedNode newnode = this.cloneAt(node);

                if (istree)
                    this.addTask(newnode);
                continue;
            }

            // splitone: left node is found
            if (!splitone && node.children.size() == 0)
                if (node.sameBtm(p)) {
                    splitone = true;
                }

            // Children are pushed onto the front in reverse, so the search stays in left-to-right
            // preorder.
            for (int j = node.children.size() - 1; j >= 0; j--)
                if (((XLink) node.childlink.get(j)).isInternal())
                    nlst.addFirst(node.children.get(j));
        }

        Object[] N1 = Nd1Child.toArray();

        boolean isPRDAux;

        // A noun-labelled node is never treated as a predicative auxiliary.
        if (p.getLabel().getPrimary().startsWith("N"))
            isPRDAux = false;
        else
            isPRDAux = isPrdAux(N1, verb, entryidx);

        // Ordinary case: each argument that has a reference to this verb is switched to an attach
        // link, and it is queued if it was an internal subtree.
        if (!isPRDAux)
            for (int j = 0; j < N1.length; j++) {
                XDedNode n = (XDedNode) N1[j];
                if (XDedNode.searchPA(n.paref, verb.pastruct) == null) {
                    XDebug.println("searchPA Error: " + n.getLabel() + " " + this.info, 9);
                    continue;
                }

                boolean istree = n.parentlink == null || n.parentlink.isInternal();

                XDedNode newnode = this.cloneAt(n);

                if (istree)
                    this.addTask(newnode);
            }
        else {
            // Auxiliary case: a new node copied from p takes over p's place. Split arguments are
            // moved under it, and memidx counts the moved arguments that lay before the verb,
            // which is the index at which p is reinserted.
            int memidx = 0;
            XDedNode curnode = new XDedNode(p);
            // simply move those non-verb argument to subroot
            curnode.btmparef = new Vector();

            for (int j = 0; j < N1.length; j++) {
                XDedNode n = (XDedNode) N1[j];
                XPARef ref =
                        XDedNode.searchPA(n.paref, verb.pastruct);
                if (ref == null) {
                    XDebug.println("searchPA Error: " + this.info, 10);
                } else {
                    if (!ref.pastruct.asplit[ref.propidx][ref.corefidx]) {
                        // This is when coreference is broken
                    } else {
                        // Empty arguments stay where they are, but their reference is still lifted
                        // to curnode.
                        if (!n.isEmpty()) {
                            // move the argument up to curnode
                            if (j < entryidx)
                                memidx++;
                            n.parent.remove(n);
                            curnode.addChild(n);
                        }
                        // curnode keeps at most one reference to the verb's structure.
                        if (XDedNode.searchPA(curnode.paref, verb.pastruct) == null)
                            curnode.paref.add(ref);

                        // Every reference to the verb's structure is stripped from the moved
                        // argument; l-- makes up for the shift after each removal.
                        for (int l = 0; l < n.paref.size(); l++) {
                            XPARef rr = (XPARef) n.paref.get(l);
                            if (rr.pastruct == verb.pastruct) {
                                n.paref.remove(l--);
                            }
                        }
                    }
                }
            }

            // insert to propTree
            XDedNode par = p.parent;

            // p's index in its parent; it stays 0 if p is not found among the children.
            int newIdx = 0;

            for (int i = 0; i < par.children.size(); i++) {
                if (par.children.get(i) == p)
                    newIdx = i;
            }

            // curnode replaces p in the parent and keeps p's original parent link.
            par.setChild(newIdx, curnode);
            curnode.parentlink = p.parentlink;

            // remove all btmref related to this verb in upper level
            for (int i = 0; i < curnode.parent.btmparef.size(); i++)
                if (((XPARef) curnode.parent.btmparef.get(i)).pastruct == verb.pastruct) {
                    curnode.parent.btmparef.remove(i--);
                }

            // p goes back in between its arguments as a PRD adjunction. With moved arguments [NP,
            // ADJP] and entryidx=1, memidx=1, so curnode's children become NP, p, ADJP.
            curnode.insertChild(memidx, p, XLink.XLINK_ADJOIN);
            p.parentlink.setSubType(XLink.XLINK_ADJOIN_PRD);

            // left/right neighbours of the inserted node
            int childsize = curnode.children.size();
            XDedNode firstchild = (XDedNode) curnode.children.firstElement();
            XDedNode lastchild = (XDedNode) curnode.children.lastElement();

            // The neighbour indices are clamped: with memidx=0 the left neighbour is p itself, and
            // when p is last the right neighbour is p as well.
            int leftidx = (memidx - 1 >= 0 ? memidx - 1 : 0);
            int rightidx = (memidx + 1 < curnode.children.size() ? memidx + 1 : curnode.children.size() - 1);

            XDedNode leftchild = (XDedNode) curnode.children.get(leftidx);
            XDedNode rightchild = (XDedNode) curnode.children.get(rightidx);

            // Terminal numbers are refreshed after the moves above, before they are compared as
            // positions.
            firstchild.fixTerminalNum();
            leftchild.fixTerminalNum();
            rightchild.fixTerminalNum();
            lastchild.fixTerminalNum();

            int fstidx = firstchild.getTerminalNum();
            int lftidx = leftchild.getTerminalNum();
            int rigidx = rightchild.getTerminalNum();
            int lstidx = lastchild.getTerminalNum();

            // move children of p lying outside the verb span up to curnode
            for (int k = 0; k < p.children.size(); k++) {
                XDedNode cds = (XDedNode) p.children.get(k);
                cds.fixTerminalNum();
                int cidx = cds.getTerminalNum();

                boolean deep = false;

                // memidx>=1 means at least one argument sits left of p.
                if (memidx >= 1 && cidx < fstidx) {
                    p.remove(cds);
                    curnode.smartInsertChild(cds);
                    k--;
                } else if (memidx >= 2 && fstidx < cidx && cidx < lftidx) {
                    p.remove(cds);
                    curnode.smartInsertChild(cds);
                    k--;
                } else if (lftidx < cidx && cidx < rigidx) {
                    // do nothing
                } else if (memidx <= childsize - 3 && rigidx < cidx && cidx < lstidx) {
                    p.remove(cds);
                    curnode.smartInsertChild(cds);
                    k--;
                } else if (memidx <= childsize - 2 && lstidx < cidx && (deep || XDedNode.searchPA(cds.paref, verb.pastruct) == null)) {
                    p.remove(cds);
                    curnode.smartInsertChild(cds);
                    k--;
                    deep = true;
                }
            }

            // Features are propagated again from curnode, because its children have changed.
            curnode.propSurgeUp();
            curnode.propTideDown(this.info);

            // Both halves are queued: curnode for its remaining arguments and p for whatever it
            // still contains.
            this.addTask(curnode);
            this.addTask(p);
        }
    }

    // true if the verb is a predicative auxiliary and one of its
    // split ARG0/ARG1 arguments (other than SBAR) is predicative
    private boolean isPrdAux(Object[] N, XPARef verb, int entryIdx) {

        // Returns true only when the verb lemma is in XTreeFamLib.ptbprdaux and at least one
        // argument whose reference is split and labelled ARG0 or ARG1 is a non-SBAR node that
        // isPrd accepts.
        boolean res = false;
        boolean isadj = false;

        boolean haveleft = false;
        boolean haveright = false;

        XDedNode firstnode = null;
        XDedNode firstright = null;

        XDedNode curnode = null;

        String vlb = verb.pastruct.lemma;

        if (!XTreeFamLib.ptbprdaux.contains(vlb))
            return false;

        for (int i = 0; i < N.length; i++) {

            curnode = (XDedNode) N[i];

            // here we only consider those with coref
            XPARef pval = XDedNode.searchPA(curnode.paref, verb.pastruct);

            if (pval == null) {
                XDebug.println("searchPA Error: " + this.info, 11);
                continue;
            }

            // Argument labels are indexed by propidx, and the split flags by propidx and then
            // corefidx.
            String lb = pval.pastruct.arrlbl[pval.propidx];
            boolean flag = (pval.pastruct.asplit[pval.propidx][pval.corefidx]) &&
                    (lb.equals("ARG0") || lb.equals("ARG1"));
            if (flag) {
                if (i < entryIdx)
                    haveleft = true;
                else
                    haveright = true;

                if (!curnode.getLabel().getPrimary().equals("SBAR") &&
                        curnode.isPrd())
                    isadj = true;

                if (firstnode == null)
                    firstnode = curnode;
                if (firstright == null && haveright)
                    firstright = curnode;
            }
        }

        if (isadj)
            res = true;

        return res;
    }

    private boolean isPrdAux_old(Object[] N, XPARef verb, int entryIdx) {

        boolean res = false;
        boolean isadj = false;

        boolean haveleft = false;
        boolean haveright = false;

        XDedNode firstnode = null;
        XDedNode firstright = null;

        XDedNode curnode = null;

        for (int i = 0; i < N.length; i++) {

            curnode = (XDedNode) N[i];

            // here we only consider those with coref
            XPARef pval = XDedNode.searchPA(curnode.paref, verb.pastruct);

            if (pval == null) {
                XDebug.println("searchPA Error: " + this.info, 9);
                continue;
            }

            boolean flag = (pval.pastruct.asplit[pval.propidx][pval.corefidx]);
            if (flag) {
                if (i < entryIdx)
                    haveleft = true;
                else
                    haveright = true;

                if (curnode.isPrd())
                    isadj = true;

                if (firstnode == null)
                    firstnode = curnode;
                if (firstright == null && haveright)
                    firstright = curnode;
            }
        }

        if (isadj)
            return true;

        if (haveleft && haveright) {
            if (firstnode != null) {
                String plab = firstnode.parent.getLabel().getPrimary();
                if (!plab.startsWith("S") && !plab.startsWith("V")) {
                    res = true;
                }
            }

            if (!res && firstright != null && firstnode != null) {
                // check the terminals in between for a separator
                Object[] xcnodelst = this.root.getTerminals().toArray();
                Object[] leftterv = firstnode.getTerminals().toArray();
                Object[] rigtterv = firstright.getTerminals().toArray();

                int leftidx = firstnode.getTerminalNum();
                int rigtidx = firstright.getTerminalNum();

                boolean separated = false;
                for (int k = leftidx + leftterv.length; k <= rigtidx; k++) {
                    String lab = ((XDedNode) xcnodelst[k]).getLabel().getPrimary();
                    if (lab.equals(":") || lab.equals(",")) {
                        separated = true;
                        break;
                    }
                }

                if (!separated)
                    res = true;

                return res;
            }
        }

        return res;
    }

    /**
     * Returns p itself, not a copy. An internal link becomes a fresh attach link, and that same
     * link object is written into the parent's childlink slot so that both sides share it.
     */
    private XDedNode cloneAt(XDedNode p) {

        if (p.parentlink.isType(XLink.XLINK_INTERNAL)) {
            p.parentlink = new XLink(XLink.XLINK_ATTACH);
        }

        // update the link stored in the parent
        for (int i = 0; i < p.parent.children.size(); i++) {
            XDedNode child = (XDedNode) p.parent.children.get(i);
            if (child == p) {
                p.parent.childlink.set(i, p.parentlink);
                break;
            }
        }
        return p;
    }

    // insert a copy of p between p and its children
    private XDedNode realCloneAt(XDedNode p) {

        XDedNode newnode = new XDedNode(p);
        newnode.parent = p;
        newnode.parentlink = new XLink(XLink.XLINK_ATTACH);

        newnode.children = p.children;
        p.children = new Vector();
        p.children.add(newnode);
        // change parent here!!!
        for (int i = 0; i < newnode.children.size(); i++) {
            XDedNode child = (XDedNode) newnode.children.get(i);
            child.parent = newnode;
        }

        newnode.childlink = p.childlink;
        p.childlink = new Vector();
        p.childlink.add(newnode.parentlink);

        newnode.multirel = p.multirel;
        newnode.coordpnt = p.coordpnt;
        p.coordpnt = false;

        return newnode;
    }

    /**
     * Only the multirel flag decides whether the coordination split is used.
     */
    private boolean isCoord(XDedNode n) {


        if (n.multirel)
            return true;


        return false;
    }

    /**
     * The loop descends from n through the first multirel child at each level until it reaches the
     * node flagged coordpnt. The children of that node are the candidate conjuncts.
     */
    private void splitCoord(XDedNode n) {

        // descend along multirel children to the coordination point
        XDedNode guardSpan = n;

        while (!guardSpan.coordpnt) {
            for (int i = 0; i < guardSpan.children.size(); i++) {
                XDedNode tmpn = (XDedNode) guardSpan.children.get(i);
                if (tmpn.multirel) {
                    guardSpan = tmpn;
                    break;
                }
            }
        }

        // the coordination point is a leaf: the verb is shared
        if (guardSpan.children.size() == 0) {
            XDebug.println("Sharing verb: " + this.info.toString(), 5);
            this.splitVerbShare(n);
            return;
        }

        // count children heading a relation of their own
        int amont = 0;
        // A conjunct is a child that has bottom references but no argument references, meaning it
        // heads a relation of its own.
        for (int i = 0; i < guardSpan.children.size(); i++) {
            XDedNode tmpn = (XDedNode) guardSpan.children.get(i);
            if (tmpn.btmparef.size() > 0 && (tmpn.paref.size() == 0))
                amont++;
        }

        XDedNode[] relChild = new XDedNode[amont];
        int rdx = 0;
        int rstidx = -1; // first part of relation

        for (int i = 0; i < guardSpan.children.size(); i++) {
            XDedNode tmpn = (XDedNode) guardSpan.children.get(i);
            if (tmpn.btmparef.size() > 0 && (tmpn.paref.size() == 0)) {
                relChild[rdx++] = tmpn;
                if (rstidx == -1)
                    rstidx = i;
                // A leaf conjunct is wrapped: a copy becomes its only child and the original is
                // relabelled VP, so the material copied in below has a node to attach to.
                if (tmpn.children.size() == 0) {
                    // wrap a lonely leaf into a VP
                    XDedNode lap = new XDedNode(tmpn);
                    tmpn.setLabel("VP");
                    tmpn.addChild(lap);
                }
            }
        }

        XDedNode[] newnode = new XDedNode[amont];
        XDedNode[] partnd = new XDedNode[amont];

        XDedNode[] rmLst = new XDedNode[1];
        // copy first
        rmLst[0] = guardSpan;
        // n is duplicated once per conjunct, with guardSpan passed as the one-element array, and
        // the copy's coordination point is found by the same walk as above.
        for (int i = 0; i < amont; i++) {
            newnode[i] = n.duplicate(rmLst);

            partnd[i] = newnode[i];

            // search the copy for its coordination point
            while (!partnd[i].coordpnt) {
                for (int j = 0; j < partnd[i].children.size(); j++) {
                    XDedNode tmpn = (XDedNode) partnd[i].children.get(j);
                    if (tmpn.multirel) {
                        partnd[i] = tmpn;
                        break;
                    }
                }
            }

            int insertPt = 0;

            // nodes before the first / after the last conjunct are shared
            for (int j = 0; j < guardSpan.children.size(); j++) {

                XDedNode jNode = (XDedNode) guardSpan.children.get(j);

                if ((i == 0 && jNode.getTerminalNum() < relChild[0].getTerminalNum()) ||
                        (i == amont - 1 && jNode.getTerminalNum() > relChild[amont - 1].getTerminalNum())) {
                    XDedNode jDup = jNode.duplicate(new XDedNode[0]);
                    if (jNode.getTerminalNum() < relChild[i].getTerminalNum())
                        relChild[i].insertChild(insertPt++,
                                jDup, jNode.parentlink.getType());
                    else relChild[i].addChild(jDup, jNode.parentlink.getType());
                }
            }

            // If the coordination point is the copy's top node, the conjunct itself becomes that
            // copy.
            if (partnd[i].parent == null) {
                newnode[i] = relChild[i];
            } else {
                // replace link of parent
                for (int j = 0; j < partnd[i].parent.children.size(); j++)
                    if (partnd[i].parent.children.get(j) == partnd[i]) {
                        partnd[i].parent.setChild(j, relChild[i]);
                    }
            }

            // Breadth-first pass over the copy. Nodes matching n's bottom take the conjunct's
            // bottom references and multirel flag; every other node drops argument references that
            // relate to n's bottom but not to this conjunct's.
            LinkedList hstlst = new LinkedList();
            hstlst.add(newnode[i]);
            while (hstlst.size() > 0) {
                // remove unnecessary pargraph reference
                XDedNode n2 = (XDedNode) hstlst.removeFirst();
                boolean localbnd = n2.sameBtm(n);
                if (localbnd) {
                    n2.btmparef = relChild[i].btmparef;
                    n2.multirel = relChild[i].multirel;
                } else {
                    for (int j = 0; j < n2.paref.size(); j++) {
                        Vector hsv = new Vector();
                        hsv.add(n2.paref.get(j));
                        if (XPARef.hasPARelation(n.btmparef, hsv) &&
                                !XPARef.hasPARelation(relChild[i].btmparef, hsv))
                            n2.paref.remove(j--);
                    }
                }

                // breadth first search
                for (int j = 0; j < n2.children.size(); j++)
                    hstlst.addLast(n2.children.get(j));
            }
        }

        // guardSpan's children are captured before n's lists are replaced, which matters when
        // guardSpan is n itself.
        Vector targlst = guardSpan.children;

        n.nodetype = XDedNode.XNODE_COORD;
        n.children = new Vector();
        n.childlink = new Vector();

        // n becomes the coordination node. Each conjunct copy is added with a COORDL link, and
        // children between the first and the last conjunct, such as a conjunction, are added
        // internally. Everything added is queued, while the material outside that span was already
        // copied into the conjuncts.
        int jdx = 0;
        // put split point to the tree
        for (int i = 0; i < targlst.size(); i++) {
            XDedNode tmpn = (XDedNode) targlst.get(i);
            if (tmpn.btmparef.size() > 0 && (tmpn.paref.size() == 0)) {
                n.addChild(newnode[jdx], XLink.XLINK_COORDL);
                this.addTask(newnode[jdx]);
                jdx++;
            } else if (tmpn.getTerminalNum() > relChild[0].getTerminalNum() &&
                    tmpn.getTerminalNum() <= relChild[relChild.length - 1].getTerminalNum()) {
                // other conjuction
                n.addChild(tmpn, XLink.XLINK_INTERNAL);
                this.addTask(tmpn);
            }
        }
    }

    /////////////////////////////////////////////////
    // split a node sharing one verb among several predicates:
    // one copy per predicate, each keeping only its own references
    /////////////////////////////////////////////////
    private void splitVerbShare(XDedNode n) {

        // One copy of n is made per bottom reference. Nodes holding the i-th structure keep only
        // that structure. Other nodes that relate to any of the structures keep only references to
        // the i-th, or are removed from their parent when they relate only to other structures.
        Vector secNodes = new Vector();


        for (int i = 0; i < n.btmparef.size(); i++) {
            secNodes.add(n.btmparef.get(i));
        }

        // decide number of new nodes to create
        int amont = n.btmparef.size();

        // create new nodes
        XDedNode[] newnode = new XDedNode[amont];

        // queue for going through newly created nodes
        LinkedList hstlst = new LinkedList();
        hstlst.add(n);

        XDedNode[] rmLst = new XDedNode[0];
        // copy first
        for (int i = 0; i < amont; i++) {
            newnode[i] = n.duplicate(rmLst);

            hstlst = new LinkedList();

            hstlst.addFirst(newnode[i]);

            while (hstlst.size() > 0) {
                // remove unnecessary pargraph reference
                XDedNode n2 = (XDedNode) hstlst.removeFirst();
                boolean localbnd =
                        (XDedNode.searchPA(n2.btmparef,
                                ((XPARef) secNodes.get(i)).pastruct) != null);

                // here we share the verb,
                if (localbnd) {
                    // A node that holds this structure is no longer a coordination inside its
                    // copy.
                    n2.multirel = false;
                    n2.coordpnt = false;
                    for (int j = 0; j < n2.btmparef.size(); j++) {
                        XPARef copyBtm =
                                (XPARef) n2.btmparef.get(j);
                        if (copyBtm.pastruct !=
                                ((XPARef) secNodes.get(i)).pastruct)
                            n2.btmparef.remove(j--);
                    }

                } else {
                    Vector lst = new Vector();
                    lst.add(secNodes.get(i));

                    // check
                    if (XPARef.hasPARelation(secNodes, n2.paref)) {
                        if (XPARef.hasPARelation(lst, n2.paref)) {
                            for (int j = 0; j < n2.paref.size(); j++) {
                                XPARef copyBtm = (XPARef) n2.paref.get(j);
                                if (copyBtm.pastruct != ((XPARef) secNodes.get(i)).pastruct)
                                    n2.paref.remove(j--);

                            }
                        } else {
                            // belongs only to other predicates
                            for (int k = 0; k < n2.parent.children.size(); k++)
                                if (n2.parent.children.get(k) == n2)
                                    n2.parent.remove(n2);

                        }

                    }

                }

                for (int j = 0; j < n2.children.size(); j++)
                    hstlst.addLast(n2.children.get(j));
            }
        }

        // n becomes a coordination node whose COORDL children are the cleaned copies, and each
        // copy is queued for further splitting.
        n.nodetype = XDedNode.XNODE_COORD;
        n.children = new Vector();
        n.childlink = new Vector();

        // put split point to the tree
        for (int i = 0; i < amont; i++) {
            n.addChild(newnode[i], XLink.XLINK_COORDL);
            newnode[i].cleanup();
            this.addTask(newnode[i]);
        }
    }


    /////////////////////////////////////////////////
    public void correctSlope() {
        // process all slope node
        Vector vct = (Vector) XModel.propmap.get(this.info.propidx);

        // Trees without prop-map entries are left unchanged.
        if (vct == null) return;

        for (int i = 0; i < vct.size(); i++) {
            PredArgu arg = (PredArgu) vct.get(i);
            for (int j = 0; j < arg.aslope.length; j++)
                for (int k = 0; k < arg.aslope[j].length; k++) {
                    // Only slope fragments that are not split are handled, with ttlnum set to the
                    // number of fragments expected for that argument.
                    if (arg.aslope[j][k] && !arg.asplit[j][k]) {
                        // take care of this slope node
                        XSlopePara para = new XSlopePara();
                        para.ttlnum = arg.fragsize[j][k];
                        this.oneSlope(this.root, arg, j, k, para);

                        // merge the references under the common parent
                        this.mergeSlopeRef(para.par, arg, j, k);

                        // finally set it up
                        arg.aslope[j][k] = false;
                    }
                }
        }

    }

    /**
     * For each child of mainpar, a preorder walk of its subtree finds the first matching
     * reference. That reference is added to the child unless the child already has it, and
     * matching references below the child are removed, so each child carries the argument once.
     */
    private void mergeSlopeRef(
            XDedNode mainpar, PredArgu arg, int prop, int coref) {

        for (int i = 0; i < mainpar.children.size(); i++) {
            XDedNode curchr = (XDedNode) mainpar.children.get(i);
            boolean findFirst = false;

            LinkedList ndlst = new LinkedList();
            ndlst.add(curchr);

            XPARef curpara = XDedNode.searchPA(curchr.paref, arg);

            // Matches are tested by prop index and coref index against the reference that searchPA
            // finds for arg.
            boolean cur = curpara != null && curpara.propidx == prop && curpara.corefidx == coref;

            if (cur)
                findFirst = true;

            while (ndlst.size() > 0) {
                XDedNode nd = (XDedNode) ndlst.removeFirst();

                boolean flag = false;
                curpara = XDedNode.searchPA(nd.paref, arg);

                flag = curpara != null && (curpara.propidx == prop) && (curpara.corefidx == coref);

                // lift the reference to the child of mainpar
                if (!findFirst && flag) {
                    // A deeper match is lifted onto the child of mainpar; only the first match per
                    // child is lifted.
                    curchr.paref.add(curpara);

                    findFirst = true;
                }
                if (nd != curchr && flag) {
                    nd.paref.removeElement(curpara);
                }

                for (int j = nd.children.size() - 1; j >= 0; j--)
                    ndlst.addFirst(nd.children.get(j));
            }
        }
    }

    /**
     * Recursive preorder walk whose state is kept in para. The first matching node sets para.par
     * to its own parent. Later matches are counted and moved under para.par unless it already
     * dominates them. Matching nodes are not searched further.
     */
    private void oneSlope(XDedNode curnode, PredArgu arg, int prop, int coref, XSlopePara para) {

        boolean flag = false;

        // cur search link
        XPARef curpara = XDedNode.searchPA(curnode.paref, arg);

        flag = curpara != null && (curpara.propidx == prop) && (curpara.corefidx == coref);

        if (para.findFirst && flag) {
            para.findnum++;
            if (!curnode.dominatedBy(para.par)) {
                curnode.parent.remove(curnode);
                para.par.smartInsertChild(curnode);
            }
        }
        else if (!para.findFirst && flag) {
            para.findFirst = true;
            para.first = curnode;
            para.par = curnode.parent;
            para.findnum = 1;
        }
        else if (para.findFirst && !flag) {

            // While fewer than ttlnum fragments have been seen, the search goes on into this
            // node's children.
            if (para.findnum < para.ttlnum) {
                LinkedList ndlst = new LinkedList();
                for (int j = 0; j < curnode.children.size(); j++)
                    ndlst.add((XDedNode) curnode.children.get(j));
                while (ndlst.size() > 0) {
                    XDedNode xnod = (XDedNode) ndlst.removeFirst();
                    oneSlope(xnod, arg, prop, coref, para);
                }
            } else {
                // Once all fragments are found, a node that para.par dominates but does not
                // directly parent is lifted to become its child. With ttlnum=2 this flattens
                // whatever lies between the fragments.
                if (curnode.dominatedBy(para.par) && (curnode.parent != para.par)) {
                    curnode.parent.remove(curnode);
                    para.par.smartInsertChild(curnode);
                }
            }
        }
        else if (!para.findFirst && !flag) {

            // No fragment has been seen yet, so the walk simply descends.
            LinkedList ndlst = new LinkedList();
            for (int j = 0; j < curnode.children.size(); j++)
                ndlst.add((XDedNode) curnode.children.get(j));
            while (ndlst.size() > 0) {
                XDedNode xnod = (XDedNode) ndlst.removeFirst();
                oneSlope(xnod, arg, prop, coref, para);
            }

        }
    }

    // group the fragments of a flat argument (fragsize != 1,
    // neither slope nor split) under a new node
    public void correctFlat() {
        // process all special node

        Vector vct = (Vector) XModel.propmap.get(this.info.propidx);

        if (vct == null) return;

        for (int i = 0; i < vct.size(); i++) {
            PredArgu arg = (PredArgu) vct.get(i);

            for (int j = 0; j < arg.aslope.length; j++)
                for (int k = 0; k < arg.aslope[j].length; k++) {
                    // Entries whose aslope was cleared by correctSlope also qualify here.
                    if (arg.fragsize[j][k] != 1 && (!arg.aslope[j][k]) && !arg.asplit[j][k])
                        this.oneFlat(this.root, arg, j, k);
                }
        }

    }

    /**
     * A breadth-first search finds the first node carrying the argument. Its siblings are then
     * scanned, and each run of argument nodes, with ":", "," or "PRN" allowed inside the run, is
     * gathered under a TEMP node. For children NP, ",", NP, VP where both NPs match, the run ends
     * at VP and NP , NP is grouped under one node at index 0.
     */
    private void oneFlat(XDedNode cur, PredArgu arg, int prop, int coref) {

        LinkedList ndlst = new LinkedList();
        ndlst.add(cur);

        boolean findFirst = false;
        XDedNode ff = null;
        XPARef curpara = null;

        // find the first node of the argument (breadth first)
        while (ndlst.size() > 0) {
            ff = (XDedNode) ndlst.removeFirst();

            curpara = XDedNode.searchPA(ff.paref, arg);

            findFirst = curpara != null && (curpara.propidx == prop) && (curpara.corefidx == coref);

            if (findFirst)
                break;

            for (int i = 0; i < ff.children.size(); i++) {
                ndlst.addLast(ff.children.get(i));
            }
        }

        // now we process the siblings of the found node

        XDedNode oldpar = ff.parent;
        XDedNode curpar = new XDedNode("TEMP");
        Vector lblvct = new Vector();
        boolean isFinding = false;

        int offset = 0;
        // ttlsplit counts only argument nodes, not the punctuation or PRN nodes gathered with
        // them.
        int ttlsplit = 0;

        /**
         * 1. Collect consecutive argument nodes (with ":", "," and "PRN" in between) under curpar
         * 2. When the run ends, insert curpar if it holds more than one argument node,
         *    otherwise put the collected nodes back
         */
        for (int i = 0; i < oldpar.children.size(); i++) {
            ff = (XDedNode) oldpar.children.get(i);

            curpara = XDedNode.searchPA(ff.paref, arg);

            findFirst = curpara != null && (curpara.propidx == prop) && (curpara.corefidx == coref);

            ///////////
            if (findFirst) {
                if (!isFinding) {
                    isFinding = true;
                    offset = i;
                }

                lblvct.add(ff.getLabel().getPrimary());

                oldpar.remove(ff);
                curpar.addChild(ff);

                ttlsplit++;
                // The removal shifts the next sibling into index i, so that index is examined
                // again.
                i--;
            }
            ///////////
            else {

                String flab = ff.getLabel().getPrimary();

                // maintain space
                if (flab.equals(":") || flab.equals(",") || flab.equals("PRN")) {
                    if (isFinding) {
                        lblvct.add(ff.getLabel().getPrimary());

                        oldpar.remove(ff);
                        curpar.addChild(ff);

                        i--;
                    }

                }
                ///////////
                else if (isFinding) {
                    // A run of two or more argument nodes becomes one node, labelled by
                    // getMostProj over the gathered labels and inserted where the run began.
                    if (ttlsplit > 1) {
                        curpar.setLabel(
                                XLabel.getMostProj(lblvct));

                        // After this insertion, i++ moves past curpar, so the loop's own increment
                        // lands on the child after the one that ended the run.
                        oldpar.insertChild(offset, curpar, XLink.XLINK_INTERNAL);
                        curpar.fixPropLocal(arg, prop, coref);
                        // don't consider the newly substitude child
                        i++;
                    } else {
                        // A run holding a single argument is not grouped, and its nodes are put
                        // back in their original order at offset.
                        for (int q = curpar.children.size() - 1; q >= 0; q--) {
                            oldpar.insertChild(offset, (XDedNode) curpar.children.get(q), XLink.XLINK_INTERNAL);
                        }

                        // don't consider the children
                        i = i + curpar.children.size();
                    }

                    // restart
                    curpar = new XDedNode("TEMP");
                    lblvct = new Vector();
                    isFinding = false;

                    offset = i;
                    ttlsplit = 0;
                }
            }
        }

        // A run that reaches the last child is closed the same way.
        if (isFinding) {
            if (ttlsplit > 1) {
                curpar.setLabel(XLabel.getMostProj(lblvct));

                oldpar.insertChild(offset, curpar, XLink.XLINK_INTERNAL);
                curpar.fixPropLocal(arg, prop, coref);

            } else {
                for (int q = curpar.children.size() - 1; q >= 0; q--) {
                    oldpar.insertChild(offset, (XDedNode) curpar.children.get(q), XLink.XLINK_INTERNAL);
                }
            }
        }
    }

}
