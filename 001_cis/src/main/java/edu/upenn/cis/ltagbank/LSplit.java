package edu.upenn.cis.ltagbank;

import java.util.Vector;

/**
 * One way of splitting a node. childSplit[i] is the index of the split chosen for child i.
 */
public abstract class LSplit
{
	/**
	 * splitType tells the subclasses apart before a cast.
	 */
	public static byte NORMAL_SPLIT = 0;
    public static byte STACK_SPLIT  = 1;

    public byte splitType;

    public int[] childSplit;
    public LDedNode termNode;		// terminal node, which is not a real node
					// of D-Trees, but simply contains some info
					// like irs

    public LDedNode headChildNode;	// the head child node of Normal Split
    public int headChildID;		// head child id

    public Vector dvnlocalroot;		// composition nodes

    public boolean dvndone;

    public boolean alphadone;

    public boolean betadone;

    public boolean prdauxdone;

    public LSharedNode alpharoot;

    public LSharedNode betaroot;

    public LSharedNode prdauxroot;

    /**
     * Leaves childSplit, termNode and the head fields unset for the subclass to fill.
     */
    public LSplit()
    {
	dvnlocalroot = new Vector();

	dvndone = false;
	alphadone = false;
	betadone = false;
	prdauxdone = false;
    }

    public LSplit(LDedNode headChild, int headChildid, int []child, LDedNode term)
    {
	childSplit = child;
	termNode = term;
	headChildNode = headChild;
	headChildID = headChildid;

	dvnlocalroot = new Vector();

	dvndone = false;
	alphadone = false;
	betadone = false;
	prdauxdone = false;
    }

}
