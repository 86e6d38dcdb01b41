/*
 * Prints a text block for each element of each sentence's derivation tree through
 * XDebug.dvnPrintln, for every sentence in XModel.treeinfo that XSkip does not exclude. genSpineNF
 * caches the shared XModel vectors and sets the current sentence in info. genOneSentence then
 * walks the tree from that sentence's root, and curGenOneNode picks a writer for each element from
 * its coordination flag or its cluster's normal type. Each writer builds a header, an "a_", "b_"
 * or "c_" spine line and one line per child, stores the block, then recurses into children that
 * have no block yet. Word blocks are printed in word-index order, followed by the coordination
 * blocks.
 */
package edu.upenn.cis.xtagbank;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 *
 * This class generates the spine normal form output for each sentence.
 *
 */
public class XSpineNF {

  /**
   * Caches of the XModel vectors, refreshed on each genSpineNF call; elemptb is indexed by the
   * element numbers stored in childids.
   */
  private static Vector treeinfo;
  private static Vector elemptb;
  private static Vector elemroot;

  /**
   * Index into elemroot of the next sentence's root; it moves forward only when a sentence is
   * generated, so skipped sentences consume no root.
   */
  private static int rootidx = 0;
  /**
   * Sentence being generated; getID reads its length to number coordination elements, and the
   * writers use it in debug messages.
   */
  private static XTreeInfo info;

  public static void genSpineNF() {

    treeinfo = XModel.treeinfo;
    elemptb = XModel.elemptb;
    elemroot = XModel.elemroot;

    // Reset so that each call pairs the first generated sentence with the first root again.
    rootidx = 0;
    for (int i=0; i < treeinfo.size(); i++) {
      info = (XTreeInfo)treeinfo.get(i);

      StringBuffer sb = new StringBuffer(); 

      XDebug.println("gen " + info);
      XDebug.dvnPrintln("" + info);

      // The skip check comes before genOneSentence, so a skipped sentence leaves rootidx unchanged
      // and the next sentence takes the root it would have used.
      if (XSkip.isSkip(info.secID, info.fileID, info.senID)) {
 	XDebug.dvnPrintln("skip\n");
 	continue;
      }

      genOneSentence();
    } // end loop for sentence
  }

  /**
   * Per-sentence state: ss holds one block per word index, ch maps coordination keys to ids, and
   * rs maps coordination ids to their blocks; all three are shared through the recursion.
   */
  private static void genOneSentence() {

    // The array is sized by the sentence length, so every word index a writer stores into must lie
    // in 0..info.length-1.
    String [] ss = new String[info.length];
    Hashtable ch = new Hashtable();
    Hashtable rs = new Hashtable();
    Hashtable finished = new Hashtable();

    for (int i=0; i < info.length; i++) {
      ss[i] = null;
    }
      
    // Takes this sentence's root and advances the shared index, which ties the order of elemroot
    // to the order of unskipped sentences.
    XElemPTB root = (XElemPTB)elemroot.get(rootidx++);
    // For a coordination root this call also registers its key in ch, so the root gets the first
    // coordination id, info.length.
    XDebug.dvnPrintln("root " + getID(root, ch));
    curGenOneNode(root, ss, ch, rs, finished);

    StringBuffer sb = new StringBuffer();
    // Slots left null, for example an alpha or sister-beta element whose word is null, add
    // nothing.
    for (int i=0; i < ss.length; i++) {
      if (ss[i] != null)
	sb.append(ss[i]);
    }

    // Hashtable gives no defined iteration order, so coordination blocks are not necessarily
    // printed in id order.
    Object [] os = rs.values().toArray();
    for (int i=0; i < os.length; i++)
      sb.append(os[i]);

    XDebug.dvnPrintln(sb.toString());
  }

  // Coordination elements get ids beyond the sentence length, keyed by
  // the word indices of their first and last children.
  private static int getID(XElemPTB elem, Hashtable ch) {
    if (!XTmpltLib.get(elem.tmplid).isCoord())
      return elem.wordidx;

    else {
      // Reads the first and last children, so a coordination element needs at least one child;
      // with one child both ends are the same index.
      int cid0 = (Integer)elem.childids.get(0);      
      XElemPTB c0 = (XElemPTB)elemptb.get(cid0);
      int cidx0 = c0.wordidx;

      int cid1 = (Integer)elem.childids.get(elem.childids.size()-1);
      XElemPTB c1 = (XElemPTB)elemptb.get(cid1);
      int cidx1 = c1.wordidx;

      String key = "" + cidx0 + "_" + cidx1;
      Integer chid = (Integer)ch.get(key);
      if (chid == null) {
	// New ids continue past the word indices: with info.length 10, the first new key (say "2_5")
	// gets 10 and the next gets 11, while a repeated "2_5" returns 10 again.
	int i = info.length + ch.size();
	chid = new Integer(i);
	ch.put(key, chid);
      }
      
      return chid;
    }
  }
  /**
   * Dispatches one element to its block writer; a null element is logged and ignored.
   */
  private static void curGenOneNode(XElemPTB cur, 
				    String [] ss,
				    Hashtable ch,
				    Hashtable rs,
				    Hashtable finished) {
    
    if (cur == null) {
      XDebug.println("Empty elem " + info, 12);
      return;
    }

    XTemplate curtmplt = XTmpltLib.get(cur.tmplid);
    XCluster clst = XClstLib.get(curtmplt.getClstID());

    // Computing the id may add a new entry to ch, so the order of the first getID calls decides
    // the coordination numbering.
    Integer curID = new Integer(getID(cur, ch));

    if (finished.get(curID) != null) {
      finished.put(curID, curID);
      return;
    }
    
    if (curtmplt.isCoord()) {
      curGenCoord(cur, ss, ch, rs, finished);
    }
    else
      switch (clst.getNorType()) {
      case XTemplate.XTMPL_ALPHA:
	// falls through
      case XTemplate.XTMPL_SISBETA:
	curGenAlsis(cur, ss, ch, rs, finished);
	break;
      case XTemplate.XTMPL_BETA:
	curGenBeta(cur, ss, ch, rs, finished);
	break;
      default:
	break;
      }
  }

  


  /**
   * Writes a coordination block headed "&" plus its coordination id; alpha children appear as
   * "crd" lines with their landing only, while sister-beta and beta children also carry slot and
   * order.
   */
  private static void curGenCoord(XElemPTB cur, 
			       String [] ss,
			       Hashtable ch,
			       Hashtable rs,			       
			       Hashtable finished) {

    StringBuffer sb = new StringBuffer();

    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    sb.append("&" + getID(cur, ch) + "\n");
    sb.append(" spine: ");
    sb.append("c_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_ALPHA:
	sb.append(" crd #" + getID(child, ch));
	sb.append(", on " + child.parlink.gornlanding);
	break;
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	// An unknown child type writes "%%%" and skips the argument suffix and newline, although the
	// second loop still visits that child.
	continue;
      }

      // The argument suffix reads ", for X" when the link is anti and ", as X" otherwise; it is
      // omitted when argtype is null.
      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
    }

    int coordid = getID(cur, ch);
    // The block is stored before the children are visited, so by then this coordination already
    // counts as generated.
    rs.put(new Integer(coordid), sb.toString());

    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);
      
      int chid = getID(child, ch);
      
      String ans = null;
      // A plain child is looked up by word index in ss and a coordination child by its id in rs;
      // the int id is autoboxed, so it matches the Integer keys stored by put.
      if (!XTmpltLib.get(child.tmplid).isCoord())
	ans = ss[chid];
      else
	ans = (String)rs.get(chid);

      // Only children without a stored block are generated, which keeps an element reached twice
      // from being rewritten.
      if (ans == null)
	curGenOneNode(child, ss, ch, rs, finished);
    }
  }

  /**
   * Writes a beta block; only sister-beta and beta children are described, and any other child
   * type, alpha included, becomes a "%%%" line.
   */
  private static void curGenBeta(XElemPTB cur, 
			       String [] ss,
			       Hashtable ch,
			       Hashtable rs,
			       Hashtable finished) {

    StringBuffer sb = new StringBuffer();
    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    // The header shows the word index and the word, or "NULL" when the element has no word.
    sb.append("#" + cur.wordidx + " ");
    if (cur.word == null) {
      sb.append("NULL");
    }
    else
      sb.append(cur.word);
    sb.append("\n");
    sb.append(" spine: ");
    sb.append("b_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	continue;
      }

      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
    }

    int stringidx = cur.wordidx;
    // The block is stored at the word index even when the word is null, unlike curGenAlsis.
    ss[stringidx] = sb.toString();

    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);
      
      int chid = getID(child, ch);
      
      String ans = null;
      if (!XTmpltLib.get(child.tmplid).isCoord())
	ans = ss[chid];
      else
	ans = (String)rs.get(chid);

      if (ans == null)
	curGenOneNode(child, ss, ch, rs, finished);
    }
  }


  /**
   * Writes the block for both alpha and sister-beta elements, with the same child handling as
   * curGenBeta.
   */
  private static void curGenAlsis(XElemPTB cur, 
			       String [] ss,
			       Hashtable ch,
			       Hashtable rs,
			       Hashtable finished) {

    StringBuffer sb = new StringBuffer();
    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    sb.append("#" + cur.wordidx + " ");
    if (cur.word == null) {
      sb.append("NULL");
    }
    else
      sb.append(cur.word);
    sb.append("\n");
    sb.append(" spine: ");
    sb.append("a_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + getID(child,ch));
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	continue;
      }

      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
    }

    // An element without a word gets no slot and so prints nothing, but its children are still
    // visited below.
    if (cur.word != null) {
      int stringidx = cur.wordidx;
      ss[stringidx] = sb.toString();
    }

    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);
      
      int chid = getID(child, ch);
      
      String ans = null;
      if (!XTmpltLib.get(child.tmplid).isCoord())
	ans = ss[chid];
      else
	ans = (String)rs.get(chid);

      if (ans == null)
	curGenOneNode(child, ss, ch, rs, finished);
    }
  }

  /**
   * Breadth-first variant that appends every block to the caller's buffer in queue order; like
   * genOneSentence it advances rootidx.
   */
  private static void genOneSentence_old(StringBuffer sb) {

    LinkedList queue = new LinkedList();

    queue.add(elemroot.get(rootidx++));

    while (queue.size() > 0) {
      XElemPTB cur = (XElemPTB)queue.removeFirst();
      
      if (cur == null) {
	XDebug.println("Empty elem " + info, 12);
	continue;
      }

      XTemplate curtmplt = XTmpltLib.get(cur.tmplid);

      XCluster clst = XClstLib.get(curtmplt.getClstID());
      
      // Coordination is checked before the cluster type, so it overrides the alpha and beta
      // handling.
      if (curtmplt.isCoord()) {
	genCoord(cur, queue, sb);
	continue;
      }
      
      switch (clst.getNorType()) {
      case XTemplate.XTMPL_ALPHA:
	// falls through
      case XTemplate.XTMPL_SISBETA:
	genAlsis(cur, queue, sb);
	break;
      case XTemplate.XTMPL_BETA:
	genBeta(cur, queue, sb);
	break;
      default:
	break;
      }

    }

  }

  private static void genCoord(XElemPTB cur, List queue, StringBuffer sb) {

    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    // Elements are identified by their own id rather than word index, and the header adds the word
    // index, or "NULL -1" when there is no word.
    sb.append("#" + cur.id + " : ");
    if (cur.word == null) {
      sb.append("NULL -1");
    }
    else
      sb.append(cur.word + " " + cur.wordidx);
    sb.append("\n");
    sb.append(" spine: ");
    sb.append("c_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_ALPHA:
	sb.append(" crd #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	break;
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	// Because of continue, a child of unknown type is not enqueued, so its subtree is left out of
	// the output.
	continue;
      }

      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
      // Each described child joins the tail of the queue, so children appear after all elements
      // already waiting.
      queue.add(child);

    }

  }

  private static void genBeta(XElemPTB cur, List queue, StringBuffer sb) {

    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    // The header has the same shape as in genCoord; only the spine prefix "b_" and the accepted
    // child types differ.
    sb.append("#" + cur.id + " : ");
    if (cur.word == null) {
      sb.append("NULL -1");
    }
    else
      sb.append(cur.word + " " + cur.wordidx);
    sb.append("\n");
    sb.append(" spine: ");
    sb.append("b_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	continue;
      }

      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
      // As in genCoord, only children of a known type reach the queue.
      queue.add(child);

    }

  }

  private static void genAlsis(XElemPTB cur, List queue, StringBuffer sb) {

    XCluster clst = XClstLib.get(XTmpltLib.get(cur.tmplid).getClstID());
    // Shared by alpha and sister-beta elements; unlike curGenAlsis, a block is written even when
    // the word is null.
    sb.append("#" + cur.id + " : ");
    if (cur.word == null) {
      sb.append("NULL -1");
    }
    else
      sb.append(cur.word + " " + cur.wordidx);
    sb.append("\n");
    sb.append(" spine: ");
    sb.append("a_");
    sb.append(cur.treestr);
    sb.append("\n");
    
    for (int i=0; i < cur.childids.size(); i++) {
      int childidx = (Integer)cur.childids.get(i);
      XElemPTB child = (XElemPTB)elemptb.get(childidx);

      int chnortype = XClstLib.get(XTmpltLib.get(child.tmplid).getClstID()).getNorType();
      switch (chnortype) {
      case XTemplate.XTMPL_SISBETA:
	sb.append(" att #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      case XTemplate.XTMPL_BETA:
	sb.append(" adj #" + child.id);
	sb.append(", on " + child.parlink.gornlanding);
	sb.append(", slot " + child.parlink.gornslot);
	sb.append(", order " + child.parlink.gornsister);
	break;
      default:
	XDebug.println("Weird child " + info, 23);
	sb.append("%%%\n");
	continue;
      }

      if (child.parlink.argtype != null) {
	if (child.parlink.anti)
	  sb.append(", for ");
	else
	  sb.append(", as ");
	sb.append(child.parlink.argtype);
      }

      sb.append("\n");
      
      // The child is enqueued right after its line is written, so the queue order follows the
      // order of childids.
      queue.add(child);

    }

  }

}
