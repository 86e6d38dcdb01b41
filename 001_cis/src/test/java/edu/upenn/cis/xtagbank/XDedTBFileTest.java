/*
 * Reads Penn-style bracketed text with XDedTBFile and checks the trees it builds. Non-tree lines
 * are skipped, and a tree may span several lines. Each tree is wrapped in a TOP node, and -NONE-
 * leaves become trace terminals. Each node is tagged with its leftmost terminal and its height
 * above that terminal. duplicate copies a whole tree.
 */
package edu.upenn.cis.xtagbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class XDedTBFileTest {
    private static XDedTBFile reader(String text) {
        return new XDedTBFile(new ByteArrayInputStream(text.getBytes()));
    }

    @Test public void readsOneTreePerLineStartingBracket() {
        // The header line gives no tree. The first tree spans two lines, and the indented last
        // line is a second tree, so exactly two sentences come out.
        XDedTBFile f = reader("header (not a tree)\n( (S (NP-SBJ-1 (NNP Mary))\n  (VP (VBD was) (VP (VBN loved) (NP (-NONE- *-1))))) )\n"
            + "  ( (S (NP (-LRB- -LRB-)) (. .)) )\n");
        assertTrue(f.hasMoreSentences());
        XDedNode t = (XDedNode) f.nextSent();
        assertEquals("TOP", t.getLabel().toString());
        List terms = t.getTerminals();
        // Four terminals: Mary, was, loved and the trace *-1. Empty elements count as terminals.
        assertEquals(4, terms.size());
        XDedNode trace = (XDedNode) terms.get(3);
        assertEquals("NONE", trace.getLabel().toString());
        assertEquals("*-1", trace.getSurface());
        assertTrue(trace.isTrace());
        // The trace id 1 is taken from the "-1" suffix of the surface "*-1".
        assertEquals(1, trace.getTraceId());
        // each node takes its leftmost terminal and its height above it
        XDedNode s = (XDedNode) t.getChildren().get(0);
        assertEquals(0, s.getTerminalNum());
        // S starts at Mary, terminal 0. It stands two levels up: NNP at 0, NP-SBJ-1 at 1, S at 2.
        assertEquals(2, s.getHeight());
        XDedNode innerVp = (XDedNode) trace.getParent().getParent();
        // toLine puts "<terminal:height>" before each label. The inner VP starts at loved,
        // terminal 2, one level up; the NP over the trace is at 3:1.
        assertEquals("(<2:1> VP (<2:0> VBN loved) (<3:1> NP (<3:0> NONE *-1) ) )", innerVp.toLine());

        assertTrue(f.hasMoreSentences());
        XDedNode t2 = (XDedNode) f.nextSent();
        assertEquals("LRB", ((XDedNode) t2.getTerminals().get(0)).getLabel().getPrimary());
        assertFalse(f.hasMoreSentences());
    }

    @Test public void rootIsCopiedWithItsSubtree() {
        XDedNode t = (XDedNode) reader("( (S (NP-SBJ (NNP John)) (VP (VBZ loves) (NP (NNP Mary)))) )").nextSent();
        XDedNode copy = t.duplicate(new XDedNode[0]);
        assertEquals(t.toString(), copy.toString());
        // Terminals are compared by identity, so the copy owns new nodes rather than sharing them
        // with the original.
        assertTrue(copy.getTerminals().get(2) != t.getTerminals().get(2));
    }
}
