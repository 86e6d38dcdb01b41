/*
 * Bundles search state: a find flag, two counts and two nodes.
 */
package edu.upenn.cis.xtagbank;

class XSlopePara {
    public boolean findFirst;
    public int findnum;
    public int ttlnum;
    public XDedNode first;
    public XDedNode par;
}
