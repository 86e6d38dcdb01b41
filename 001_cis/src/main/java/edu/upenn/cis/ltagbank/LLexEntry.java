package edu.upenn.cis.ltagbank;

/**
 * Plain holder. Nothing is initialised, so both fields start null.
 */
class LLexEntry
{
    public String pos;		// POS of this word (coarse-grained)
    public String []treefam;	// tree family that this POS is associated

    public LLexEntry()
    {

    }
}
