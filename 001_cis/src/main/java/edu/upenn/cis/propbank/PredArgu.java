/*
 * Holds one parsed proposition record: sentence location, predicate lemma and parallel
 * per-argument arrays, all sized by the argument count. It also holds split, slope and
 * fragment-size arrays whose inner rows start null for callers to fill.
 */
package edu.upenn.cis.propbank;

public class PredArgu {
	public int ignore;
	public int sectionID;
	public int fileinsecID;
	public int seninfileID;
	public String filepath;
	public int verbloc;
	public String author;
	public String lemma;
	public String rlset;
	public String inflec;
	public int predindex;
	public int propnum;
	public String[] arrloc;
	public String[] arrlbl;
	public String[] arrfea;
	public String[] arrthm;
	public String[] arrsen;

	public boolean[][] asplit;
	public boolean[][] aslope;
	public int[][] fragsize;

	public PredArgu(int propnum) {
		this.propnum = propnum;
		arrloc = new String[propnum];
		arrlbl = new String[propnum];
		arrfea = new String[propnum];
		arrthm = new String[propnum];
		arrsen = new String[propnum];

		asplit = new boolean[propnum][];
		aslope = new boolean[propnum][];
		fragsize = new int[propnum][];

		ignore=0;

	}

	public String toString()
	{
		String ret="";
		ret+=sectionID+" "+fileinsecID+" "+seninfileID+" "+verbloc+" "
			+author+" "+lemma+" "+rlset+" "+inflec+" "+predindex+" "+ignore;
		for (int i=0; i<propnum; i++)
		{
			ret+=" "+arrloc[i]+"~"+arrlbl[i]+"~"+arrfea[i]+"~"+arrsen[i];
		}
		return ret;
	}

	
	/**
	 * Counts the arguments other than the predicate whose asplit row has any true entry, so every
	 * asplit row must be filled before calling. Example: rows [F,T], [T], [F] with predindex 1
	 * give 1.
	 */
	public int getTwoSptNum ()
	{
		int ret=0;

		for (int i=0; i<asplit.length; i++)
		{
			if (i==predindex) continue;
			boolean found=false;
			for (int j=0; j<asplit[i].length; j++)
				if (asplit[i][j])
				{
					found=true;
				}
			if (found)
				ret++;
		}

		return ret;
	}
}
