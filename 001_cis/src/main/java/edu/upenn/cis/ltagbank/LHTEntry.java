/*
 * Holds a candidate set and a direction, LEFT or RIGHT.
 */
package edu.upenn.cis.ltagbank;

import java.util.HashSet;

class LHTEntry
{
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public HashSet candidate;
  public int direction;
  public LHTEntry ()
  {
    candidate = new HashSet ();
  }
}
