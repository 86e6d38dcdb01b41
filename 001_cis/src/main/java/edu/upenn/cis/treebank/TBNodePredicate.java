package edu.upenn.cis.treebank;

/**
 * A test on a node, for {@link TBNode#findAll} and {@link TBNode#findFirst}.
 */
public interface TBNodePredicate {
    public boolean call(TBNode node);
}
