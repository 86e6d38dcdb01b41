package edu.upenn.cis.xtagbank;

import java.util.Vector;

//
// Ptbd tree representation of elementary trees
// with pos info
//

public class XElemPTB {
	public static final int NO_PARENT = -1;
	
	public int id;

	// Template ID
	public int tmplid;

	// tree string form
	public String treestr;

	// parent node id	
	// NO_PARENT indicates no parent (root)
	public int parid;
	public XLink parlink;
	
	// children node ids	
	public Vector childids;

	// the wordidx of the lexical info
	public int wordidx;
	
	// A concatenation according to TAG trees
	public String word;

	// features for frames and families
	public Vector matchTF;
	
	// XXX The primary XTAG family
	public String family;
	public XTransform trans;
	
	// ================ Constructor ===================

	public XElemPTB(XDvnNode n, int wid, String str, Vector tf) {
		id = n.id;
		tmplid = n.tmplID;
		// With SPINE_NF set, a node whose parent link is type 5 is printed from its first child.
		if (!XModel.SPINE_NF) {
			treestr = genTree(n.dednode);
		} else {
			if (n.dednode.parentlink.isType(XLink.XLINK_SISADJ)) {
				treestr = genTree((XDedNode)
						n.dednode.children.get(0));
		 	} else {
				treestr = genTree(n.dednode);
			}
		}
		
		// The derivation root keeps NO_PARENT.
		parid = NO_PARENT;
		if (n.pardvn != null) {
			parid = n.pardvn.id;
		}

		parlink = n.parlink;
		childids = new Vector();
		for (int i=0; i<n.childdvn.size(); i++) {
			XDvnNode child = (XDvnNode) n.childdvn.get(i);
			childids.add(new Integer(child.id));
		}

		wordidx = wid;
		word = str;
		matchTF = tf;

		// family stays null when no transform is chosen.
		trans = simSolveFam(tf);
		if (trans != null) {
			family = trans.family;
		}
	}

	/**
	 * For predicate clusters, picks among names in tf starting with "T" the transform of least
	 * count, the leftmost on ties. Returns null for normal clusters, null tf, or no known family.
	 */
	public XTransform simSolveFam(Vector tf) {
		XCluster c = XClstLib.get( XTmpltLib.get(tmplid).getClstID() );

		if (!c.isPrd()) {
			// Normal frame
			return null;
		} 
			
		//XXX It is predicate frame -- Try to solve family ambiguty
		if (tf == null)
			return null;

		XTransform[] ts = new XTransform[tf.size()];
		for (int i=0; i<tf.size(); i++) {
			String tn = (String)tf.get(i);
			if (tn.startsWith("T")) {
				XFamMeta f = (XFamMeta) XTreeFamLib.fam2meta.get(tn);
				if (f != null) {
					// Only the text between the first '(' and the last ')' of the key is compared,
					// e.g. "X( a b )" gives "a b".
					int pidx = c.getKey().indexOf('(');
					int ridx = c.getKey().lastIndexOf(')');
					ts[i] = f.computeDistance(c.getKey().substring(pidx+1, ridx).trim());					
				}
			}
		}
		
		// Starting bound: counts above 1000 are never chosen.
		int lowestdist = XTransform.MAX_DIST;
		for (int i=0; i<ts.length; i++) {
			if (ts[i] != null) {
				if (ts[i].getCount() < lowestdist) {
					lowestdist = ts[i].getCount();
				}
			}
		}

		// Now choose the leftermost least distance	
		for (int i=0; i<ts.length; i++) {
			if (((String)tf.get(i)).startsWith("T") && 
					ts[i] != null && 
					ts[i].getCount() == lowestdist) {
				return ts[i];
			}
		}
		
		return null;
	}

	private String getXTAGLabel(XDedNode n) {
		return XTAGLabel.getP2X(n.getLabel().getPrimary());
	}

	/**
	 * Prints type-0 linked children as "( LABEL child ... )". A node with none prints its label
	 * plus a mark: '*' for type 3, '^' for type 2, '%' if empty.
	 */
	private String genTree(XDedNode n) {
		boolean isIntree = false;
		for (int i=0; i<n.children.size(); i++) {
			XDedNode c = (XDedNode) n.children.get(i);
			if (c.parentlink.isType(XLink.XLINK_INTERNAL)) {
				isIntree = true;
				break;
			}
		}

		StringBuffer sb = new StringBuffer("");
		if (isIntree) {
			sb.append("( ");
			sb.append(n.getLabel().getPrimary());
			// Now add children
			for (int i=0; i<n.children.size(); i++) {
				XDedNode c = (XDedNode) n.children.get(i);
				if (c.parentlink.isType(XLink.XLINK_INTERNAL)) {
					sb.append(" " + genTree(c));
				}
			}
			sb.append(" )");
		} else {
			sb.append(n.getLabel().getPrimary());

			// Determine the correct type of mark
			switch (n.nodetype) {
				// the appending mark
				case XDedNode.XNODE_FOOT:
					sb.append("*");
					break;
				case XDedNode.XNODE_ANCHOR:
					sb.append("^");
					break;				
				default:
					if (n.isEmpty()) {
						sb.append("%");
					}
					break;
			}
		}
		
		return sb.toString();
	}	
}
