package edu.upenn.cis.xtagbank;

import java.util.Vector;

/**
 * One head rule: pairs of labels tried in turn against children scanned from the side given by
 * direction.
 */
class HeadScan {
	public static final int NOT_FOUND = -1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	
	public Vector mainlabel = null;
	public Vector funclabel = null;
	public int direction;

	public HeadScan() {
		mainlabel = new Vector();
		funclabel = new Vector();
	}

	/**
	 * Returns the index of the first child in scan order that matches any pair, or -1. Position
	 * wins over pair order, so an earlier child matching a later pair beats a later child matching
	 * the first pair.
	 */
	public int scan(XDedNode curnode) {
		int start;
		if (direction == RIGHT) {
			start = curnode.children.size() -1;;
		} else {
			start = 0;
		}
		
		// Counts down from the last child for RIGHT and up from zero otherwise; an empty child
		// list gives no pass and -1.
		for (int i = start; (i < curnode.children.size() && i>= 0); 
				i = (direction == RIGHT) ? i-1: i+1) {
			
			XDedNode child = (XDedNode)curnode.children.get(i);

			// A ded node u1 can not be a constituent of another ded
			// node u2, if u2 is a potential heade of u1.
			if (child.parentlink.isType(XLink.XLINK_ADJOIN)) {
				continue;
			}

			//XXX Avoid Empty Head!!! 
			if (XModel.AVOID_EMPTY_HEAD && !XHeadTable.emptytop 
					&& child.newIsEmpty()) {
				continue;
			}

			// Both vectors are read at the same index, so they must be kept the same length.
			for (int j = 0; j < mainlabel.size(); j++) {
				String ml = (String) mainlabel.get(j);
				String fl = (String) funclabel.get(j);
				boolean result = true;
				
				// "*" matches any primary label or any tag.
				if (!ml.equals("*") && 
					!ml.equals(child.getLabel().getPrimary())) {
					result = false;
				}
				
				if (result && !fl.equals("*") && 
					!child.hasTag(fl)) {
					result = false;
				}
				
				// The last rule Wild-all-left prevents a label '.'
				// from being a head, unless it is the only child.
				String label = child.getLabel().getPrimary();
				XDedNode last_child = (XDedNode) curnode.children.lastElement();
				if (ml.equals("*") && (last_child == child) 
						&& (curnode.children.size() > 1) 
						&& label.equals(".")) {
					result = false;
				 } 

				// Matched
				if (result) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;
	}
}
