package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XTAGLabel
{
	public static final String XTAG_ALPHA = "\u0002";
	public static final String XTAG_BETA = "\u0003";
	public static final String XTAG_EMPTY = "\u0006";
	
	public static final String MORPH_POS_IGNORE="[NV]VC";
	
	public static final String DevRoot = XModel.DevRoot;
	public static final String SyntaxFlat_File = DevRoot+"corpora/xtag/syntax/syntax-coded.flat";
	public static final String Morph2Tree_File = DevRoot+"data/morph2tree.def.tbl";
	public static final String Morphology_File = DevRoot+"corpora/xtag/morphology/morph_english.flat";
	public static final String PTB2XTAG_File = DevRoot+"data/ptb2xtag.pos.map";
	public static final String PTB2MORPH_File = DevRoot+"data/ptb2morph.pos.map";
	public static final String XTAGClass_File = DevRoot+"data/label.xtag.tbl";
	
    //the mapping from PTB POS to Morph class
    private static Hashtable POSp2m = new Hashtable();

    //the mapping from PTB pos to xtag pos
    private static Hashtable POSp2x = new Hashtable();
    
	//the mapping from morph to default trees
	private static Hashtable M2DefT = new Hashtable(); 
	
	//the lexicon
	private static Hashtable W2P2T = new Hashtable(); 
	
	//Morph lexicon
	private static Hashtable W2MfEt = new Hashtable(); 
	
	//xtag class mapping
	private static Hashtable xtagcls = new Hashtable(); 
	
	public static void loadTables()
	{
	    //load mappings
	    loadPTB2XTAG(PTB2XTAG_File);
	    loadPTB2MORPH(PTB2MORPH_File);
	    loadMORPH2TREE(Morph2Tree_File);
	    loadLexicon(SyntaxFlat_File);
	    loadMorph(Morphology_File);
	    loadXTAGClass(XTAGClass_File);
	}
	
	public static String getxtagcls(String k)
	{
		return (String) xtagcls.get(k);
	}
	
    public static String getP2X(String p){
    	return (String) POSp2x.get(p);
    }
    
	/***
	 * Get the trees of a word by its surface form and label
	 * @param dn
	 * @return Vector A vector of trees (label)
	 */
	public static Vector getFamTree(XDedNode dn)
	{
		HashSet trees = new HashSet(); 
		String sf = dn.getSurface().toLowerCase();
		String p=dn.getLabel().getPrimary();
		String px = (String) POSp2x.get(p);
        
		Vector ets = (Vector) W2MfEt.get(sf); //get the possible entries for sf in morph table
		if (ets != null)
		{
			for(int i=0;i<ets.size();i++)
			{
				MorphEntry met = (MorphEntry) ets.get(i);
				Hashtable P2T = (Hashtable) W2P2T.get(met.stem);
				// A tag with no XTAG part of speech finds no trees here.
				if(P2T != null && px != null)
				{					
					Vector trs = (Vector) P2T.get(px);
					if (trs != null)
					{
						for (int j =0; j< trs.size(); j++)
						{
							trees.add(trs.get(j));
						}
					}
				}
			}
		} 
		
		if (trees.size()==0)
		{
			//apply default template
			// A tag with no morph class, or a class with no default trees, gives no trees.
			String mc = (String) POSp2m.get(p);
			Vector dts = mc == null ? null : (Vector) M2DefT.get(mc);
			for (int i=0; dts != null && i < dts.size(); i++)
				trees.add(dts.get(i));
			if (p.startsWith("V"))
				XDebug.println("No item in lexicon : "+sf,3);
		}
		
		return new Vector(trees);
	}
	
	private static void loadMorph(String Morph_File)
	{		
	    //Morph File 
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(Morph_File));
	        String line;
	        
            //get rid of the comments
	        for (int i=1; i<=18;i++)
	            line = br.readLine();
	        line = br.readLine();
	        
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
		       	// skip that line have verb/noun...vtc
	        	if (line.split(MORPH_POS_IGNORE).length > 1) {line = br.readLine(); continue;}
	        	
	        	String[] p = line.split("\\s+",2);
	        	// a word with no analysis
	        	if (p.length < 2) {line = br.readLine(); continue;}
	    		 String w=p[0].toLowerCase();
	    		 Vector ets = (Vector) W2MfEt.get(w);
	    		 if (ets==null)
	    		 {
	    			 ets = new Vector();
	    			 W2MfEt.put(w,ets);
	    		 }
	    		 String es[]=p[1].split("#");
	    		 
	    		 for(int i=0;i<es.length;i++)
	    		 {
	    			 
	    			 String[] f = es[i].split("\\s+",3);
	    			 
	    			 MorphEntry et = new MorphEntry();
	    			 et.stem=f[0].toLowerCase();
	    			 et.pos=f[1];
	    			 if (f.length==3)
	    			 	et.fea=f[2];
	    			 else
		    			 et.fea="";
	    			 ets.add(et);
	    			 
	    		 }
	        	 
	        	 line = br.readLine();
            }
	        br.close();
		}
	    catch (FileNotFoundException e)	
	    {
	        XDebug.println("Cannot load "+Morph_File,9);
	    }
		catch (IOException e)
		{
	        XDebug.println("Error in reading "+Morph_File,9); 
		}
        XDebug.println(Morph_File + " loaded. "+ W2MfEt.size() + " Entries.");
	}
		
	private static void loadLexicon(String SyntaxFlat_File) 
	{
	    //W2P2T
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(SyntaxFlat_File));
	        String line;
	        
	        line = br.readLine();
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
	        	 //0<<FEATURES>>1<<FAMILY>>x 1
	        	 String[] p = line.split("<<FEATURES>>");
	        	 
	        	 String[] trp = p[0].split("<<FAMILY>>");
	        	 if (trp.length==1)
	        		 trp = p[0].split("<<TREES>>");
	        	 // a line with no tree list
	        	 if (trp.length==1) {line = br.readLine(); continue;}
	        	 
	        	 //Tree Family list
	        	 String[] trees = trp[1].split(" ");
	        	 for (int k=0;k<trees.length;k++)
	        	 {
	        		 trees[k] = trees[k].replaceAll(XTAG_ALPHA,"alpha");
	        		 trees[k] = trees[k].replaceAll(XTAG_BETA,"beta");
	        	 }
	        	 	
	        	 p[0] = trp[0].replaceAll("<<"," ").replaceAll(">>"," ").trim();
	        	 
	        	 StringTokenizer st = new StringTokenizer(p[0]);
	        	 st.nextToken();
	        	 st.nextToken(); //get rid of counter
	        	 
	        	 while (st.hasMoreTokens())
	        	 {
	        		 st.nextToken();
	        	 
	        		 String w = st.nextToken().toLowerCase();
	        		 Hashtable P2T = (Hashtable) W2P2T.get(w);
	        		 if (P2T==null)
	        		 {
	        			 P2T=new Hashtable();  //Pos tree map
	        			 W2P2T.put(w,P2T);
	        		 }
	        		 st.nextToken(); //modifier
	        		 
	        		 String pos = st.nextToken().replaceAll("[1-2]","");
	        		 //get rid of suffix like 1,2

					Vector tlist = (Vector) P2T.get(pos);
					if (tlist == null)
					{
						tlist = new Vector();
						P2T.put(pos, tlist);
					}

					for (int k = 0; k < trees.length; k++)
					{
						tlist.add(trees[k]);
					}
	        	 }
	        	
	        	line = br.readLine();
            }
            br.close();
      	}
      	catch (FileNotFoundException e)	
      	{
	          XDebug.println("Cannot load "+SyntaxFlat_File,9);
		}
		catch (IOException e)
		{
            XDebug.println("Error in reading "+SyntaxFlat_File,9); 
		}
  	   XDebug.println(SyntaxFlat_File+ " loaded. "+ W2P2T.size() + " Entries.");
	}    

	private static void loadMORPH2TREE(String Morph2Tree_File)
	{
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(Morph2Tree_File));
	        String line;
	        line = br.readLine();
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
	    		 StringTokenizer st = new StringTokenizer(line);
	    		 
	    		 String mpos = st.nextToken();
	    		 
    			 //type, parsed but not used
    			 Integer.parseInt(st.nextToken());
    			 
	    		 Vector dtrees = new Vector();
	    		 M2DefT.put(mpos,dtrees);

	    		 while (st.hasMoreTokens())	    			 
	    			 dtrees.add(st.nextToken());
	    		 
	        	 line = br.readLine();
            }
            br.close();
      	}
      	catch (FileNotFoundException e)	
      	{
	          XDebug.println("Cannot load "+Morph2Tree_File,9);
		}
		catch (IOException e)
		{
            XDebug.println("Error in reading "+Morph2Tree_File,9); 
		}

    	XDebug.println(Morph2Tree_File+ " loaded. "+ M2DefT.size() + " Entries.");
    }

	private static void loadPTB2XTAG(String PTB2XTAG_File)
	{
	    //POSp2x
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(PTB2XTAG_File));
	        String line;
	        line = br.readLine();
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
	    		 StringTokenizer st = new StringTokenizer(line);
	    		 
	    		 String pt = st.nextToken();
	    		 
    			 String xt = st.nextToken();
	    		 
                 POSp2x.put(pt,xt);
                 
	        	 line = br.readLine();
            }
            br.close();
      	}
      	catch (FileNotFoundException e)	
      	{
	          XDebug.println("Cannot load "+PTB2XTAG_File,9);
		}
		catch (IOException e)
		{
            XDebug.println("Error in reading "+PTB2XTAG_File,9); 
		}

    	XDebug.println(PTB2XTAG_File+ " loaded. "+ POSp2x.size() + " Entries.");
	}
	
	private static void loadPTB2MORPH(String Mapping_File)
	{
	    //POSp2m
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(Mapping_File));
	        String line;
	        line = br.readLine();
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
	    		 StringTokenizer st = new StringTokenizer(line);
	    		 
	    		 String p = st.nextToken();
	    		 
    			 String m = st.nextToken();
	    		 
                 POSp2m.put(p,m);
                 
	        	 line = br.readLine();
            }
            br.close();
      	}
      	catch (FileNotFoundException e)	
      	{
	          XDebug.println("Cannot load "+Mapping_File,9);
		}
		catch (IOException e)
		{
            XDebug.println("Error in reading "+Mapping_File,9); 
		}

    	XDebug.println(Mapping_File+ " loaded. "+ POSp2m.size() + " Entries.");
	}	

	private static void loadXTAGClass(String Mapping_File)
	{
	    //xtagcls
		try
		{	
	        BufferedReader br = new BufferedReader(new FileReader(Mapping_File));
	        String line;
	        line = br.readLine();
	        
	        while ((line!=null)&&(!line.trim().equals("")))	
            {
	    		 StringTokenizer st = new StringTokenizer(line);
	    		 
	    		 String p = st.nextToken();
	    		 
    			 String m = st.nextToken();
	    		 
                 xtagcls.put(p,m);
                 
	        	 line = br.readLine();
            }
            br.close();
      	}
      	catch (FileNotFoundException e)	
      	{
	          XDebug.println("Cannot load "+Mapping_File,9);
		}
		catch (IOException e)
		{
            XDebug.println("Error in reading "+Mapping_File,9); 
		}

    	XDebug.println(Mapping_File+ " loaded. "+ xtagcls.size() + " Entries.");
	}	
}
