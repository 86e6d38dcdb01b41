/*
 * Reads a proposition text file one line at a time, turning each space-separated line into a
 * PredArgu. The constructor opens the reader, and repeated nextPredArgu calls consume it. At end
 * of file it closes the stream and returns null.
 */
package edu.upenn.cis.propbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PropFile {
	/**
	 * Number of leading fixed fields on each line; every later field is one argument.
	 */
	private static int basefields = 6;
    protected String path;
    protected BufferedReader in;

    protected PropFile()
    {
    	path = null;
    	in = null;
    }
    
    public PropFile(String p) {
		path = p;
		try {
		    in = new BufferedReader(new FileReader(path));
		}
		catch (FileNotFoundException e) {
		    throw new UncheckedIOException("File not found: "+path, e);
		}
	
    }

    
    public PredArgu nextPredArgu()
    {
    	PredArgu ret;
    	String readLine;
    	
		try {
		    readLine=in.readLine();
		    if (readLine!=null)
		    {
		    	String[] items=readLine.split(" ");
		    	
		    	ret=new PredArgu(items.length-basefields);
		    	ret.filepath=items[0];
		    	// Splits the path on underscore or dot; the second piece's first four characters
		    	// give two-digit section and file numbers, so a piece "0312" gives section 3, file
		    	// 12.
		    	String[] its=items[0].split("[\\_\\.]", 3);
		    	ret.sectionID=Integer.parseInt(its[1].substring(0, 2));
		    	ret.fileinsecID=Integer.parseInt(its[1].substring(2, 4));
		    	ret.seninfileID=Integer.parseInt(items[1]);
		    	ret.verbloc=Integer.parseInt(items[2]);
		    	ret.author=items[3];
		    	its=items[4].split("\\.", 2);
		    	ret.lemma=its[0];
		    	ret.rlset=its[1];
		    	ret.inflec=items[5];
		    	
		    	for (int i=basefields; i<items.length; i++)
		    	{
		    		its=items[i].split("\\$",2);
		    		// An argument token is location-label with optional features, then an optional
		    		// $ part; label rel marks the predicate's own index and TBERR flags the record
		    		// as ignored.
		    		String[] flds=its[0].split("\\-",3);
		    		if (flds[1].equals("rel")) {ret.predindex=i-basefields;}
		    		if (flds[1].equals("TBERR")) {ret.ignore=1;}
		    		ret.arrloc[i-basefields]=flds[0];
		    		ret.arrlbl[i-basefields]=flds[1];
		    		if (flds.length==3)
		    		{
		    			ret.arrfea[i-basefields]=flds[2];
		    		}
		    		else 
		    		{
		    			ret.arrfea[i-basefields]=null;
		    		}
		    		if (its.length==2)
		    		{
		    			// The part after $ splits on + or $: the first piece is the theme and the
		    			// second, if present, the sentence.
		    			flds=its[1].split("[\\+\\$]");
		    			ret.arrthm[i-basefields]=flds[0];
		    			if (flds.length>=2)
		    			{
		    				ret.arrsen[i-basefields]=flds[1];
		    			}
		    			else
		    				ret.arrsen[i-basefields]=null;
		    		}
		    		else 
		    		{
		    			ret.arrthm[i-basefields]=null;
		    			ret.arrsen[i-basefields]=null;
		    		}
		    	}
		    	return ret;
		    }
		    else
		    {
		    	in.close();
		    }
		}
		catch (IOException e) {
		    System.out.println("IO Exception: "+e.toString());
		}	    
		
		return null;
    }
    
    
}
