/*
 * Runs XTest.main once over a small section-00 corpus and PropBank file. It checks what the run
 * writes under out/: grammar rules with counts, per-sentence derivations and derived trees. The
 * later tests overwrite the XTAG morphology, syntax and family-meta tables in the temporary root
 * and reload them. They check that gaps in those tables are skipped, that aliases resolve, and how
 * lookups fail when a table has no entry. The class rule timeout bounds the whole class.
 */
package edu.upenn.cis.xtagbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;
import static org.hamcrest.CoreMatchers.containsString;

import edu.upenn.cis.ltagbank.LXTAGFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class XTestTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    @ClassRule public static Timeout timeout = Timeout.seconds(20);
    /**
     * said holds the stdout of the one XTest run. Every test reads that run's files under out/.
     */
    private static File root;
    private static String said;

    @BeforeClass public static void setUp() throws Exception {
        root = XRoot.make(tmp.getRoot());
        XRoot.write(root, "corpora/tree/00/wsj_0001.mrg",
            "( (S (NP-SBJ (NNP John)) (VP (VBZ loves) (NP (NNP Mary))) (. .)) )",
            "( (S (NP-SBJ (NNP John)) (VP (VP (VBD sang)) (CC and) (VP (VBD danced))) (. .)) )",
            "( (S (NP-SBJ (PRP He)) (VP (VBD gave) (PRT (RP up))) (. .)) )",
            "( (S (NP-SBJ (NNP Mary)) (VP (VBZ loves) (NP (-LCB- -LCB-) (NNP John) (-RCB- -RCB-))) (. .)) )");
        XRoot.write(root, "data/prop-sec00.mix",
            "wsj/00/wsj_0001.mrg 0 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARG1",
            "wsj/00/wsj_0001.mrg 1 1 gold sing.01 vp--a 0:1-ARG0 1:0-rel",
            "wsj/00/wsj_0001.mrg 1 3 gold dance.01 vp--a 0:1-ARG0 3:0-rel",
            "wsj/00/wsj_0001.mrg 2 1 gold give.06 vd--a 0:1-ARG0 1:0,2:1-rel",
            "wsj/00/wsj_0001.mrg 3 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARG1");
        // The corpus and prop files must be written before this call, since every later check
        // reads the files it produces.
        said = XRoot.stdout(() -> XTest.main(new String[0]));
    }

    private static String read(String rel) throws Exception {
        return new String(Files.readAllBytes(new File(root, rel).toPath()), "UTF-8");
    }

    @Test public void writesGrammarAndDerivations() throws Exception {
        // The result folder is the out/ folder under the pltb root that XRoot.make set.
        assertThat(said, containsString("The results will be stored in " + root.getPath() + File.separator + "out/"));

        String gram = read("out/grammar");
        // The grammar lists a rule, then its count after "#", then each variant with its own
        // count. "#2" matches the two sentences whose verb is VBZ "loves".
        assertThat(gram, containsString("S -> S ( VBZ^ ) : #2\n    ( S ( VP VBZ^ ) )  #2\n"));
        // One coordination rule, from "sang and danced".
        assertThat(gram, containsString("S -> S ( S S )c : #1\n"));

        String dvn = read("out/derivation");
        // Each sentence's block numbers its words and gives each a spine and its attachments. Here
        // loves takes #0 John as ARG0 and #2 Mary as ARG1, matching the prop line "0:1-ARG0
        // 1:0-rel 2:1-ARG1".
        assertThat(dvn, containsString("0 1 0\nroot 1\n#0 John\n spine: a_( NP NNP^ )\n#1 loves\n"
            + " spine: a_( S ( VP VBZ^ ) )\n att #0, on 0, slot 0, order 0, as ARG0\n"
            + " att #2, on 0.0, slot 1, order 0, as ARG1\n"));
        // the coordinated verbs share the subject, joined by a coordination block
        assertThat(dvn, containsString("#3 danced\n spine: a_( S ( VP VBD^ ) )\n att #0, on 0, slot 0, order 0, as ARG0\n"));
        assertThat(dvn, containsString(" spine: c_( S S S )\n crd #1, on 0.0\n"));

        assertThat(read("out/derived"), containsString("-- VBZ[A]{1}^ b[love:1_0_0:rel] loves"));
    }

    // a verb with its particle as one split rel; the head token is then "VBD#^"
    @Test public void splitRelAndCurlyBraces() throws Exception {
        String dvn = read("out/derivation");
        // With the rel "1:0,2:1", gave gets only the bare spine VBD^, and up stays a word of its
        // own.
        assertThat(dvn, containsString("0 1 2\nroot 2\n#0 He\n spine: a_( NP PRP^ )\n#1 gave\n spine: a_VBD^\n#2 up\n"));
        assertThat(read("out/grammar"), containsString("<- VBD ( VBD#^ ) : #1\n"));
        assertThat(dvn, containsString("0 1 3\nroot 1\n#0 Mary\n"));
        // The -LCB- token keeps its surface form, but its spine label has the framing dashes
        // dropped.
        assertThat(dvn, containsString("#2 -LCB-\n spine: a_LCB^\n"));
    }

    // blank and short lines in the XTAG files are skipped; an alias before its family is left out
    @Test public void tablesWithGapsLoad() throws Exception {
        // Eighteen ";;;" lines come before the entries. Then the one-word "sang" line and the
        // empty line are skipped by the loader.
        String[] morph = new String[22];
        Arrays.fill(morph, 0, 18, ";;;");
        morph[18] = "sang";
        morph[19] = "adores adore V 3sg PRES";
        morph[20] = "";
        morph[21] = "adored adore V PAST WK";
        XRoot.write(root, "corpora/xtag/morphology/morph_english.flat", morph);
        XRoot.write(root, "corpora/xtag/syntax/syntax-coded.flat", "<<INDEX>>1<<ENTRY>>sing<<POS>>V",
            "<<INDEX>>2<<ENTRY>>adore<<POS>>V<<FAMILY>>Tnx0Vnx1", "", "<<INDEX>>3<<ENTRY>>dance<<POS>>V<<FAMILY>>Tnx0V");
        // Both loaders reread the rewritten morphology and syntax files, and they must agree.
        XTAGFile.Init();
        LXTAGFile.Init();
        assertEquals("adore", XTAGFile.morph.get("adored"));
        assertEquals("adore", LXTAGFile.morph.get("adored"));
        // The syntax file has three non-blank entries, and both lexicons end up with two.
        assertEquals(2, XTAGFile.lex.size());
        assertEquals(2, LXTAGFile.lex.size());
        // Reloaded after the Init calls, so getFamTree below answers from the rewritten lexicon.
        XTAGLabel.loadTables();
        // from the lexicon, not the default trees of V (Tnx0V Tnx0Vnx1)
        assertEquals(Arrays.asList("Tnx0Vnx1"), XTAGLabel.getFamTree(new XDedNode("VBZ", "adores")));

        // "%name" makes a family an alias of another family. Tnx0Vpx1s comes before its target and
        // is dropped, while Tnx0Vpx1t comes after it and shares its meta object.
        XRoot.write(root, "data/xtag.fam.meta", "meta:Tnx0Vpx1s:%Tnx0Vpx1", "meta:Tnx0Vpx1:NX0|V|NX1",
            "meta:Tnx0Vpx1t:%Tnx0Vpx1");
        XTreeFamLib.loadTreeFam();
        assertNull(XTreeFamLib.fam2meta.get("Tnx0Vpx1s"));
        assertSame(XTreeFamLib.fam2meta.get("Tnx0Vpx1"), XTreeFamLib.fam2meta.get("Tnx0Vpx1t"));
        assertEquals("Tnx0Vpx1", ((XFamMeta) XTreeFamLib.fam2meta.get("Tnx0Vpx1t")).famname);
    }

    // a tag with no XTAG entry finds no trees; with no head table, head lookups stop the run
    @Test public void lookupsWithoutTableEntries() {
        // AUX has no XTAG entry, so the list is empty, not null.
        assertEquals(0, XTAGLabel.getFamTree(new XDedNode("AUX", "is")).size());
        // Loads a head table from a missing file; getHead then throws IllegalStateException. The
        // finally block reloads XModel.HTFile so that later head lookups in this JVM see the real
        // table.
        XHeadTable.loadTable(new File(root, "data/none.tbl").getPath());
        try {
            assertThrows(IllegalStateException.class, () -> XHeadTable.getHead(new XDedNode("NP")));
        } finally {
            XHeadTable.loadTable(XModel.HTFile);
        }
    }
}
