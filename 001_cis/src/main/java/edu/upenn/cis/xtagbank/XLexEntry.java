package edu.upenn.cis.xtagbank;

/**
 * Plain holder pairing a part-of-speech string with an array of tree family names.
 */
class XLexEntry {
	public String pos;
	public String[] treefam;
}
