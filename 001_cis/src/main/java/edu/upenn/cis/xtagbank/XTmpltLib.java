package edu.upenn.cis.xtagbank;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Template Library
 * verification as registration: only check existed cls, if not, add new.
 */
public class XTmpltLib
{
	/**
	 * init() must run before regTemplate, otherwise this table is null.
	 */
	public static Hashtable Tmplt2ID;  //temp info to id
	public static Vector ID2Tmplt; //id to temp info
	public static Vector ID2Freq; //id to freq

	public static void init()
	{
		Tmplt2ID = new Hashtable();  //temp info to id
		ID2Tmplt = new Vector(); //id to temp info
		ID2Freq = new Vector(); //id to freq
	}
	
	/**
	 * Register a template to library
	 * Return template id
	 */
	public static int regTemplate(String cls,
			String clsKey, int type, boolean isProp, boolean isFunc)
	{
		XTemplate tmpl = new XTemplate(cls, clsKey, type, isProp, isFunc);
		
		Integer id = (Integer) Tmplt2ID.get(tmpl);
		if (id != null)
		{
			int idx = id.intValue();
			int freq = ((Integer) ID2Freq.get(idx)).intValue();
			ID2Freq.set(idx, new Integer(freq + 1));
			return idx;
		}
		// new tmpl
		id = new Integer(ID2Tmplt.size());
		Tmplt2ID.put(tmpl, id);
		ID2Tmplt.add(tmpl);
		ID2Freq.add(new Integer(1));
		
		return id.intValue();
	}

	public static XTemplate get(int id)
	{
		return (XTemplate) ID2Tmplt.get(id);
	}
	
	public static String listAll()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ID2Tmplt.size(); i++)
			sb.append("" + i + " " + ID2Tmplt.get(i) + " #"
					+ ID2Freq.get(i) + "\n");
		return sb.toString();
	}
}
