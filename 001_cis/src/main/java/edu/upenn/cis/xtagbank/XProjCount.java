/*
 * Holds a label with a match count and a total count.
 */
package edu.upenn.cis.xtagbank;

class XProjCount {
    String label;
    int match;
    int total;

}
