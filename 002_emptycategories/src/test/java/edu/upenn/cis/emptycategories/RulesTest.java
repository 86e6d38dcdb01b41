/*
 * Checks the tree and empty-category rules the jobs build on. Each test builds its trees through
 * tree(), which repeats the preparation done before any monkey runs. It then calls climb on one or
 * more monkeys and compares the whitespace-collapsed text from flat, or node fields and antecedent
 * links. Classifying monkeys get tiny MaxEnt models trained in memory by clf, and always steers
 * one to a fixed answer. Static PTBTree state is reset twice: the show flags before every test and
 * the indexing before every tree load.
 */
package edu.upenn.cis.emptycategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cc.mallet.classify.MaxEnt;
import cc.mallet.classify.MaxEntTrainer;
import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.FeatureSequence2AugmentableFeatureVector;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Target2Label;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import edu.upenn.cis.emptycategories.monkeys.AntecedentlessPROMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellNullComplementizerMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellPROMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellWHXPMonkey;
import edu.upenn.cis.emptycategories.monkeys.CollinsTransformMonkey;
import edu.upenn.cis.emptycategories.monkeys.ECRemovalExceptWHMonkey;
import edu.upenn.cis.emptycategories.monkeys.ECRemovalMonkey;
import edu.upenn.cis.emptycategories.monkeys.NullComplementizerMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROAntecedentMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROMonkey;
import edu.upenn.cis.emptycategories.monkeys.SBARMonkey;
import edu.upenn.cis.emptycategories.monkeys.SubjectFillingMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHTraceFinder;
import edu.upenn.cis.emptycategories.monkeys.WHTraceInsertionMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHTraceMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHXPMonkey;
import edu.upenn.cis.emptycategories.trees.PTBTree;
import edu.upenn.cis.emptycategories.trees.token_struct;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: tree reading, EC labels and scoring, removal and insertion. */
public class RulesTest {

  /**
   * One test sets the static show_np_trace flag, so hide_all runs before each test to keep that
   * setting from carrying into the next.
   */
  @Before
  public void hide() {
    PTBTree.hide_all();
  }

  /** Loads a tree and prepares it as RestoreECs.process does before any monkey runs. */
  static PTBTree tree(String s) {
    // Indexing is static, so it is cleared before each load; each tree's indices, such as the -1
    // linking a trace to its antecedent, then start from empty state.
    PTBTree.clear_indexing();
    PTBTree t = PTBTree.load_tree(s);
    t.percolate_head();
    t.calc_quotes();
    t.resolve_antecedents();
    // The Collins transform adds the -A argument marks that the expected strings contain, so
    // NP-SBJ-1 prints as NP-SBJ-A-1.
    new CollinsTransformMonkey().climb(t);
    t.calc_token_pos(new token_struct());
    return t;
  }

  /**
   * Follows child indices in order: child(s, 1, 1, 0, 0) goes to the VP, then its S, then that S's
   * NP-SBJ, then the -NONE- leaf. A bad index throws from List.get.
   */
  static PTBTree child(PTBTree t, int... path) {
    for (int i : path) t = (PTBTree) t.get_children().get(i);
    return t;
  }

  /** A MaxEnt trained like MALLET's tools do, from lines "LABEL feature ...". */
  static MaxEnt clf(String... lines) {
    // Target2Label maps the label text to a label index, the token pattern splits the features on
    // whitespace, and the last two pipes turn the tokens into a feature vector.
    Pipe p = new SerialPipes(new Pipe[] {new Target2Label(), new CharSequence2TokenSequence("\\S+"),
        new TokenSequence2FeatureSequence(), new FeatureSequence2AugmentableFeatureVector()});
    InstanceList il = new InstanceList(p);
    for (String l : lines) {
      // Text before the first space is the label and the rest is the features. A line with no
      // space makes indexOf return -1, and substring(0, -1) then throws.
      il.addThruPipe(new Instance(l.substring(l.indexOf(' ') + 1), l.substring(0, l.indexOf(' ')), "n", null));
    }
    return new MaxEntTrainer().train(il);
  }

  /** Answers label for any node: the only feature it knows never occurs in a tree. */
  static MaxEnt always(String label, String other) {
    // Three featureless instances carry label and one carries other with feature zzz. A tree node
    // never has zzz, so only the bias learned from the 3 to 1 split decides.
    return clf(label + " ", label + " ", label + " ", other + " zzz");
  }

  static String flat(PTBTree t) {
    // Collapses each whitespace run to one space so that multi-line output compares with one-line
    // strings; the leading space of toString stays, as the expected strings show.
    return t.toString().replaceAll("\\s+", " ");
  }

  static List<String> labels(PTBTree t, int mode) {
    List l = new LinkedList();
    // Spans are set from 0 first; they supply the numbers in ECInstance.toString, such as 14,18.
    t.calc_string_span(0);
    t.get_ecs(l, mode);
    List<String> out = new ArrayList<>();
    for (Object o : l) out.add(((ECInstance) o).get_label());
    return out;
  }

  @Test
  public void readsTreesAndSplitsLabels() {
    PTBTree t = tree("( (S (NP-SBJ-1 (NNP New York)) (VP (VBD wanted) (S (NP-SBJ (-NONE- *-1)) "
        + "(VP (TO to) (VP (VB go) (NP-TMP=2 (NN today)))))) (. .)) )");
    PTBTree s = child(t, 0), subj = child(s, 0), trace = child(s, 1, 1, 0, 0);
    // The outer unlabeled bracket gives a root with an empty category. The category drops function
    // tags and the index, so NP-SBJ-1 reads NP.
    assertEquals("", t.get_category());
    assertEquals("NP", subj.get_category());
    assertTrue(subj.is_subject() && subj.is_argument);
    assertEquals("1", subj.get_index());
    assertEquals("New York", child(subj, 0).get_terminal_symbol());
    assertEquals("NNP", child(subj, 0).get_pos_tag());
    assertEquals("*", trace.get_terminal_symbol());
    assertEquals("-NONE-", trace.get_pos_tag());
    assertTrue(trace.is_empty_category() && child(s, 1, 1, 0).is_np_trace());
    // resolve_antecedents, called in tree(), linked *-1 to the node indexed 1.
    assertSame(subj, trace.antecedent);
    PTBTree tmp = child(s, 1, 1, 1, 1, 1);
    assertEquals("2", tmp.get_index());
    assertTrue(tmp.has_function_tag("TMP") && !tmp.is_argument);
    // This tree is loaded without tree(), so the label keeps NP-A-2 as written, while SG reads as
    // category S.
    assertEquals("NP-A-2", PTBTree.load_tree("( (SG (NP-A-2 (DT it))) )").get_first_child().get_first_child().get_label());
    assertEquals("S", PTBTree.load_tree("( (SG (NP-A-2 (DT it))) )").get_first_child().get_category());
    assertEquals("npdashonecommaperiod", PTBTree.make_safe("NP-1,."));
    assertTrue(flat(s), flat(s).startsWith(" (S (NP-SBJ-A-1 (NNP New York)) (VP (VBD wanted)"));
  }

  @Test
  public void showFlagsAndRemovalMonkeysDecideWhichEmptyCategoriesStay() {
    String gold = "( (S (NP-SBJ (PRP I)) (VP (VBD saw) (NP (NP (DT the) (NN book)) (SBAR (WHNP-1 (-NONE- 0)) "
        + "(S (NP-SBJ (-NONE- *)) (VP (TO to) (VP (VB read) (NP (-NONE- *T*-1)))))))) (. .)) )";
    // The path leads through the VP, the object NP, its SBAR and the S to the NP-SBJ over the *.
    PTBTree pro = child(tree(gold), 0, 1, 1, 1, 1, 0);
    assertTrue(pro.is_hidden());
    // The flag is static; the @Before method resets it for the other tests.
    PTBTree.show_np_trace = true;
    assertFalse(pro.is_hidden());

    PTBTree wh = tree(gold);
    new ECRemovalExceptWHMonkey().climb(wh);
    String kept = flat(wh);
    // The WH null and the *T* trace stay, the trace printed without its -1 index, while the *
    // goes.
    assertTrue(kept, kept.contains("(WHNP-1 (-NONE- 0))") && kept.contains("(-NONE- *T*))"));
    assertFalse(kept, kept.contains("(-NONE- *)"));
    PTBTree none = tree(gold);
    new ECRemovalMonkey().climb(none);
    assertFalse(flat(none).contains("-NONE-"));
  }

  @Test
  public void getEcsLabelsEachEmptyCategoryAndScoresByAntecedentToo() {
    PTBTree t = tree("( (S (NP-SBJ-1 (PRP He)) (VP (VBD said) (SBAR (-NONE- 0) (S (NP-SBJ (PRP she)) "
        + "(VP (VBD tried) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB go)))) (SBAR (-NONE- 0) (S (-NONE- *T*-2))))))) (. .)) )");
    // Nine labels come from the four -NONE- leaves, so some leaves give more than one label.
    assertEquals("[0, 0UNDIFF, 0A, NP*, NP*A, NPNP, SBAR*T*, SUNDIFF, SBAR*T*A]", labels(t, 0).toString());
    List a = new LinkedList(), b = new LinkedList();
    t.get_ecs(a, RestoreECs.TEST_CAMPBELL);
    t.get_ecs(b, RestoreECs.TEST_JOHNSON);
    ECInstance pro = (ECInstance) a.get(4), proJ = (ECInstance) b.get(4);
    // The fifth instance, labeled NP*A, is recorded differently per mode: Campbell gives S,14,18
    // with antecedent NP,S,0,19, and Johnson gives NP,14,14 with NP,NP,0,2.
    assertEquals("[NP*A,S,14,18 [NP,S,0,19 ]]", pro.toString());
    assertEquals("[NP*A,NP,14,14 [NP,NP,0,2 ]]", proJ.toString());
    ECInstance bare = pro.copy();
    bare.set_antecedent(null);
    // Equality covers the antecedent in both directions, and a plain copy is equal. The same
    // element under the other mode is not.
    assertFalse(pro.equals(bare) || bare.equals(pro));
    assertTrue(pro.equals(pro.copy()));
    assertFalse(pro.equals(proJ));
  }

  @Test
  public void ruleMonkeysInsertEmptyCategories() {
    PTBTree t = tree("( (S (NP-SBJ (PRP He)) (VP (VBD was) (VP (VBN told) (S (VP (TO to) (VP (VB say) "
        + "(NP (NP (DT the) (NN reason)) (SBAR (S (NP-SBJ (PRP we)) (VP (VBD left)))))))))) (. .)) )");
    new CampbellPROMonkey().climb(t);
    new CampbellNullComplementizerMonkey().climb(t);
    new CampbellWHXPMonkey().climb(t);
    // The Campbell rules gave the infinitive after told a * subject, and gave the relative clause
    // a WHADVP null.
    assertTrue(flat(t), flat(t).contains("(VBN told) (S-A (NP-SBJ-A (-NONE- *)) (VP (TO to)"));
    assertTrue(flat(t), flat(t).contains("(SBAR (WHADVP (-NONE- 0)) (S-A (NP-SBJ-A (PRP we))"));
    PTBTree nc = tree("( (S (NP-SBJ (PRP He)) (VP (VBD said) (SBAR (S (NP-SBJ (PRP she)) (VP (VBD was) "
        + "(VP (VBN arrested)))))) (. .)) )");
    new CampbellPROMonkey().climb(nc);
    new CampbellNullComplementizerMonkey().climb(nc);
    // The null complementizer 0 goes first in the SBAR after said, and these two monkeys also add
    // an object * after the passive arrested.
    assertTrue(flat(nc), flat(nc).contains("(SBAR-A (-NONE- 0) (S-A"));
    assertTrue(flat(nc), flat(nc).contains("(VBN arrested) (NP-A (-NONE- *))"));

    PTBTree f = tree("( (SBAR (WHNP-1 (WP who)) (S (NP-SBJ (-NONE- *T*-1)) (NP (-NONE- *)) (VP (VBD left) "
        + "(S (VP (TO to) (VP (VB go))))))) )");
    new SubjectFillingMonkey().climb(f);
    // The stray (NP (-NONE- *)) beside the VP is gone, the infinitive gets a * subject, and *T*-1
    // prints as *T*.
    assertEquals(" ( (SBAR (WHNP-1 (WP who)) (S-A (NP-SBJ-A (-NONE- *T*)) (VP (VBD left) "
        + "(S-A (NP-SBJ-A (-NONE- *)) (VP (TO to) (VP-A (VB go))))))))", flat(f));
  }

  @Test
  public void classifyingMonkeysInsertWhereTheLabelSays() {
    PTBTree t = tree("( (S (NP-SBJ (PRP I)) (VP (VBD tried) (S (VP (TO to) (VP (VB see) (NP (NP (DT the) (NN day)) "
        + "(SBAR (S (NP-SBJ (PRP we)) (VP (VBD met))))))))) (. .)) )");
    // always makes each classifier give its first label for every node, so these checks show only
    // where each monkey acts.
    new PROMonkey(always("INSERTBEFOREVP", "NOACTION")).climb(t);
    new NullComplementizerMonkey(always("INSERT0", "NOACTION")).climb(t);
    assertTrue(flat(t), flat(t).contains("(S-A (NP-SBJ-A (-NONE- *)) (VP (TO to)"));
    assertTrue(flat(t), flat(t).contains("(SBAR (-NONE- 0) (S-A (NP-SBJ-A (PRP we))"));
    PTBTree w = tree("( (NP (NP (DT the) (NN day)) (SBAR (S (NP-SBJ (PRP we)) (VP (VBD met))))) )");
    // The first classifier answers INSERT or NOACTION, and the second picks the WH phrase, here
    // WHADVP.
    new WHXPMonkey(always("INSERT", "NOACTION"), always("WHADVP", "WHNP")).climb(w);
    assertTrue(flat(w), flat(w).contains("(SBAR (WHADVP (-NONE- 0)) (S-A"));

    for (String kind : new String[] {"SBAR", "ST"}) {
      PTBTree s = tree("( (S (NP-SBJ (PRP he)) (VP (VBD said)) (. .)) )");
      // The second label only has to differ from kind. ST inserts a bare S over *T*, and SBAR
      // inserts an SBAR with 0 over that S.
      new SBARMonkey(always("INSERT", "NOACTION"), always(kind, kind.equals("ST") ? "SBAR" : "ST")).climb(s);
      assertTrue(flat(s), flat(s).contains(kind.equals("ST") ? "(VBD said) (S (-NONE- *T*)))"
          : "(VBD said) (SBAR (-NONE- 0) (S (-NONE- *T*))))"));
    }
  }

  @Test
  public void antecedentMonkeysPickAndDropControllers() {
    String s = "( (S (NP-SBJ (PRP He)) (VP (VBD promised) (NP (NNP Mary)) (S (NP-SBJ (-NONE- *)) "
        + "(VP (TO to) (VP (VB go))))) (. .)) )";
    // either label may come first in the training file, and so be MALLET's label 0
    PTBTree t = null, trace = null;
    for (String[] lines : new String[][] {{"NO CWORD.", "YES CFTSBJ"}, {"YES CFTSBJ", "NO CWORD."}}) {
      t = tree(s);
      // CFTSBJ is trained YES, while the word features for the period and Mary are trained NO; the
      // check below expects the subject He as the antecedent.
      new PROAntecedentMonkey(clf(lines[0], lines[1], "YES CFTSBJ", "NO CWORDMary")).climb(t);
      trace = child(t, 0, 1, 2, 0);
      assertSame(lines[0], child(t, 0, 0), trace.antecedent);
      // The antecedent is set on the NP-SBJ and on its -NONE- leaf alike.
      assertSame(trace.antecedent, trace.get_first_child().antecedent);
    }
    // Runs on the tree from the last loop pass; DELETE clears both links.
    new AntecedentlessPROMonkey(always("DELETE", "OK")).climb(t);
    assertNull(trace.antecedent);
    assertNull(trace.get_first_child().antecedent);
  }

  @Test
  public void whTraceTrainingAndInsertionShareTheirLabels() throws Exception {
    String conj = "( (SBAR (WHNP-1 (-NONE- 0)) (S (CONJP (S (NP-SBJ (-NONE- *T*-1)) (VP (VBD sang))) (CC and) "
        + "(S (NP-SBJ (-NONE- *T*-1)) (VP (VBD danced)))))) )";
    PTBTree t = tree(conj);
    String out = JobsTest.capture(() -> new WHTraceFinder(child(t, 0, 0)).go());
    String[] lines = out.split("\n");
    // Two traces give three training lines. Each is an ISUBJ or DCONJP line ending in the WH
    // features, and the third is a DCONJP line with categoryconjp.
    assertEquals(3, lines.length);
    for (String l : lines) assertTrue(l, l.matches("\\d+ (ISUBJ|DCONJP) .* seekwhnp whhdnull whnpwhhdnull"));
    assertTrue(lines[2], lines[2].matches("\\d+ DCONJP .* categoryconjp .*"));

    PTBTree r = tree("( (SBAR (WHNP (WP who)) (S (CONJP (S (VP (VBD sang))) (CC and) (S (VP (VBD danced)))))) )");
    PTBTree whnp = child(r, 0, 0);
    MaxEnt m = clf("DCONJP categoryconjp", "DCONJP categoryconjp", "ISUBJ categorys", "ISUBJ categorys");
    // With DCONJP trained on categoryconjp and ISUBJ on categorys, a subject *T* lands in each
    // conjunct S rather than in the CONJP.
    new WHTraceInsertionMonkey(m, "WHNP", whnp, "who").climb(child(r, 0, 1, 0));
    assertEquals(" ( (SBAR (WHNP (WP who)) (S-A (CONJP (S (NP-SBJ (-NONE- *T*)) (VP (VBD sang))) (CC and) "
        + "(S (NP-SBJ (-NONE- *T*)) (VP (VBD danced)))))))", flat(r));
    // The trace inserted in the second conjunct points at the WHNP passed in.
    assertSame(whnp, child(r, 0, 1, 0, 2, 0, 0).antecedent);

    PTBTree q = tree("( (SBARQ (WHNP (WP Who)) (SQ (VP (VBD left))) (. ?)) )");
    new WHTraceMonkey(always("ISUBJ", "DVP")).climb(q);
    // ISUBJ puts the subject trace first in the SQ.
    assertEquals("(SQ (NP-SBJ (-NONE- *T*)) (VP (VBD left)))", flat(child(q, 0, 1)).trim());
  }
}
