package edu.upenn.cis.ltagbank;

import edu.upenn.cis.xtagbank.XModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class loads a XTAG lexicon and save template information for each
 * word
 */

public class LXTAGFile{
	/**
	 * morph maps the first field of a morphology line to its second; lex maps a word to every
	 * lexicon entry read for it.
	 */
	public static Hashtable morph;
	public static Hashtable lex;
	
	// Load two files 
	// uninflected 
	// <entry><morphname><word><pos><family>
	
	// inflected 
	// <entry><word><morphname+pos>	
	public static void Init(){
		// Input paths under the corpus root. A missing file is only logged, which leaves that table
		// empty.
		String fsit = XModel.DevRoot + "corpora/xtag/syntax/syntax-coded.flat";	
		String fmor = XModel.DevRoot + "corpora/xtag/morphology/morph_english.flat";
		
		morph = new Hashtable();
		lex = new Hashtable();
		
		try{
			//load morph file
			BufferedReader dis = new BufferedReader( new FileReader(fmor) );
			String line;
			
			while ((line = dis.readLine()) != null)
			{
				String[] elements = line.split("[\\s]+");
				// Lines with fewer than two fields, blank ones included, are skipped.
				if (elements.length < 2 || elements[0].startsWith(";;;")) continue;
				morph.put(elements[0],elements[1]);
			}
			dis.close();
		}catch (FileNotFoundException e){
			LDebug.println(e.toString());
		}
		catch (IOException e){
			LDebug.println(e.toString());
		}
		LDebug.println("Morph file loaded. " + morph.size() + " index");
		
		
		try{
			//load lexicon file
			BufferedReader dis = new BufferedReader( new FileReader(fsit) );
			String line;
			
			while ((line = dis.readLine()) != null)
			{
				// Fields sit between <<...>> markers; element 1 is the word, 3 the part of speech
				// and 4 the space-separated tree families. Blank or shorter lines are skipped.
				String[] elements = line.split("<<[^>]+>>");
				if (elements.length < 5) continue;
				LLexEntry le = new LLexEntry();
				le.pos = elements[3];
				le.treefam = elements[4].split(" ");
				
				Vector vb = (Vector) lex.get(elements[1]);
				if (vb == null){
					vb = new Vector();
					lex.put(elements[1],vb);
				}
				// Repeated words accumulate entries rather than replacing them.
				vb.add(le);
			}
			dis.close();
		}catch (FileNotFoundException e){
			LDebug.println(e.toString());
		}
		catch (IOException e){
			LDebug.println(e.toString());
		}
		LDebug.println("Lexicon file loaded. " + lex.size() + " index");
	}
	

}
