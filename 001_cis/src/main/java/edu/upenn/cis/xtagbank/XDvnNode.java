package edu.upenn.cis.xtagbank;

import java.util.Vector;

public class XDvnNode {
	public int tmplID;
	public XTemplate tmpl;

	public int id;
	public XDedNode dednode;
	
	// parent link of this elementary tree
	//
	// pardvn == null  ==>  root
	public XDvnNode pardvn;
	public XLink parlink;
	
	// child nodes in the derivation tree
	public Vector childdvn;
	
	/**
	 * The template is fetched by ID here, so the library must already hold tid.
	 */
	public XDvnNode(int tid) {
		tmplID = tid;
		tmpl = (XTemplate)XTmpltLib.ID2Tmplt.get(tmplID);
		childdvn = new Vector();
	}
}
