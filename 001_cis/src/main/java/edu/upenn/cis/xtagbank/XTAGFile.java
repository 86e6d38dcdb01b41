package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Class for loading XTAG morphological and lexicon
 *
 */
public class XTAGFile {

  public static Hashtable morph;

  public static Hashtable lex;

  public static void Init() {

    // load morphological database
    String syntaxfilename = XModel.DevRoot+"corpora/xtag/syntax/syntax-coded.flat";
    String morphfilename = XModel.DevRoot+"corpora/xtag/morphology/morph_english.flat";
    
    morph = new Hashtable();
    lex = new Hashtable();

    try {      
      BufferedReader br = new BufferedReader(new FileReader(morphfilename));

      String row = br.readLine();
      while (row != null) {
	// Rows with fewer than two whitespace-separated tokens, blank ones included, are skipped, and
	// ";;;" rows are comments. A later row with the same first token replaces the earlier one.
	String [] ds = row.split("[\\s]+");
	if (ds.length > 1 && !ds[0].startsWith(";;;"))
	  morph.put(ds[0], ds[1]);
	row = br.readLine();
      }

      br.close();

    } catch (FileNotFoundException e) {
      // A missing or unreadable file is only logged, which leaves the table empty or partly
      // filled.
      XDebug.println(e.toString());
    } catch (IOException e) {
      XDebug.println(e.toString());
    }

    XDebug.println("Morph file loaded. " + morph.size() + " index"); 

    // load lexicon file
    try {      
      BufferedReader br = new BufferedReader(new FileReader(syntaxfilename));

      String row = br.readLine();
      while (row != null) {
	// Fields lie between <<...>> markers: ds[1] is the entry key, ds[3] the part of speech and
	// ds[4] the space-separated tree families. Blank rows and rows with fewer than five fields are
	// skipped.
	String [] ds = row.split("<<[^>]+>>");
	if (ds.length < 5) {row = br.readLine(); continue;}
	XLexEntry le = new XLexEntry();
	
	le.pos = ds[3];
	le.treefam = ds[4].split(" ");

	// A word may have several entries; they are kept in file order.
	Vector v = (Vector)lex.get(ds[1]);
	if (v == null) {
	  v = new Vector();
	  lex.put(ds[1], v);
	}
	v.add(le);

	row = br.readLine();
      }

      br.close();

    } catch (FileNotFoundException e) {
      XDebug.println(e.toString());
    } catch (IOException e) {
      XDebug.println(e.toString());
    }
    
    XDebug.println("Lexicon file loaded. " + lex.size() + " index");

  }

}
