package edu.upenn.cis.treebank;

/**
 * An action done on every node by {@link TBNode#iterAll}.
 */
public interface TBNodeAction {
    public void call(TBNode node);
}
