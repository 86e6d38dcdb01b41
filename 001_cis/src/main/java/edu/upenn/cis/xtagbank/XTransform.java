/*
 * Records one comparison against a tree family: extra and missing counts, other tallies, and, for
 * each right position, a match flag and matched id, -1 when unmatched.
 */
package edu.upenn.cis.xtagbank;

/**
 * Evaluate transformation
 */
public class XTransform
{
	public static final int MAX_DIST = 1000;
	public String family;
	public boolean norelation;
	public int extra;
	public int missing;
	public int change;
	
	public int extraTrace;
	public int extraFoot;
	public int missingSub;
	
	public boolean[] rightmatch;
	public boolean leftmatch;
	public boolean headmatch;
	public int[] rightmatchid;
	
	public XTransform(String f, int right)
	{
		family = f;
		init(right);
	}
	
	public void init(int right)
	{
		norelation = false;
		extra = 0;
        missing = 0;
		change =0;
		
		extraTrace =0;
		extraFoot = 0;
		missingSub = 0;
		leftmatch = false;
		headmatch = false;
		rightmatch = new boolean[right];
		rightmatchid = new int[right];
		for (int i =0; i<rightmatch.length;i++)
		{
			rightmatch[i] = false;
			rightmatchid[i] = -1;
		}
	}

	public int getCount()
	{
		// No relation costs a fixed 100; otherwise only extra plus missing count, so change and
		// the trace, foot and substitution tallies leave it unchanged.
		if (norelation) return 100;
		return extra+missing;		
	}
}
