package edu.upenn.cis.parser;

import edu.upenn.cis.ltagbank.LDebug;

/**
 * The parser's debug output: println(String) and println(String,int) are LDebug's.
 */
public class PDebug extends LDebug {
}
