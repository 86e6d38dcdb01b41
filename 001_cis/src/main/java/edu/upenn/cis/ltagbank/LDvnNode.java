/*
 * Holds one derivation-tree node: an anchoring LDedNode with parallel vectors of child nodes,
 * child splits and attachment codes, and renders each non-foot attachment as one text line.
 */
package edu.upenn.cis.ltagbank;

import java.util.Vector;

public class LDvnNode {
	
	public static final int SUBSTI=0;
	public static final int ADJOIN=1;
	public static final int PREDAUX=2;
	public static final int FOOT=3;
	public static final int AMBIGUOUS=4;
	
	public LDedNode anchor;
	public Vector childnode;
	public Vector childsplit;
	/**
	 * Read by the same index as childsplit, so both vectors must stay equal in length; entries are
	 * Integer codes from the constants above.
	 */
	public Vector childattach;
	public int predposi;
	
	public LDvnNode()
	{
		childnode = new Vector();
		childsplit = new Vector();
		childattach = new Vector();
	}
	public String toString(){
		//Print each non-foot child attachment as "anchor-childanchor: attachtype"
		String strln="";
		StringBuffer sb=new StringBuffer();

		LSplit childsplt;
		int i;
		
		for (i=0; i<childsplit.size();i++){
			
			if (!(((Integer)childattach.get(i)).intValue() == LDvnNode.FOOT)){
				childsplt = (LSplit)childsplit.get(i);
				strln=anchor.getSurface()+"-";
				sb.append(strln);
				// Takes the first local root of the child split, so an empty dvnlocalroot throws
				// here.
				sb.append(((LDvnNode)childsplt.dvnlocalroot.get(0)).anchor.getSurface());
				strln=": "+	childattach.get(i);

				sb.append(strln);

				sb.append("\n");
			
			}
		}
		return sb.toString();
	}
	
}
