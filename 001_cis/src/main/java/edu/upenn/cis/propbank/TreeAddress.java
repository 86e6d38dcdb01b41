/*
 * Names a treebank node as a terminal index plus a count of parent steps to climb from it, parsed
 * from and printed as "termno:height". Addresses sort by terminal first, then by height.
 */
package edu.upenn.cis.propbank;

import edu.upenn.cis.treebank.TBNode;

import java.util.Arrays;

public class TreeAddress implements Comparable
{
	public int termno;   // 0-based terminal number.
	
	public int height; // Height above that terminal.

	public TreeAddress(int p1, int p2)
	{
		termno = p1;
		height = p2;
	}
	
	/**
	 * Starts at the terminal and climbs height parents; if a parent is null while steps remain it
	 * throws IllegalArgumentException, and height 0 returns the terminal itself.
	 */
	public TBNode addressedNode( TBNode top)
	{
		TBNode ret=(TBNode)top.getTerminals().get(termno);
		int i=0;
		while (i<height){
			if (ret==null)
				throw new IllegalArgumentException("Terminal "+top.getTerminals().get(termno)+" is only "+i+" deep, not "+height+".");
			ret=ret.getParent();
			i++;
		}
		return ret;
	}

	public boolean equals(Object cand) {
		if (!(cand instanceof TreeAddress))
			return false;
		TreeAddress cnd2 = (TreeAddress)cand;
		return (termno == cnd2.termno && height == cnd2.height);
	}
	public int hashCode() {
		return (31*termno) + (2953*height);
	}

	public int compareTo(Object o) {
		TreeAddress other = (TreeAddress)o;
		if (this.termno != other.termno)
			return this.termno - other.termno;
		return this.height - other.height;
	}
	
	public String toString()
	{
		return (termno+":"+height);
	}

	public static TreeAddress ofString(String s) throws CorruptDataException
	{
		Integer p1, p2;
		int ind=s.indexOf(':');
		if (ind==-1)
		{
			throw new CorruptDataException("invalid basic argument location: "+s);
		}
		// Integer.decode accepts decimal, 0x hex or leading-zero octal, so "3:2" gives termno 3
		// and height 2, while "010:1" gives termno 8.
		p1=Integer.decode(s.substring(0,ind));
		p2=Integer.decode(s.substring(ind+1,s.length()));
		
		return new TreeAddress(p1, p2);
	}
	
	/**
	 * Sorts 200 addresses to show the compareTo order: 0:0 through 0:19, then 1:0, and so on.
	 */
	public static void main(String [] args)
	{
		TreeAddress[] array=new TreeAddress[200];
		
		for (int i=0; i<10; i++)
		{
			for (int j=0; j<20; j++)
			{
				array[20*i+j] = new TreeAddress(i,j);
			}
		}
		
		Arrays.sort(array);
		for (int i=0; i<200; i++)
		{
			System.out.println(array[i].toString());
		}
	}
	
}
