/*
 * Reads the XTAG grammar data files into static, shared tables: tree names with their index,
 * families with their tree names, parsed elementary trees, family metadata and a set of auxiliary
 * entries. loadTreeFam fills all of them and must run before the tables are read. Every loader
 * reads lines until end of file or the first blank line, so anything after a blank line is
 * ignored. A missing file or read error is logged at level 9 and leaves that table as far as it
 * got, and each loader then logs its entry count.
 */
package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XTreeFamLib
{
	public static final String TreeName_File = XModel.DevRoot+"data/treenames.dat";   
	public static final String FamName_File = XModel.DevRoot+"data/treefams.dat";
	public static final String XTAGTree_File   = XModel.DevRoot+"data/xtag.trees.dat";
	public static final String FamMeta_File = XModel.DevRoot+"data/xtag.fam.meta";
 
	public static final String PTB_PrdAux_File = XModel.DevRoot+"data/prdaux.lem.tbl";

	
	/**
	 * Family name to a Vector of tree-name strings in file order; a repeated family name replaces
	 * the earlier list.
	 */
	public static Hashtable fam2trees = new Hashtable();
	
	public static Vector treename = new Vector();
	
	/**
	 * Tree name to its Integer position in treename; for a repeated name the last position wins.
	 */
	public static Hashtable name2treeid = new Hashtable();

	public static Vector xtagtree = new Vector();

	/**
	 * Family name to XFamMeta, where an alias name maps to the same object as its target.
	 */
	public static Hashtable fam2meta = new Hashtable();
	
	/**
	 * Holds each line of the aux file as written, untrimmed.
	 */
	public static HashSet<String> ptbprdaux = new HashSet<String>();
	
	/**
	 * Tables are never cleared, so a second call appends duplicate entries to treename and
	 * xtagtree while the hash tables are overwritten under equal keys.
	 */
	public static void loadTreeFam()
	{
	    loadTreeName(TreeName_File);
	    loadFamily(FamName_File);
	    loadTree(XTAGTree_File);
	    loadFamMeta(FamMeta_File);
		loadPTBPrdAux(PTB_PrdAux_File);
	}
	
	private static void loadPTBPrdAux(String PTBPrdAux)
	{
		try
		{	
		    BufferedReader br = new BufferedReader(new FileReader(PTBPrdAux));
		    String line ;
		    line = br.readLine();
            
           	while ((line!=null)&&(!line.trim().equals("")))	
           	{	    	 	    	     	 
           		ptbprdaux.add(line);
           		
	    		line = br.readLine();
  	        }
           	br.close();
		}
		catch (FileNotFoundException e)	
		{
	          XDebug.println("Cannot load "+PTBPrdAux,9);
		}
		catch (IOException e)
		{
	          XDebug.println("Error in reading "+PTBPrdAux,9); 
		}
	   XDebug.println(PTBPrdAux+ " loaded. "+ptbprdaux.size() + " Entries.");
	}
	
	private static void loadFamMeta(String Meta_File)
	{
		try
		{	
		    BufferedReader br = new BufferedReader(new FileReader(Meta_File));
		    String line ;
		    line = br.readLine();
            
           	while ((line!=null)&&(!line.trim().equals("")))	
           	{	    	 	    	     	 
           		//<< master: 1 %DEFAULT
           		//or
           		//<< name: 1 0 master 1 dpltl2rtr d 0 2regd all
           	
           		
           		String[] meta = line.split(":",3);

           		// The name is the text between the first and second colon and metastr is
           		// everything after the second; a line with fewer than two colons makes meta[2]
           		// throw ArrayIndexOutOfBoundsException, which the IOException handlers do not
           		// catch.
           		String name = meta[1].trim();
           		String metastr = meta[2].trim();
           		// %IGNORE lines add nothing; any other %name makes this name an alias, resolved
           		// only if that target appeared on an earlier line.
           		if (metastr.startsWith("%"))
           		{
           			if (!metastr.equals("%IGNORE"))
           			{
           				String metaname = metastr.substring(1,metastr.length());
           				// The alias shares the same XFamMeta object as its target, so its famname
           				// stays the target's name; an unknown target is logged and the alias left out.
           				if (fam2meta.get(metaname) != null)
           					fam2meta.put(name,fam2meta.get(metaname));
           				if (fam2meta.get(metaname) == null)
           					XDebug.println("FamMeta order "+name+" "+metaname,2);
           			}
           		}
           		else
           		{
               		// A repeated family name replaces the earlier XFamMeta, while aliases made
               		// before it keep the old object.
               		XFamMeta fm = new XFamMeta(metastr);
               		//add
               		fm.famname = name;
               		fam2meta.put(name,fm);
           		}
           		
	    		line = br.readLine();
  	        }
           	br.close();
		}
		catch (FileNotFoundException e)	
		{
	          XDebug.println("Cannot load "+Meta_File,9);
		}
		catch (IOException e)
		{
	          XDebug.println("Error in reading "+Meta_File,9); 
		}
	   XDebug.println(Meta_File+ " loaded. "+fam2meta.size() + " Entries.");
	}
	
	private static void loadTree(String TreeFile)
	{
		try
		{	
		    BufferedReader br = new BufferedReader(new FileReader(TreeFile));
		    String line ;
		    line = br.readLine();
            
           	while ((line!=null)&&(!line.trim().equals("")))	
           	{	    	 	    	     	 
  	    		//add new tree
           		XElemTAG tr = new XElemTAG(line);

           		xtagtree.add(tr);

           		
	    		line = br.readLine();
  	        }
           	br.close();
		}
		catch (FileNotFoundException e)	
		{
	          XDebug.println("Cannot load "+TreeFile,9);
		}
		catch (IOException e)
		{
	          XDebug.println("Error in reading "+TreeFile,9); 
		}
	   XDebug.println(TreeFile+ " loaded. "+xtagtree.size() + " Entries.");
	}

	private static void loadFamily(String FamName_File)
	{
		try
		{	
		    BufferedReader br = new BufferedReader(new FileReader(FamName_File));
		    String line ;
		    line = br.readLine();
            
           	while ((line!=null)&&(!line.trim().equals("")))	
           	{	    	 	    	     	 
  	    		//1: id     2: num of trees  	    		 
	    		StringTokenizer st = new StringTokenizer(line);

	    		// The second token is parsed only as an integer; a non-numeric one throws
	    		// NumberFormatException, which escapes the IOException handlers and stops the
	    		// load.
	    		String name = st.nextToken();

	    		//counter, parsed but not used
	    		Integer.parseInt(st.nextToken());

	    		Vector trees = new Vector();

	    		while (st.hasMoreTokens())
	    			trees.add(st.nextToken());

	    		fam2trees.put(name,trees);
	        	
	        	line = br.readLine();
  	        }
           	br.close();
		}
		catch (FileNotFoundException e)	
		{
	          XDebug.println("Cannot load "+FamName_File,9);
		}
		catch (IOException e)
		{
	          XDebug.println("Error in reading "+FamName_File,9); 
		}
	   XDebug.println(FamName_File+ " loaded. "+fam2trees.size() + " Entries.");
	}
	
	private static void loadTreeName(String TreeName_File)
	{
		try
		{	
		    BufferedReader br = new BufferedReader(new FileReader(TreeName_File));
		    String line ;
		    line = br.readLine();
            
           	while ((line!=null)&&(!line.trim().equals("")))	
           	{	    	 	    	     	 
  	    		//add new tree
	    		treename.add(line);
	    		// The id is the index just appended, so ids run 0, 1, 2 in file order.
	    		name2treeid.put(line,new Integer(treename.size()-1));
	        	
	        	line = br.readLine();
  	        }
           	br.close();
		}
		catch (FileNotFoundException e)	
		{
	          XDebug.println("Cannot load "+TreeName_File,9);
		}
		catch (IOException e)
		{
	          XDebug.println("Error in reading "+TreeName_File,9); 
		}
	   XDebug.println(TreeName_File+ " loaded. "+treename.size() + " Entries.");
	}
	
}
