/*
 * Checks that XPropIDX reads data/prop-all.mix and rewrites each "terminal:height" address as the
 * span "first_last" of terminals under that node. It keeps "*" chains and everything else on the
 * line. The 00 line comes out first, although the file lists it second.
 */
package edu.upenn.cis.xtagbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XPropIDXTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static File root;

    @BeforeClass public static void setUp() throws Exception {
        root = XRoot.make(tmp.getRoot());
        XRoot.write(root, "corpora/tree/00/wsj_0001.mrg",
            "( (S (NP-SBJ-1 (NNP Mary)) (VP (VBD was) (VP (VBN loved) (NP (-NONE- *-1)) (PP (IN by) (NP-LGS (NNP John))))) (. .)) )");
        XRoot.write(root, "corpora/tree/01/wsj_0101.mrg",
            "( (S (NP-SBJ (NNP John)) (VP (VBD left) (NP-TMP (NN yesterday))) (. .)) )");
        XRoot.write(root, "data/prop-all.mix",
            "wsj/01/wsj_0101.mrg 0 1 gold leave.01 vp--a 0:1-ARG0 1:0-rel 2:1-ARGM-TMP",
            "wsj/00/wsj_0001.mrg 0 2 gold love.01 p---p 2:0-rel 3:1*0:1-ARG1 4:1-ARG0");
    }

    @Test public void printsTerminalRangesOfEachArgument() throws Exception {
        String out = XRoot.stdout(() -> XPropIDX.main(new String[0]));
        // Terminals are Mary 0, was 1, loved 2, *-1 3, by 4, John 5. So 4:1, the PP "by John",
        // becomes 4_5, and 3:1*0:1 becomes 3_3*0_0. In the 01 sentence, 2:1 is NP-TMP over
        // "yesterday", giving 2_2.
        assertEquals("wsj/00/wsj_0001.mrg 0 2 gold love.01 p---p 2_2-rel 3_3*0_0-ARG1 4_5-ARG0\n"
            + "wsj/01/wsj_0101.mrg 0 1 gold leave.01 vp--a 0_0-ARG0 1_1-rel 2_2-ARGM-TMP\n", out);
    }

    @Test public void missingPropFileStopsTheRun() {
        // Points the static PBFile at a file that does not exist. LoadPropBank then throws
        // UncheckedIOException, naming the path.
        XModel.PBFile = new File(root, "data/none.mix").getPath();
        UncheckedIOException e = assertThrows(UncheckedIOException.class, XModel::LoadPropBank);
        assertEquals("File not found: " + XModel.PBFile, e.getMessage());
    }
}
