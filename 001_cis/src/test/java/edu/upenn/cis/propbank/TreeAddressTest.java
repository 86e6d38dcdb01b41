/*
 * Exercises the PropBank "terminal:height" address in three ways: the listing its main routine
 * prints, parsing from text, and resolving an address against a parsed tree. Parsed and
 * constructed addresses are compared with equals, so equality must go by value. To resolve an
 * address, the code starts at the numbered terminal and climbs the given number of parents; a
 * height that climbs past the root is rejected.
 */
package edu.upenn.cis.propbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.upenn.cis.treebank.TBNode;
import edu.upenn.cis.xtagbank.XDedTBFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TreeAddressTest {
    @Test public void mainPrintsAddressesByTerminalThenHeight() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a main that throws does
        // not leave later tests printing into the buffer.
        System.setOut(new PrintStream(buf, true));
        try {
            TreeAddress.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = buf.toString().split("\n");
        // The expected lines show terminals 0 to 9 on the outside and heights 0 to 19 on the
        // inside: lines[19] is "0:19" and lines[20] is "1:0", giving 10 × 20 = 200 lines.
        assertEquals(200, lines.length);
        assertEquals("0:0", lines[0]);
        assertEquals("0:19", lines[19]);
        assertEquals("1:0", lines[20]);
        assertEquals("9:19", lines[199]);
    }

    @Test public void ofStringParsesTerminalAndHeight() throws Exception {
        assertEquals(new TreeAddress(12, 3), TreeAddress.ofString("12:3"));
        // A hex prefix is accepted, so "0x10" reads as terminal 16.
        assertEquals(new TreeAddress(16, 1), TreeAddress.ofString("0x10:1"));
        try {
            // Text with no colon is rejected with a CorruptDataException whose message quotes the
            // input.
            TreeAddress.ofString("12");
            fail();
        } catch (CorruptDataException e) {
            assertEquals("invalid basic argument location: 12", e.getMessage());
        }
    }

    @Test public void addressedNodeClimbsFromTheTerminal() throws Exception {
        TBNode top = new XDedTBFile(new ByteArrayInputStream(
            "( (S (NP-SBJ (NNP John)) (VP (VBZ loves) (NP (NNP Mary))) (. .)) )".getBytes())).nextSent();
        // Terminals are numbered from 0, left to right: John 0, loves 1, Mary 2. Height 0 is the
        // tagged word itself.
        assertEquals("Mary", TreeAddress.ofString("2:0").addressedNode(top).getSurface());
        assertEquals("NP", TreeAddress.ofString("2:1").addressedNode(top).getLabel().toString());
        assertEquals("NP-SBJ", TreeAddress.ofString("0:1").addressedNode(top).getLabel().toString());
        // From loves, the climb goes VBZ, then VP at 1, S at 2 and TOP at 3, the wrapper the
        // reader adds around the outer brackets.
        assertEquals("TOP", TreeAddress.ofString("1:3").addressedNode(top).getLabel().toString());
        try {
            TreeAddress.ofString("1:5").addressedNode(top);
            fail();
        } catch (IllegalArgumentException e) {
            // climbing past the top
        }
    }
}
