/*
 * Static registry that assigns each distinct cluster a dense integer ID and counts how often it
 * was registered. Three shared tables stay parallel by index, and init must run before any
 * registration or lookup.
 */
package edu.upenn.cis.xtagbank;

import java.util.Hashtable;
import java.util.Vector;

public class XClstLib {
	public static Hashtable Clst2ID;
	public static Vector ID2Clst;
	public static Vector ID2Freq;

	public static void init() {
		XClstLib.Clst2ID = new Hashtable();		
		XClstLib.ID2Clst = new Vector();
		XClstLib.ID2Freq = new Vector();
	}

	public static int regCluster(String k, int t, boolean isProp, boolean isFunc) {
		XCluster c = new XCluster(k, t, isProp, isFunc);
		// The lookup matches on key and type only, so a later call with other predicate flags
		// reuses the first cluster and its flags; only its count goes up.
		Integer cid = (Integer) XClstLib.Clst2ID.get(c);
		if (cid != null) {
			// This cluster has already been registered.
			int i = cid.intValue();

			int f = ((Integer) XClstLib.ID2Freq.get(i)).intValue();
			XClstLib.ID2Freq.set(i, new Integer(f+1));
			return i;
		} else {
			// A new ID is the next free index, e.g. the third new cluster gets 2 with frequency 1
			// in ID2Freq.
			int i = XClstLib.ID2Clst.size();
			XClstLib.Clst2ID.put(c, new Integer(i));
			XClstLib.ID2Clst.add(c);
			XClstLib.ID2Freq.add(new Integer(1));
			return i;
		}
	}

	public static XCluster get(int id) {
		return (XCluster) XClstLib.ID2Clst.get(id);
	}

	public static String listAll() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<XClstLib.ID2Clst.size(); i++) {
			sb.append("" + i + " ");
			sb.append(XClstLib.ID2Clst.get(i) + " ");
			sb.append("#" + XClstLib.ID2Freq.get(i) + "\n");
		}
		return sb.toString();
	}
}
