package edu.upenn.cis.ltagbank;

import static org.junit.Assert.*;

import edu.upenn.cis.propbank.PropFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

// "Test" below is the package's start class; the annotation is written out in full.
public class LTagBankTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String HEADS = "S left VP\nVP left MD/VBZ/VBD/VB/VP\nNP right NN/NNP/PRP/NP\n"
        + "PP left IN\nSBAR right S\n";
    static final String JOHN = "( (S (NP-SBJ (NNP John)) (VP (VBZ loves) (NP (NNP Mary))) (. .)) )\n";
    static final String MARY = "( (S (NP-SBJ (NNP Mary)) (VP (VBZ loves) (NP (NNP John))) (. .)) )\n";

    File write(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
        return f;
    }

    @Before public void setUp() throws IOException {
        LGrammar.Init();
        LTreeBank.Init();
        LHeadFilter.LoadTable(write(tmp.newFile("heads.tbl"), HEADS).getPath());
        Test.propmap = new Hashtable();
        Test.secID = 0; Test.fileID = 1; Test.senID = 0;
    }

    /** PropBank lines of wsj_0001, keyed as LDedTBFile looks them up. */
    void props(String lines) throws IOException {
        PropFile pf = new PropFile(write(tmp.newFile(), lines).getPath());
        for (edu.upenn.cis.propbank.PredArgu pa = pf.nextPredArgu(); pa != null; pa = pf.nextPredArgu()) {
            Long key = Long.valueOf((pa.sectionID * 100 + pa.fileinsecID) * 1000 + pa.seninfileID);
            if (Test.propmap.get(key) == null) Test.propmap.put(key, new Vector());
            ((Vector) Test.propmap.get(key)).add(pa);
        }
    }

    /** Reads sentence Test.senID and runs the per-sentence steps of Test.main. */
    LDedNode sent(String tree) {
        LDedNode root = (LDedNode) new LDedTBFile(new ByteArrayInputStream(tree.getBytes())).nextSent();
        root.DedSplit();
        root.DvnTag();
        root.EleDvnExtract();
        Test.senID++;
        return root;
    }

    LDedNode child(LDedNode n, int... path) {
        for (int i : path) n = (LDedNode) n.getChildren().get(i);
        return n;
    }

    /** Attachment codes of the elementary tree anchored at the root's head word. */
    List codes(LDedNode root) {
        LSplit s = (LSplit) root.splits.get(0);
        return ((LDvnNode) s.dvnlocalroot.get(0)).childattach;
    }

    @org.junit.Test public void jobWritesGrammarAndLexiconPerRound() throws Exception {
        File root = tmp.newFolder("pltb");
        write(new File(root, "data/headtable.ltag.tbl"), HEADS);
        write(new File(root, "corpora/tree/00/wsj_0001.mrg"), JOHN
            + "( (S (NP-SBJ (PRP She)) (VP (VBD saw) (NP (NNP John))) (. .)) )\n");
        write(new File(root, "data/prop-sec00.mix"),
            "wsj_0001.mrg 0 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARG1\n");
        File run = tmp.newFolder("run");
        // The job writes ./gram.N and ./lex.N, so it runs in its own JVM inside the temp folder.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Dpltb.root=" + root + "/", "-cp",
            new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            "edu.upenn.cis.ltagbank.Test", "2").directory(run).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        assertEquals(Arrays.asList("2\t=> NP - NNP&", "2\tTOP <= . - .&", "1\t=> TOP - NP VBZ& NP",
            "1\t=> NP - PRP&", "1\tTOP <= NP - NNP&", "1\t=> TOP - NP VBD&"),
            Files.readAllLines(new File(run, "gram.1").toPath()));
        List lex = Files.readAllLines(new File(run, "lex.0").toPath());
        assertEquals("6", lex.get(0));
        int john = lex.indexOf("John");
        assertTrue(lex.subList(john + 1, john + 3).containsAll(Arrays.asList(
            "    1   => NP - NNP&", "    1   TOP <= NP - NNP&")));
        assertTrue(new File(run, "gram.0").exists());
        assertFalse(new File(run, "gram.2").exists());
    }

    @org.junit.Test public void missingHeadTableStopsTheRun() {
        // with no table every head would be the last child
        assertThrows(UncheckedIOException.class, () -> LHeadFilter.LoadTable(new File(tmp.getRoot(), "none.tbl").getPath()));
    }

    @org.junit.Test public void headComesFromTableOrPropBankVerb() throws IOException {
        LDedNode np = sent("( (NP (NP (NN cat)) (PP (IN on) (NP (DT a) (NN mat)))) )");
        assertEquals(0, ((LSplit) child(np, 0).splits.get(0)).headChildID); // right scan: NP before PP
        assertEquals(0, ((LSplit) child(np, 0, 1).splits.get(0)).headChildID); // left scan: IN
        assertEquals(1, ((LSplit) child(np, 0, 1, 1).splits.get(0)).headChildID); // NN
        // no candidate matches, or no entry: the last child
        assertEquals(1, LHeadFilter.GetHeadByTable(child(sent("( (NP (DT the) (JJ rich)) )"), 0)));
        assertEquals(1, LHeadFilter.GetHeadByTable(child(sent("( (ADJP (RB very) (JJ good)) )"), 0)));

        String will = "( (S (NP-SBJ (PRP He)) (VP (MD will) (VP (VB go))) (. .)) )";
        assertEquals(0, ((LSplit) child(sent(will), 0, 1).splits.get(0)).headChildID);
        props("wsj_0001.mrg 4 2 gold go.01 vn--a 0:1-ARG0 2:0-rel\n"); // sentence 4
        // with PropBank the VP holding the predicate heads, not the table's MD
        assertEquals(1, ((LSplit) child(sent(will), 0, 1).splits.get(0)).headChildID);
    }

    @org.junit.Test public void attachmentCodesWithAndWithoutPropBank() throws IOException {
        // subject 0 by its SBJ tag; object of VP adjoins (1); final stop adjoins (1)
        assertEquals(Arrays.asList(0, 1, 1), codes(sent(JOHN)));
        props("wsj_0001.mrg 1 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARG1\n"
            + "wsj_0001.mrg 2 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARG2\n"
            + "wsj_0001.mrg 3 1 gold love.01 vn--a 0:1-ARG0 1:0-rel 2:1-ARGM-MNR\n");
        assertEquals(Arrays.asList(0, 0, 1), codes(sent(JOHN))); // ARG1 substitutes
        LDedNode r = sent(JOHN);
        assertEquals(Arrays.asList(0, 4, 1), codes(r)); // ARG2: either way
        // an ambiguous slot gives one composition per choice
        LSharedNode sn = (LSharedNode) ((Vector) LTreeBank.derivation.lastElement()).get(0);
        assertEquals(2, sn.compo.size());
        assertEquals("=> TOP - NP VBZ& NP", ((LComposition) sn.compo.get(0)).template.toString());
        assertEquals("=> TOP - NP VBZ&", ((LComposition) sn.compo.get(1)).template.toString());
        assertEquals(Arrays.asList(0, 1, 1), codes(sent(JOHN))); // ARGM adjoins
    }

    @org.junit.Test public void coordinationGroupKeepsSiblingLinks() {
        LDedNode vp = child(sent("( (S (NP-SBJ (NNP John)) (VP (VBD bought) (NP (NNS apples)) (, ,) (NP (NNS pears))"
            + " (CC and) (NP (NNS plums)) (NP-TMP (NN yesterday))) (. .)) )"), 0, 1);
        // the conjuncts from "apples" to "plums" are grouped between the verb and the NP-TMP
        LDedNode grp = child(vp, 1);
        assertEquals(5, grp.getChildren().size());
        assertSame(child(vp, 0), grp.leftSibling());
        assertSame(grp, child(vp, 2).leftSibling());
        assertNull(child(grp, 0).leftSibling());
        assertSame(child(grp, 0), child(grp, 1).leftSibling());
        assertSame(child(grp, 3), child(grp, 4).leftSibling());
        assertNull(child(grp, 4).rightSibling());
    }

    @org.junit.Test public void repeatedTemplateKeepsItsChildAddresses() {
        sent(JOHN);
        sent(MARY);
        LComposition c1 = (LComposition) ((LSharedNode) ((Vector) LTreeBank.derivation.get(0)).get(0)).compo.get(0);
        LComposition c2 = (LComposition) ((LSharedNode) ((Vector) LTreeBank.derivation.get(1)).get(0)).compo.get(0);
        assertEquals(c1.templateid, c2.templateid);
        assertEquals("=> TOP - NP VBZ&", c1.template.toString());
        // subject leaf 1; object and stop adjoin after the anchor, leaf 2
        assertArrayEquals(new int[] {1, 2, 2}, c1.childaddr);
        assertArrayEquals(c1.childaddr, c2.childaddr);
        LTreeBank.ClearVisitBit();
        LTreeBank.InitDistribution();
        // both sentences share the slots (template, 1, substitution) and (template, 2, adjunction)
        assertEquals(2, LGrammar.hashP2Sum.size());
    }
}
