/*
 * Runs each empty-category job end to end on a twelve-tree gold sample. The @BeforeClass step
 * fills the shared folder dir with training files and MaxEnt classifiers. The run, scoring,
 * perceptron and examiner tests reuse them, while tests that need other data build a fresh folder.
 * fork launches a main in a child JVM, asserts exit code 0 and returns its stdout; capture and
 * captureErr swap System.out and System.err around in-process mains.
 */
package edu.upenn.cis.emptycategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.mallet.classify.MaxEnt;
import edu.upenn.cis.emptycategories.perceptron.LowMemoryPROPerceptronTrainer;
import edu.upenn.cis.emptycategories.perceptron.PROPerceptronTrainer;
import edu.upenn.cis.emptycategories.perceptron.PerceptronPeek;
import edu.upenn.cis.emptycategories.trees.PTBTree;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job end to end. The programs read and write in their working directory and end with
 * System.exit, so RestoreECs, SubCatStats, WHTracePerceptronTrainer and MALLET's tools (which keep
 * static state) run in a child JVM inside a temporary folder; the other mains run in this JVM on
 * absolute paths.
 */
public class JobsTest {
  /**
   * Holds dir and every per-test folder, and is removed after the class.
   */
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  static File dir;

  /**
   * One tree per line, with a closing newline. It has controlled and arbitrary PRO, a passive
   * trace, null complementizers, WH traces and topicalised clauses. Several checks count 12 trees.
   */
  static final String GOLD = String.join("\n",
      "( (S (NP-SBJ-1 (NNP John)) (VP (VBD promised) (NP (NNP Mary)) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB leave))))) (. .)) )",
      "( (S (NP-SBJ-1 (PRP He)) (VP (VBD wanted) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB go))))) (. .)) )",
      "( (S (NP-SBJ-1 (DT The) (NN thief)) (VP (VBD was) (VP (VBN arrested) (NP (-NONE- *-1)))) (. .)) )",
      "( (S (NP-SBJ (PRP It)) (VP (VBZ is) (ADJP-PRD (JJ hard) (S (NP-SBJ (-NONE- *)) (VP (TO to) (VP (VB say)))))) (. .)) )",
      "( (S (NP-SBJ (PRP He)) (VP (VBD said) (SBAR (-NONE- 0) (S (NP-SBJ (PRP she)) (VP (VBD left))))) (. .)) )",
      "( (S (NP-SBJ (PRP She)) (VP (VBD thought) (SBAR (IN that) (S (NP-SBJ (PRP he)) (VP (VBD lied))))) (. .)) )",
      "( (S (NP-SBJ (NP (DT The) (NN man)) (SBAR (WHNP-1 (WP who)) (S (NP-SBJ (-NONE- *T*-1)) (VP (VBD called))))) (VP (VBD left)) (. .)) )",
      "( (S (NP-SBJ (NP (DT The) (NN car)) (SBAR (WHNP-1 (WDT which)) (S (NP-SBJ (PRP he)) (VP (VBD bought) (NP (-NONE- *T*-1)))))) (VP (VBD broke)) (. .)) )",
      "( (S (NP-SBJ (PRP I)) (VP (VBD liked) (NP (NP (DT the) (NN book)) (SBAR (WHNP-1 (-NONE- 0)) (S (NP-SBJ (PRP you)) (VP (VBD wrote) (NP (-NONE- *T*-1))))))) (. .)) )",
      "( (S (NP-SBJ (PRP I)) (VP (VBP recall) (NP (NP (DT the) (NN day)) (SBAR (WHADVP-1 (-NONE- 0)) (S (NP-SBJ (PRP we)) (VP (VBD met) (ADVP-TMP (-NONE- *T*-1))))))) (. .)) )",
      "( (S (S-TPC-1 (NP-SBJ (PRP We)) (VP (VBP win))) (, ,) (NP-SBJ (PRP he)) (VP (VBD said) (SBAR (-NONE- 0) (S (-NONE- *T*-1)))) (. .)) )",
      "( (S (S-TPC-1 (NP-SBJ (NNS Prices)) (VP (VBP rise))) (, ,) (NP-SBJ (PRP they)) (VP (VBP expect) (S (-NONE- *T*-1))) (. .)) )")
      + "\n";
  /**
   * File stems, in the same order as the nine train flags below. train writes m.training for each,
   * and classify turns that into m.vectors and m.classifier.
   */
  static final String[] MODELS = {"nptrace", "nptrace_ante", "noante", "nc", "whxp", "whxpdiscern",
      "sbar", "sbar_discern", "whtrace"};

  /** Job 1: RestoreECs train, then MALLET's own tools make each classifier RestoreECs loads. */
  @BeforeClass
  public static void train() throws Exception {
    // Shared by the run, scoring, perceptron and examiner tests, which read the files made here.
    dir = tmp.newFolder("work");
    write(new File(dir, "gold.mrg"), GOLD);
    fork(dir, "edu.upenn.cis.emptycategories.RestoreECs", "train", "gold.mrg", "--nptrace",
        "--nptraceante", "--noante", "--nc", "--whxp", "--whxpdiscern", "--sbar", "--sbardiscern", "--wh");
    for (String m : MODELS) classify(dir, m);
  }

  static void classify(File d, String m) throws Exception {
    // The training lines have MALLET's "name label data" form. "\\S+" makes each space-separated
    // feature one token, and case is kept.
    fork(d, "cc.mallet.classify.tui.Csv2Vectors", "--input", m + ".training", "--output",
        m + ".vectors", "--token-regex", "\\S+", "--preserve-case", "true");
    fork(d, "cc.mallet.classify.tui.Vectors2Classify", "--input", m + ".vectors",
        "--output-classifier", m + ".classifier", "--trainer", "MaxEnt");
  }

  @Test
  public void trainWritesLabelledLinesThatBecomeMaxEntClassifiers() throws Exception {
    for (String m : MODELS) {
      TreeSet<String> labels = new TreeSet<>();
      for (String line : Files.readAllLines(new File(dir, m + ".training").toPath())) {
        // Each line is an instance number, an upper-case label, then at least one feature.
        assertTrue(m + ": " + line, line.matches("\\d+ [A-Z0-9]+ \\S.*"));
        labels.add(line.split(" ")[1]);
      }
      MaxEnt c = (MaxEnt) RestoreECs.load_classifier(new File(dir, m + ".classifier"));
      // The classifier knows exactly the labels seen in its training file.
      assertEquals(m, labels.size(), c.getLabelAlphabet().size());
      // At least two labels, so every model has a real choice to make.
      assertTrue(m + " " + labels, labels.size() >= 2);
    }
    // The whtrace features must include these three tokens, in this order.
    assertTrue(read(new File(dir, "whtrace.training")).matches("(?s).* ISUBJ .* IFPM .* DVP .*"));
    // sbar_discern holds SBAR-labelled lines followed later by ST-labelled ones.
    assertTrue(read(new File(dir, "sbar_discern.training")).matches("(?s)\\d+ SBAR .*\\d+ ST .*"));
  }

  /** Job 2 when the first nptrace_ante line is YES, so YES is MALLET's label 0: PRO still binds
   *  to the object of "asked" and the subject of "promised". */
  @Test
  public void runBindsProWhenYesComesFirst() throws Exception {
    File d = tmp.newFolder();
    // The first tree's PRO is controlled by Anna, which makes the first nptrace_ante line a YES.
    // Only --nptraceante is trained, so run uses just that classifier.
    write(new File(d, "gold.mrg"), String.join("\n",
        "( (S (NP-SBJ-1 (NNP Anna)) (VP (VBD hoped) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB win))))) (. .)) )",
        GOLD.split("\n")[0],
        "( (S (NP-SBJ (DT The) (NN teacher)) (VP (VBD asked) (NP-1 (DT the) (NNS students)) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB sit))))) (. .)) )",
        "( (S (NP-SBJ (PRP He)) (VP (VBD persuaded) (NP-1 (PRP her)) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB stay))))) (. .)) )\n"));
    // The same frames with the PRO removed, so run has to insert it and find its controller.
    write(new File(d, "noec.mrg"),
        "( (S (NP-SBJ (DT The) (NN coach)) (VP (VBD asked) (NP (DT the) (NNS players)) (S (VP (TO to) (VP (VB leave))))) (. .)) )\n"
        + "( (S (NP-SBJ (NNP Ben)) (VP (VBD promised) (NP (NNP Kim)) (S (VP (TO to) (VP (VB call))))) (. .)) )\n");
    fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "train", "gold.mrg", "--nptraceante");
    classify(d, "nptrace_ante");
    assertEquals("YES", ((MaxEnt) RestoreECs.load_classifier(new File(d, "nptrace_ante.classifier")))
        .getLabelAlphabet().lookupLabel(0).toString());
    fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "run", "noec.mrg");
    String out = read(new File(d, "noec.mrg.with_ecs")).replace("\n", "");
    // Object control: the inserted PRO and "the players" share the "-0" index, while "The coach"
    // does not.
    assertTrue(out, out.contains("(NP-SBJ-A (DT The) (NN coach)) (VP (VBD asked) (NP-A-0 (DT the) (NNS players)) (S-A  (NP-SBJ-A-0 (-NONE- *))"));
    // Subject control: with "promised", Ben carries the "-0" index, not Kim.
    assertTrue(out, out.contains("(NP-SBJ-A-0 (NNP Ben)) (VP (VBD promised) (NP-A (NNP Kim)) (S-A  (NP-SBJ-A-0 (-NONE- *))"));
  }

  /** Job 2: run strips the ECs and restores them from the classifiers into INPUT.with_ecs. */
  @Test
  public void runRestoresEmptyCategories() throws Exception {
    fork(dir, "edu.upenn.cis.emptycategories.RestoreECs", "run", "gold.mrg");
    String out = read(new File(dir, "gold.mrg.with_ecs"));
    // Splitting at each tree opening gives 12 pieces, one per gold tree.
    assertEquals(12, out.split("\n \\(  \\(").length);
    // Restored empty elements come back without indices.
    assertTrue(out, out.contains("(-NONE- *)") && out.contains("(-NONE- *T*)")
        && out.contains("(-NONE- 0)") && out.contains("(WHADVP-"));
  }

  /** Job 3: testc, testj and campbell score the parsed trees against the gold ones. */
  @Test
  public void testModesPrintScoresPerLabel() throws Exception {
    for (String mode : new String[] {"testc", "testj", "campbell"}) {
      // Each mode scores the gold file against itself.
      String out = fork(dir, "edu.upenn.cis.emptycategories.RestoreECs", mode, "gold.mrg", "gold.mrg");
      assertTrue(mode + out, out.contains("Statistics for label NP*\n") && out.contains("Collisions: "));
      assertTrue(mode, out.contains("Statistics for label 0\n") && out.contains("F1: "));
      // Only campbell leaves out the SBAR*T* label.
      assertEquals(mode, !mode.equals("campbell"), out.contains("Statistics for label SBAR*T*\n"));
    }
  }

  /** Scoring counts: with no classifiers only the subject PRO is found, without its antecedent. */
  @Test
  public void scoresCountOnlyLabelsWithTruePositives() throws Exception {
    File d = tmp.newFolder();
    write(new File(d, "g.mrg"), "( (S (NP-SBJ-1 (PRP He)) (VP (VBD wanted) (S (NP-SBJ (-NONE- *-1)) (VP (TO to) (VP (VB go))))) (. .)) )\n");
    // d holds no classifiers, so only the subject PRO is restored, and it scores 1 out of 1.
    String out = fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "testc", "g.mrg", "g.mrg");
    assertTrue(out, out.contains("Statistics for label NP*\n=============================="
        + "=\nTrue positives: 1\nFalse positives: 0\nFalse negatives: 0\nPrecision: 1.0\nRecall: 1.0\nF1: 1.0"));
    // No controller is found, so no NP*A label is printed.
    assertFalse(out.contains("label NP*A"));
  }

  /** Job 3, stats mode: empty categories counted per label; a controlled PRO is NPNP. */
  @Test
  public void statsCountsEmptyCategoriesPerLabel() throws Exception {
    File d = tmp.newFolder();
    String[] g = GOLD.split("\n");
    // Trees 0, 1 and 3 each have a subject PRO, so NP* is 3. The first two are controlled (NPNP 2)
    // and tree 3's is arbitrary (PRONP 1). Tree 4 gives the null complementizer 0, and tree 6 the
    // *T* trace.
    write(new File(d, "g.mrg"), String.join("\n", g[0], g[1], g[3], g[4], g[6]) + "\n");
    String out = fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "stats", "g.mrg");
    String[][] counts = {{"NP*", "3"}, {"NPNP", "2"}, {"PRONP", "1"}, {"NP*T*", "1"}, {"0", "1"}};
    for (String[] c : counts)
      assertTrue(out, out.contains("Statistics for label " + c[0] + "\n"
          + "===============================\nCount: " + c[1] + "\n"));
    // stats also writes the trees to g.mrg.with_ecs: 5 pieces for 5 trees.
    assertEquals(5, read(new File(d, "g.mrg.with_ecs")).split("\n \\(  \\(").length);
    write(new File(d, "e.mrg"), "");
    // An empty input prints no Count lines.
    assertFalse(fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "stats", "e.mrg").contains("Count"));
  }

  /** Job 4: perceptron dumps, the three trainers, and run with the perceptron models. */
  @Test
  public void perceptronsTrainFromDumpsAndRestore() throws Exception {
    fork(dir, "edu.upenn.cis.emptycategories.SubCatStats", "gold.mrg");
    fork(dir, "edu.upenn.cis.emptycategories.RestoreECs", "whperctrain", "gold.mrg", "gold.mrg");
    fork(dir, "edu.upenn.cis.emptycategories.RestoreECs", "anteperctrain", "gold.mrg", "gold.mrg");
    // Each dump is a stream of serialized PTBTree objects, one per gold tree.
    assertEquals(12, countTrees(new File(dir, "pro_perceptron.train")));
    assertEquals(12, countTrees(new File(dir, "pro_ante_out.train")));

    ProcessBuilder wh = command(dir, "edu.upenn.cis.emptycategories.perceptron.WHTracePerceptronTrainer",
        "train", "pro_perceptron.train");
    File whModel = new File(dir, "whtrace_perceptron.classifier");
    // The WH trainer writes its model to stderr, so stderr goes straight into the classifier file.
    // stdout goes to wh.out.
    assertEquals(0, wh.redirectOutput(new File(dir, "wh.out")).redirectError(whModel).start().waitFor());
    assertFalse(weights(whModel).isEmpty());
    assertTrue(weights(whModel).containsKey("WHNPLASTVERB")); // "bought *T*" ends in a VP with no VP below

    String pro = new File(dir, "pro_ante_out.train").getPath();
    // captureErr keeps the model the trainer writes to stderr as raw bytes.
    byte[] model = captureErr(() -> PROPerceptronTrainer.main(new String[] {"train", pro}));
    assertFalse(weights(model).isEmpty());
    // The low-memory trainer must produce the same weight map.
    assertEquals(weights(model), weights(captureErr(
        () -> LowMemoryPROPerceptronTrainer.main(new String[] {"train", pro}))));
    // test mode reads its model from stdin.
    System.setIn(new ByteArrayInputStream(model));
    String test = capture(() -> PROPerceptronTrainer.main(new String[] {"test", pro}));
    // Tested on its own training dump, so the expected accuracy is 1.0.
    assertTrue(test, test.contains("Accuracy: 1.0"));
    // Saved under the file name that run loads for --ante_perceptron.
    Files.write(new File(dir, "pro_ante_perceptron.classifier").toPath(), model);

    // The load messages go to stderr, which forkErr returns.
    String err = forkErr(dir, "edu.upenn.cis.emptycategories.RestoreECs", "run", "gold.mrg",
        "--perceptron", "--ante_perceptron", "--voted_perceptron");
    assertTrue(err, err.contains("Loaded perceptron") && err.contains("Loaded voted ante perceptron"));
    assertTrue(read(new File(dir, "gold.mrg.with_ecs")).contains("(-NONE- *T*)"));
  }

  /** Job 4, --voted_perceptron: every saved hyperplane counts once in the averaged weights. */
  @Test
  public void votedPerceptronAveragesEveryHyperplane() throws Exception {
    File d = tmp.newFolder();
    write(new File(d, "noec.mrg"), "( (S (NP-SBJ (PRP He)) (VP (VBD wanted) (S (VP (TO to) (VP (VB go))))) (. .)) )\n");
    HashMap<String, Double> a = new HashMap<>(), b = new HashMap<>();
    a.put("ISNULL", 2.0); // the mean, 1.0, loses to TOTHELEFT's 1.5, so He is the controller
    b.put("TOTHELEFT", 3.0);
    // Two maps written one after the other form two saved hyperplanes; --voted_perceptron reads
    // both.
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(d, "pro_ante_perceptron.classifier")))) {
      o.writeObject(a);
      o.writeObject(b);
    }
    fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "run", "noec.mrg", "--ante_perceptron", "--voted_perceptron");
    String out = read(new File(d, "noec.mrg.with_ecs")).replace("\n", "");
    // PRO is inserted under the bare S and shares He's "-0" index.
    assertTrue(out, out.contains("(NP-SBJ-A-0 (PRP He)) (VP (VBD wanted) (S-A  (NP-SBJ-A-0 (-NONE- *))"));
  }

  /** train --perceptron dumps the revised gold trees for the WH perceptron. */
  @Test
  public void trainWithPerceptronDumpsTrees() throws Exception {
    File d = tmp.newFolder();
    write(new File(d, "gold.mrg"), GOLD);
    fork(d, "edu.upenn.cis.emptycategories.RestoreECs", "train", "gold.mrg", "--nptrace", "--perceptron");
    // --perceptron writes the revised gold trees, 12 of them, while the nptrace training file is
    // still produced.
    assertEquals(12, countTrees(new File(d, "pro_perceptron.train")));
    assertTrue(new File(d, "nptrace.training").length() > 0);
  }

  /** Job 5: SubCatStats writes verb_data, and SubCatDBExaminer answers keys read on stdin. */
  @Test
  public void subcatStatsAndExaminer() throws Exception {
    File d = tmp.newFolder();
    write(new File(d, "gold.mrg"), GOLD);
    fork(d, "edu.upenn.cis.emptycategories.SubCatStats", "gold.mrg");
    // "said" appears in two gold trees, giving 2 instances. "fly" never appears, so the answer is
    // "Not found", and "exit" ends the loop.
    System.setIn(new ByteArrayInputStream("(VBD said)VBD\n(VB fly)VB\nexit\n".getBytes()));
    String out = capture(() -> SubCatDBExaminer.main(new String[] {new File(d, "verb_data").getPath()}));
    assertTrue(out, out.startsWith("(VBD said)VBD:  Total instances: 2\nSubject Info: Overt=2,"));
    assertTrue(out, out.endsWith("Not found\n"));
  }

  /** Job 6: ClassifierExaminer, PerceptronPeek and tester print what they read. */
  @Test
  public void examinersPrint() throws Exception {
    String out = capture(() -> ClassifierExaminer.main(new String[] {new File(dir, "whxpdiscern.classifier").getPath()}));
    String[] l = out.split("\n");
    // The first three lines give the parameter count, the feature count and the label count. Each
    // label has one weight per feature plus one more, printed as BIAS. For example, 2 labels and 4
    // features give 10 parameter lines after the header.
    int features = Integer.parseInt(l[1]), labels = Integer.parseInt(l[2]);
    assertEquals(labels * (features + 1), Integer.parseInt(l[0]));
    assertEquals(3 + labels * (features + 1), l.length);
    assertTrue(out, out.contains(", BIAS, "));

    HashMap<String, Double> w = new HashMap<>();
    w.put("small", 0.5);
    w.put("big", -3.0);
    File f = tmp.newFile();
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
      o.writeObject(w);
    }
    // One "key=value" line per weight. The expected text lists big before small.
    assertEquals("big=-3.0\nsmall=0.5\n", capture(() -> PerceptronPeek.main(new String[] {f.getPath()})));

    PTBTree.hide_all();
    File trees = tmp.newFile();
    write(trees, "( (S (NP-SBJ (PRP He)) (VP (VBD left) (NP (-NONE- *))) (. .)) )\n");
    String[] fv = capture(() -> tester.main(new String[] {trees.getPath()})).split("\n");
    // tester prints one line per item it extracts from the tree. The second line starts with
    // instance number 1.
    assertEquals(7, fv.length);
    assertTrue(fv[1], fv[1].startsWith("1 NONTERMINAL CATEGORYS HASSUBJ "));
  }

  // ---- helpers ----

  interface Body { void run() throws Exception; }

  static String capture(Body b) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(bytes, true));
    // Restored in finally, so a failing main cannot leave later output in the buffer.
    try { b.run(); } finally { System.setOut(old); }
    return bytes.toString();
  }

  static byte[] captureErr(Body b) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream old = System.err;
    System.setErr(new PrintStream(bytes, true));
    // Wrapping capture also diverts stdout, so only what goes to stderr is kept.
    try { capture(b); } finally { System.setErr(old); }
    return bytes.toByteArray();
  }

  static HashMap weights(Object src) throws Exception {
    // Takes either a model file or bytes captured from stderr, and reads only the first object in
    // the stream.
    InputStream in = src instanceof File ? new FileInputStream((File) src) : new ByteArrayInputStream((byte[]) src);
    try (ObjectInputStream o = new ObjectInputStream(in)) {
      return (HashMap) o.readObject();
    }
  }

  static int countTrees(File f) throws Exception {
    int n = 0;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
      while (in.readObject() instanceof PTBTree) n++;
    } catch (EOFException end) {
      return n;
    }
    return -1;
  }

  static void write(File f, String s) throws Exception {
    // Both write and read use the platform's default charset.
    Files.write(f.toPath(), s.getBytes());
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()));
  }

  static ProcessBuilder command(File dir, String main, String... args) {
    // Prefers surefire's test class path, so the child JVM sees test classes and MALLET. It falls
    // back to java.class.path otherwise.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    List<String> cmd = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", cp, main));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).directory(dir);
  }

  /** Runs main in a child JVM in dir; returns its stdout and fails on a non-zero exit. */
  static String fork(File dir, String main, String... args) throws Exception {
    File out = new File(dir, "stdout.txt"), err = new File(dir, "stderr.txt");
    // stdout.txt and stderr.txt are overwritten on each call, so forkErr returns the stderr of the
    // run it just made.
    int rc = command(dir, main, args).redirectOutput(out).redirectError(err).start().waitFor();
    // On a non-zero exit, the failure message shows the command and its stderr.
    assertEquals(main + " " + String.join(" ", args) + ": " + read(err), 0, rc);
    return read(out);
  }

  static String forkErr(File dir, String main, String... args) throws Exception {
    fork(dir, main, args);
    return read(new File(dir, "stderr.txt"));
  }
}
