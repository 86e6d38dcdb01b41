/*
 * Checks that XMimicPRD turns predicative phrases into extra proposition lines. Where a PRD-tagged
 * phrase follows "is" or "be", it prints the file, two numbers, "mimic pred.01", the verb's
 * address as rel, the PRD phrase as ARG1 and the subject as ARG0. The "seems" sentence gives no
 * line. Trees are written under a temporary pltb root.
 */
package edu.upenn.cis.xtagbank;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMimicPRDTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static File root;

    @BeforeClass public static void setUp() throws Exception {
        // XRoot.make must come first: it points pltb.root at the temporary folder before anything
        // reads XModel.
        root = XRoot.make(tmp.getRoot());
        XRoot.write(root, "corpora/tree/00/wsj_0001.mrg",
            "( (S (NP-SBJ (NNP John)) (VP (VBZ loves) (NP (NNP Mary))) (. .)) )",
            "( (S (NP-SBJ (NNP Mary)) (VP (VBZ is) (ADJP-PRD (JJ happy))) (. .)) )",
            "( (S (NP-SBJ (NNP Mary)) (VP (VBZ seems) (ADJP-PRD (JJ happy))) (. .)) )");
        XRoot.write(root, "corpora/tree/01/wsj_0102.mrg",
            "( (S (NP-SBJ (PRP She)) (VP (MD will) (VP (VB be) (PP-LOC-PRD (IN in) (NP (NNP Paris))))) (. .)) )");
    }

    @Test public void printsOneMimicLinePerPrdUnderBe() throws Exception {
        String all = XRoot.stdout(() -> XMimicPRD.main(new String[] {"all"}));
        // In the second 0001 sentence, "is" is terminal 1 and ADJP-PRD is at 2:1. In 0102, "be" is
        // terminal 2, after "will", and PP-LOC-PRD is at 3:1. Both subjects are at 0:1.
        assertEquals("wsj/00/wsj_0001.mrg 1 1 mimic pred.01 ----- 1:0-rel 2:1-ARG1 0:1-ARG0\n"
            + "wsj/01/wsj_0102.mrg 0 2 mimic pred.01 ----- 2:0-rel 3:1-ARG1 0:1-ARG0\n", all);
        // without "all" only section 00 is read
        String sec00 = XRoot.stdout(() -> XMimicPRD.main(new String[0]));
        assertEquals("wsj/00/wsj_0001.mrg 1 1 mimic pred.01 ----- 1:0-rel 2:1-ARG1 0:1-ARG0\n", sec00);
    }
}
