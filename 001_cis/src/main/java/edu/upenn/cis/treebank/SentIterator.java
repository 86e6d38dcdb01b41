package edu.upenn.cis.treebank;

/**
 * Reads the sentences of a treebank file one at a time.
 */
public interface SentIterator {
    public boolean hasMoreSentences();
    public TBNode nextSent();
    public String getPath();
}
