/*
 * Checks PPropData's scoring of PropBank arguments against hand-built LTAG-spinal treelets, and
 * the span and treelet-ID helpers it uses. Each test writes a PropBank file into a temporary
 * folder, loads it, and attaches its propositions to the treelets with setPropInfo. The score
 * helper then runs spanOC2Tree, analyzeProp, cleanTree and displayProp in that order and returns
 * the counts. The expected hypo, allpair and hit values are traced from the sentence that each
 * test builds.
 */
package edu.upenn.cis.parser;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PPropDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a single-spine treelet whose spine holds only its POS node; pred marks the predicate
	 * words, and the children are attached in the order given.
	 */
	private static PTreelet spine(int id, String word, String pos, boolean pred, PTreelet... children) {
		PTreelet t = new PTreelet(new PSpine(id, word, new String[] {pos}, new PTemplate(pred), false));
		t.children.addAll(Arrays.asList(children));
		return t;
	}

	/**
	 * Uses a fixed file name in the temporary folder, so each test can call this only once.
	 */
	private String propFile(String... lines) throws IOException {
		File f = tmp.newFile("prop.txt");
		FileWriter w = new FileWriter(f);
		for (String l : lines) w.write(l + "\n");
		w.close();
		return f.getPath();
	}

	/**
	 * Needs setPropInfo to have been called for hdr first, as every caller here does.
	 */
	private static PStatProp score(PPropData data, String hdr, PTreelet root, int length) {
		Vector<PTreelet> treelets = new Vector<PTreelet>();
		treelets.add(root);
		PStatProp stat = new PStatProp();
		data.spanOC2Tree(hdr, treelets, length);
		data.analyzeProp(hdr, treelets, length, stat);
		data.cleanTree(hdr);
		data.displayProp();
		return stat;
	}

	// John wants to go now .  (go borrows its subject from wants; "now" is proposed but not gold)
	@Test
	public void scoresLocalAndSharedArguments() throws IOException {
		PPropData data = new PPropData();
		// The number after the file is the sentence and the next one is the predicate's token;
		// both lines belong to sentence 0.
		data.loadPropData(propFile(
			"wsj/00/wsj_0001.mrg 0 1 gold want.01 vn--a 0_0-ARG0 1_1-rel 2_4-ARG1",
			"wsj/00/wsj_0001.mrg 0 3 gold go.01 vn--a 0_0-ARG0 3_3-rel"));
		PTreelet go = spine(3, "go", "VB", true, spine(2, "to", "TO", false), spine(4, "now", "RB", false));
		PTreelet root = spine(1, "wants", "VBZ", true, spine(0, "John", "NNP", false), go, spine(5, ".", ".", false));
		Vector<PTreelet> treelets = new Vector<PTreelet>();
		treelets.add(root);
		data.setPropInfo("0 1 0", treelets, null, 0);
		PStatProp stat = score(data, "0 1 0", root, 6);
		// The three gold pieces are want's ARG0 and ARG1 and go's ARG0; the rel is not counted.
		// The fourth proposal is "now", and every gold piece is hit.
		assertEquals(4, stat.hypo);
		assertEquals(3, stat.allpair);
		assertEquals(3, stat.hit);
		// want's arguments are its own children (disag 0, relpath of one entry, argpath of two),
		// giving U0D1 twice. go borrows John, one step up and one down, giving U1D1.
		assertEquals(Integer.valueOf(2), stat.path.get("U0D1:FIT"));
		assertEquals(Integer.valueOf(1), stat.path.get("U1D1:FIT"));
	}

	// "John , loves Mary ." loses its comma: spans are renumbered and the comma's argument dropped.
	@Test
	public void realignDropsAndRenumbers() throws IOException {
		PPropData data = new PPropData();
		data.loadPropData(propFile(
			"wsj/00/wsj_0001.mrg 0 2 gold love.01 vn--a 0_1-ARG0 1_1-ARGM-DIS 2_2-rel 3_3-ARG1"));
		PTreelet root = spine(1, "loves", "VBZ", true, spine(0, "John", "NNP", false),
			spine(2, "Mary", "NNP", false), spine(3, ".", ".", false));
		Vector<PTreelet> treelets = new Vector<PTreelet>();
		treelets.add(root);
		data.setPropInfo("0 1 0", treelets, null, 0);
		// Gold token 1, the comma, maps to null. So ARGM-DIS 1_1 drops, ARG0 0_1 becomes 0_0, the
		// rel 2_2 becomes 1_1 (loves) and ARG1 3_3 becomes 2_2 (Mary).
		data.realign("0 1 0", new Vector<Integer>(Arrays.asList(0, null, 1, 2, 3)), root);
		PStatProp stat = score(data, "0 1 0", root, 4);
		// Only ARG0 and ARG1 remain gold. Both are hit, and "." is not proposed.
		assertEquals(2, stat.hypo);
		assertEquals(2, stat.allpair);
		assertEquals(2, stat.hit);

		// Tokens 3, 4 and 5 with 1 and 4 deleted: 3 shifts by one to 2, 4 is dropped, and 5 shifts
		// by two to 3.
		PArgument arg = new PArgument(new PSpan("3_5"));
		arg.updateSpan(new boolean[] {false, true, false, false, true, false});
		assertEquals(new PSpan("2_3"), arg.span);
		// Both tokens of 2_3 are deleted, so nothing is left.
		arg.updateSpan(new boolean[] {false, false, true, true});
		assertNull(arg.span);
	}

	// A proposition whose rel lies on no one treelet, or was deleted by realign, is not scored.
	@Test
	public void propWithoutRelTreeletIsNotScored() throws IOException {
		PPropData data = new PPropData();
		data.loadPropData(propFile(
			"wsj/00/wsj_0001.mrg 0 1 gold give.06 vd--a 0_0-ARG0 1_2-rel",
			"wsj/00/wsj_0001.mrg 0 5 gold leave.01 vn--a 4_4-ARG0 5_5-rel",
			"wsj/00/wsj_0001.mrg 1 1 gold like.01 vn--a 0_0-ARG0 1_1-rel 2_2-ARG1",
			"wsj/00/wsj_0001.mrg 1 5 gold like.01 vn--a 4_4-ARG0 5_5-rel 6_6-ARG1"));
		// John gave up and Mary left .  parsed in pieces, "up" on its own
		Vector<PTreelet> pieces = new Vector<PTreelet>(Arrays.asList(
			spine(1, "gave", "VBD", true, spine(0, "John", "NNP", false)), spine(2, "up", "RP", false),
			spine(5, "left", "VBD", true, spine(3, "and", "CC", false), spine(4, "Mary", "NNP", false),
				spine(6, ".", ".", false))));
		data.setPropInfo("0 1 0", pieces, null, 0);
		data.spanOC2Tree("0 1 0", pieces, 7);
		PStatProp stat = new PStatProp();
		data.analyzeProp("0 1 0", pieces, 7, stat);
		// give's rel 1_2 covers the separate pieces "gave" and "up", so only leave is scored. Its
		// one proposal, Mary, is its gold ARG0.
		assertEquals(1, stat.hypo);
		assertEquals(1, stat.allpair);
		assertEquals(1, stat.hit);

		// John likes apples and Mary *?* pears .  the parser does not see *?*, the second rel
		PTreelet root = spine(1, "likes", "VBZ", true, spine(0, "John", "NNP", false),
			spine(2, "apples", "NNS", false), spine(3, "and", "CC", false), spine(4, "Mary", "NNP", false),
			spine(5, "pears", "NNS", false), spine(6, ".", ".", false));
		data.setPropInfo("0 1 1", new Vector<PTreelet>(Arrays.asList(root)), null, 0);
		data.realign("0 1 1", new Vector<Integer>(Arrays.asList(0, 1, 2, 3, 4, null, 5, 6)), root);
		stat = score(data, "0 1 1", root, 7);
		// The second like's rel is the unseen token 5, so only the first like is scored. John and
		// apples hit, while Mary and pears, now 4 and 5, are also proposed.
		assertEquals(4, stat.hypo);
		assertEquals(2, stat.allpair);
		assertEquals(2, stat.hit);
	}

	@Test
	public void spanParsingAndEquality() {
		PSpan s = new PSpan("2_4,7_7");
		assertArrayEquals(new int[] {2, 3, 4, 7}, s.idxOpen);
		assertEquals("2_4,7_7", s.toString());
		// The tokens are gathered into a sorted set, so unordered or split ranges give the same
		// span.
		assertEquals(s, new PSpan("7_7,2_3,4_4"));
		assertEquals(s.hashCode(), new PSpan("7_7,2_3,4_4").hashCode());
		assertNotEquals(s, new PSpan("2_4"));
		assertTrue(new PSpan("2_3").withinBitmap(new boolean[] {false, false, true, true}));
		// Token 7 lies past a bitmap of length 5, which counts as not covered.
		assertFalse(s.withinBitmap(new boolean[] {false, false, true, true, true}));
	}

	// John and Mary left .  with the coordination John/Mary as one treelet under "left"
	@Test
	public void minimalCoveringTreelet() {
		PTreelet john = spine(0, "John", "NNP", false);
		PTreelet mary = spine(2, "Mary", "NNP", false);
		PTreelet coord = new PTreelet(new Vector<PTreelet>(Arrays.asList(john, mary)));
		coord.children.add(spine(1, "and", "CC", false));
		PTreelet left = spine(3, "left", "VBD", true, coord, spine(4, ".", ".", false));
		Hashtable<PTreeID,boolean []> range = new Hashtable<PTreeID,boolean []>();
		left.genTreeRange(range, 5);

		assertEquals(new PTreeID(0, 0, false), new PTreeID(john));
		// The ID runs from john's token 0 to mary's token 2; the attached "and" does not change
		// it.
		assertEquals(new PTreeID(0, 2, true), new PTreeID(coord));
		// getChildren lists the conjuncts first, so 0_0 descends through coord to john. 0_2 stops
		// at coord, whose range is 0..2, because no single child covers both tokens.
		assertSame(john, left.getMinUpbound(new PSpan("0_0"), range));
		assertSame(coord, left.getMinUpbound(new PSpan("0_2"), range));
		// Neither coord (0..2) nor "." (4) covers token 3, so the lowest covering treelet is left
		// itself.
		assertSame(left, left.getMinUpbound(new PSpan("2_3"), range));
		assertNull(john.getMinUpbound(new PSpan("1_1"), range));
	}
}
