/*
 * Static registries for a grammar: template strings interned to integer ids, a lexicon mapping
 * keys to sets of template ids, and word/template co-occurrence counts. Init must run first, since
 * every table starts as null.
 */
package edu.upenn.cis.ltagbank;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class LGrammar
{
  public static final byte ALPHA = 0;
  public static final byte SISAUX = 1;
  public static final byte PRDAUX = 2;
  public static final byte FOOTNODE = 3;
  public static final byte BASE = 0;
  public static final byte PROP = 1;
  public static Vector baseTemplate, arrTemplate;
  public static Hashtable dicTemplate, dicLexicon;
  public static Vector freqTemplate;
  public static Hashtable freqLexTemp;
  public static Hashtable hashP1, hashP2, hashP1Sum, hashP2Sum;
  public static double p1 [], p2 [], p1sum [], p2sum [], newp1[], newp2[];
  public static double p0[], newp0[];
  public static double p0sum;

  /**
   * Resets all tables. The probability arrays are not touched here.
   */
  public static void Init ()
  {
    baseTemplate = new Vector ();
    arrTemplate = new Vector ();
    dicTemplate = new Hashtable ();
    dicLexicon = new Hashtable ();
    freqTemplate = new Vector ();
    freqLexTemp = new Hashtable ();
    hashP1 = new Hashtable ();
    hashP2 = new Hashtable ();
    hashP1Sum = new Hashtable ();
    hashP2Sum = new Hashtable ();
  }

  /**
   * Returns the id for a template string, and registers the string if it is new. The id is its
   * index in arrTemplate, baseTemplate and freqTemplate, which grow together. For example, the
   * first string gets 0, a new second string gets 1, and the first string again returns 0.
   */
  public static int getEleID ( String tmp )
  {
    if ( dicTemplate.containsKey ( tmp ) )
    {
      return ( Integer ) dicTemplate.get ( tmp );
    }
    else
    {
      Integer value = new Integer ( arrTemplate.size () );
      baseTemplate.add ( new LTemplate () );
      arrTemplate.add ( tmp );
      dicTemplate.put ( tmp, value );
      freqTemplate.add ( new Integer ( 0 ) );
      return value;
    }
  }

  /**
   * Records that template temp occurs with key. The HashSet absorbs repeated pairs.
   */
  public static void AddtoLex ( String key, int temp )
  {
    if ( !dicLexicon.containsKey ( key ) )
    {
      HashSet value = new HashSet ();
      dicLexicon.put ( key, value );
    }
    ( ( HashSet ) dicLexicon.get ( key ) ).add ( new Integer ( temp ) );
  }

  public static void Display ()
  {
    Iterator it = arrTemplate.iterator ();
    int count = 0;
    while ( it.hasNext () )
    {

      // Prints each template with its id, one per line.
      System.out.println ("" + ( count++ ) + " " + it.next () );
    }
  }

  /**
   * Increments the count of template for word, starting from 0 the first time the pair is seen.
   */
  public static void AddLexTemp ( String word, int template )
  {
    Integer key = new Integer ( template );
    if ( !freqLexTemp.containsKey ( word ) )
    {
      freqLexTemp.put ( word, new Hashtable () );
    }
    Hashtable tmp = ( Hashtable ) freqLexTemp.get ( word );
    if ( !tmp.containsKey ( key ) )
    {
      tmp.put ( key, new Integer ( 0 ) );
    }
    int val = ( Integer ) tmp.get ( key );
    tmp.put ( key, new Integer ( val + 1 ) );
    freqLexTemp.put ( word, tmp );
  }
}
