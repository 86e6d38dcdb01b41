/*
 * Checks that a treebank label is split on dashes into its primary category, its function tags and
 * a trailing numeric trace id. traceId gives -1 when there is no id, and a pair of dashes framing
 * the whole label is stripped.
 */
package edu.upenn.cis.treebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TBLabelTest {
    @Test public void splitsFunctionTagsAndTraceId() {
        TBLabel l = new TBLabel("NP-SBJ-1");
        assertEquals("NP", l.getPrimary());
        // getParts keeps the primary as its first element and the trace id as its last.
        assertArrayEquals(new String[] {"NP", "SBJ", "1"}, l.getParts());
        assertTrue(l.hasTraceId());
        assertEquals(1, l.traceId());
        assertEquals("NP-SBJ-1", l.toString());

        TBLabel prd = new TBLabel("ADJP-PRD");
        assertArrayEquals(new String[] {"ADJP", "PRD"}, prd.getParts());
        assertFalse(prd.hasTraceId());
        assertEquals(-1, prd.traceId());
    }

    @Test public void dropsDashesAroundAWholeLabel() {
        // Framing dashes are dropped from toString as well as from getPrimary, while symbols
        // inside a label, such as the $ of PRP$, stay.
        assertEquals("NONE", new TBLabel("-NONE-").toString());
        assertEquals("NONE", new TBLabel("-NONE-").getPrimary());
        assertEquals("LRB", new TBLabel("-LRB-").getPrimary());
        assertEquals("PRP$", new TBLabel("PRP$").getPrimary());
    }
}
