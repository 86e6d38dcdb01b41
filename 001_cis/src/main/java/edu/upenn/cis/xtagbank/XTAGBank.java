package edu.upenn.cis.xtagbank;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class collects template statistics per cluster.
 *
 */
public class XTAGBank {

  public static Vector elemStruct;	//elemStruct: the most frequent template key for each cluster
  private static Vector elemStructVote;	//elemStructVote: one table per cluster,
					//	key: template key
					//	value: the frequency of the template
  					
  private static Vector elemMaxFreq;	//elemMaxFreq: the frequency of the 
  					//	most frequent template for each cluster

  public static void DisplayGram() {

    showAllStruct();

  }

  private static void showAllStruct() {
    
    // voteStructure must have run first, since elemStructVote is created only there.
    for (int i=0; i < elemStructVote.size(); i++) {
      String key = XClstLib.get(i).getKey();
      Integer clstfreq = (Integer)XClstLib.ID2Freq.get(i);
      XDebug.gramPrintln("" + i + " " + key + " : #" + clstfreq);
      Hashtable voter = (Hashtable)elemStructVote.get(i);
      Enumeration cands = voter.keys();
      while (cands.hasMoreElements()) {
	String cand = (String)cands.nextElement();
	int freq = ((Integer)voter.get(cand)).intValue();
	XDebug.gramPrintln("    " + cand + "  #" + freq);
      }
    }
  }

  private static void showMaxStruct() {
    
    for (int i=0; i < elemStruct.size(); i++) {
      String key = ((XTemplate)XTmpltLib.ID2Tmplt.get(i)).getKey();
      String best = (String)elemStruct.get(i);
      Integer bestfreq = (Integer)elemMaxFreq.get(i);
      Integer tmpltfreq = (Integer)XTmpltLib.ID2Freq.get(i);
      XDebug.gramPrintln("" + i + " " + key + " : " + best +
			   " #" + bestfreq + ":" + tmpltfreq);
    }
  }

  /**
   * This function counts, for each cluster, how often each template
   * occurs among the PTB elements and records the most frequent one.
   */
  public static void voteStructure() {

    // One vote table per cluster, indexed by cluster id. A cluster with no elements keeps an empty
    // table.
    elemStructVote = new Vector();
    for (int i=0; i < XClstLib.ID2Clst.size(); i++) {
      elemStructVote.add(new Hashtable());
    }

    for (int i=0; i < XModel.elemptb.size(); i++) {
      XTemplate tmplt = XTmpltLib.get(((XElemPTB)XModel.elemptb.get(i)).tmplid);
      Hashtable voter = (Hashtable)elemStructVote.get(tmplt.getClstID());
      Integer count = (Integer)voter.get(tmplt.getKey());
      if (count == null) {
	count = new Integer(0);
	voter.put(tmplt.getKey(), count);
      }
      int freq = count.intValue();
      freq++;
      voter.put(tmplt.getKey(), new Integer(freq));
    }

    elemStruct = new Vector();
    elemMaxFreq = new Vector();
    for (int i=0; i < elemStructVote.size(); i++) {
      Hashtable voter = (Hashtable)elemStructVote.get(i);
      Enumeration cands = voter.keys();
      int maxfreq = 0;
      // A cluster with no votes records "NONE" with frequency 0.
      String argmaxcand = "NONE";
      while (cands.hasMoreElements()) {
	String cand = (String)cands.nextElement();
	int freq = ((Integer)voter.get(cand)).intValue();
	// Strict comparison keeps the first candidate met among equal counts. Hashtable key order is
	// not defined, so a tie may go either way.
	if (freq > maxfreq) {
	  maxfreq = freq;
	  argmaxcand = cand;
	}
      }
      // elemStruct and elemMaxFreq stay aligned with cluster ids.
      elemStruct.add(argmaxcand);
      elemMaxFreq.add(new Integer(maxfreq));//the frequency of max template
    }
  }

}
