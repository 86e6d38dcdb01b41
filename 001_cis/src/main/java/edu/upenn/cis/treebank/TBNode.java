/*
 * Declares a treebank tree node: moving to its root, parent, siblings and children, collecting its
 * terminals and descendants, reading its label, surface and trace data, and filtering or visiting
 * nodes through TBNodePredicate and TBNodeAction callbacks.
 */
package edu.upenn.cis.treebank;

import java.util.List;

/**
 * A node of a treebank tree. Lists are of TBNode.
 */
public interface TBNode {
    public TBNode getRoot();
    public TBNode getParent();
    public TBNode rightSibling();
    public TBNode leftSibling();
    public TBNode firstChild();
    public List getChildren();
    public void getTerminals(List output);
    public List getTerminals();
    public List getDescendants();
    public TBLabel getLabel();
    public String getSurface();
    public boolean isTrace();
    public boolean isEmpty();
    public String getTraceType();
    public int getTraceId();
    public boolean hasTraceId();
    public List findAll(TBNodePredicate predicate);
    public TBNode findFirst(TBNodePredicate predicate);
    public void iterAll(TBNodeAction action);
}
