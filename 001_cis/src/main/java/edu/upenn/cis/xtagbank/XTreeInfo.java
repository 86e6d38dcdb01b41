package edu.upenn.cis.xtagbank;

import java.util.Vector;

/**
 * Basic information for a tree, including primary key and surface form.
 */
public class XTreeInfo
{
	public int secID; //2 digit
	public int fileID; //2 digit
	public int senID; //3 digit
	/**
	 * Unique only while file stays below 100 and sentence below 1000.
	 */
	public Long propidx; //((sec:2)(file:2)):3

	public Vector rawsen;
	
	public int length; //the length of surface form
	
	public XTreeInfo(int s, int f, int i)
	{
		secID = s;
		fileID = f;
		senID = i;
		propidx = getPropIdx(s,f,i);
	}

	/**
	 * Generate the proposition index for proposition bank.
	 * 
	 * @return Long First 2 digits are the section id. Following 2 are the file id.
	 *         Last three are the sentence id
	 */
	public static Long getPropIdx(int s, int f, int i)
	{
		// For example section 2, file 15, sentence 7 gives (2*100+15)*1000+7 = 215007.
		return new Long((s * 100 + f) * 1000 + i);
	}

	/**
	 * 
	 * @return The string of secID, fileID and senID separated by spaces
	 */
	public String toString()
	{
		return "" + secID + " " + fileID + " " + senID;
	}

	public void setTree(XDedNode ded)
	{
		rawsen = new Vector();
		Object[] dl = ded.getTerminals().toArray();
		// Length and rawsen follow the order of getTerminals; the old rawsen is replaced, not
		// appended to.
		length = dl.length;
		for (int i=0; i< dl.length;i++)
		{
			XDedNode dn = (XDedNode)dl[i];
			rawsen.add(dn.getSurface());
		}		
	}	
}
