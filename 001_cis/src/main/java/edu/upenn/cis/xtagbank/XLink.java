/*
 * Describes how a node hangs from its parent: a link type from the XLINK constants, a subtype, and
 * public fields that other code fills. The no-argument constructor gives an internal link, and
 * getSymbol turns the type into a short arrow for printing.
 */
package edu.upenn.cis.xtagbank;

public class XLink {
	private int linktype;
	/**
	 * Stays 0 until setSubType is called.
	 */
	private int subtype;

	public int landing;
	public int siscnt; //sister adjunction

	public String gornlanding;
	public int gornslot;
	public int gornsister;
	public String argtype;

	public boolean anti;
	
	public static final int XLINK_INTERNAL = 0;
	public static final int XLINK_ATTACH = 1;
	public static final int XLINK_ADJOIN = 2;
	public static final int XLINK_COORDL = 3;//Coord Link
	public static final int XLINK_SUBSTI = 4;//Substituting
	public static final int XLINK_SISADJ = 5;//Sister Adjoin
	
	/**
	 * These two values have no case in getSymbol, so they print as the default symbol.
	 */
	public static final int XLINK_ADJOIN_PRD = 11;
	public static final int XLINK_ADJOIN_RC = 12;
	
	public XLink () {
		linktype = XLINK_INTERNAL;
	}
	
	public XLink (int linktype) {
		this.linktype = linktype;
	}
	
	public void setType(int linktype) {
		this.linktype = linktype;
	}
	
	public boolean isInternal() {
		return (linktype==XLINK_INTERNAL);
	}
	
	public boolean isType(int linktype)	{
		return (this.linktype==linktype);
	}
	
	public void setSubType(int subtype) {
		this.subtype = subtype;
	}

	public boolean isSubType(int subtype)	{
		return (this.subtype==subtype);
	}	
	
	public int getType() {
		return linktype;
	}
	
	public int getSubType() {
		return subtype;
	}	
	
	public String getSymbol() {
		switch(linktype) {
			case XLINK_INTERNAL: return "--";
			case XLINK_ATTACH: return ">>";
			case XLINK_ADJOIN: return "<=";
			case XLINK_COORDL: return "=>";
			case XLINK_SUBSTI: return "->";
			case XLINK_SISADJ: return "<-";
			default: return "|  ";
		}
	}
}
