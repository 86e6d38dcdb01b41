/*
 * Drives a command-line pipeline that reads Penn Treebank trees and strips and re-inserts empty
 * categories by running a fixed sequence of tree-walking monkeys. Each run does one of three
 * things: writes the restored trees, writes per-category training files, or scores predictions
 * against gold trees. main parses the mode and flags, loads serialized MALLET classifiers and
 * perceptron weight maps into static fields, then reads trees one at a time and hands each to
 * process. process takes all of its configuration from those static fields, so main must finish
 * setting them before the first tree is read. In test modes each gold tree is paired with the next
 * tree of a parallel parsed file, and per-label counts are summed over all sentences and printed
 * at the end.
 */
package edu.upenn.cis.emptycategories;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.monkeys.AntecedentlessPROMonkey;
import edu.upenn.cis.emptycategories.monkeys.AntecedentlessPROTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellNullComplementizerMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellPROMonkey;
import edu.upenn.cis.emptycategories.monkeys.CampbellWHXPMonkey;
import edu.upenn.cis.emptycategories.monkeys.CollinsDetransformMonkey;
import edu.upenn.cis.emptycategories.monkeys.CollinsTransformMonkey;
import edu.upenn.cis.emptycategories.monkeys.ECRemovalExceptWHMonkey;
import edu.upenn.cis.emptycategories.monkeys.ECRemovalMonkey;
import edu.upenn.cis.emptycategories.monkeys.NullComplementizerMonkey;
import edu.upenn.cis.emptycategories.monkeys.NullComplementizerTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROAntecedentMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROAntecedentTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROPerceptronAntecedentMonkey;
import edu.upenn.cis.emptycategories.monkeys.PROTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.SBARDiscernmentTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.SBARMonkey;
import edu.upenn.cis.emptycategories.monkeys.SBARTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.SubjectFillingMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHRevisionMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHTraceMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHTraceTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHXPDiscernmentTrainingMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHXPMonkey;
import edu.upenn.cis.emptycategories.monkeys.WHXPTrainingMonkey;
import edu.upenn.cis.emptycategories.trees.PTBTree;
import edu.upenn.cis.emptycategories.trees.token_struct;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This is the main class: it handles command
 * line arguments, calls out to the appropriate
 * monkeys, and coordinates the training and/or
 * testing of the various ML modules.
 *
 */

public class RestoreECs {
	/**
	 * if true, then take input from System.in and output to
	 * System.out
	 */
	static boolean streamIO = false;

	static int counter = 0;
	// mode will be one of RUNTIME (default), TRAINING, or TESTING
	static int mode = 0;
        ClassifierExaminer examiner;
	/**
	 * Values for mode; a mode word that main does not recognise leaves RUNTIME.
	 */
	final static int RUNTIME = 0;
	final static int TESTING = 1;
	final static int TRAINING = 2;

	// Numbers for accessing different classifiers
	final static int NPTRACE = 0;
	final static int NC = 1;
	final static int WHXP = 2;
	final static int UNIT = 3;
	final static int VPELLIPSIS = 4;
	final static int SBAR = 5;
	final static int TOPIC = 6;
	final static int EXTRAPOSITION = 7;
	final static int WHTRACE = 8;
	final static int WHXPDISCERN = 9;
	final static int SBARDISCERN = 10;
	final static int NOANTE = 11;
	final static int NPTRACEANTE = 12;

	public final static int TEST_CAMPBELL = 0;
	public final static int TEST_JOHNSON = 1;

	/**
	 * Indexed by the classifier constants above, so 13 slots cover indices 0 through 12; only read
	 * in training mode, where setup_output_streams turns each true slot into an open file.
	 */
	static boolean train_on[] = new boolean[13];
	
	/**
	 * A null slot means the matching stage is skipped at run time, except where process checks a
	 * flag instead (the perceptron stages, and SBARMonkey in whperctrain).
	 */
	static Classifier classifiers[] = new Classifier[13];
	/**
	 * A non-null slot receives that category's training lines, because process points System.out
	 * at it before running the matching training monkey.
	 */
	static PrintStream out_streams[] = new PrintStream[13];
	
	// Special things to do for the perceptron classifiers.
	static boolean anteperc_train=false;
	static boolean whperc_train=false;
	static boolean perceptron=false;
	static boolean ante_perceptron = false;
	static boolean campbell = false;
	static boolean testing = false;
	static List trees = new LinkedList();
	static List parsed_trees = new LinkedList();

	// When testing, these count false positives, false negatives, and
	// true positives, respectively, for each EC type
	static Map false_positives = new HashMap();
	static Map false_negatives = new HashMap();
	/**
	 * Keys are EC labels from ECInstance.get_label and values are Integer counts kept by
	 * increment; only labels present in true_positives are reported by main.
	 */
	static Map true_positives = new HashMap();
	// In stats mode, the number of empty categories of each label in the input
	static Map ec_counts = new HashMap();

	// If TESTING, this is TEST_CAMPBELL or TEST_JOHNSON, indicating
	// the type of empty categories to check for
	static int evalmode;
	
	static boolean parsed = false;   // true iff input is already parsed for us

	// collisions: # of times an NP was assigned two different ECs.
	// note that they may have different antecedents, the ambiguity
	// may not be a problem if both are correct.
	static int collisions = 0;

	/**
	 * Written once per tree and reset after each write, so the stream's back-reference table does
	 * not hold every earlier tree.
	 */
	static ObjectOutputStream pro_out;
	static ObjectOutputStream pro_ante_out;
	
	static HashMap whtrace_hyperplane = null;
	/**
	 * Maps String feature keys to Double weights, as the casts in the voted averaging loop show.
	 */
	static HashMap ante_hyperplane = null;
	static List ante_hyperplanes = new LinkedList();
	static boolean voted_perceptron = false;
	static boolean stats_mode = false;
	
	/**
	 * Loaded from the file verb_data only when --perceptron is given outside training, and handed
	 * to WHTraceMonkey.
	 */
	static HashMap verb_db;

    /**
     * Either System.out (for input "-") or inputfile.with_ecs; only RUNTIME output goes here,
     * while statistics go to System.out.
     */
    static PrintStream outputFile = null;
    
	/**
	 * Sets every static switch from args, loads models or opens training files, streams trees
	 * through process, then prints test or stats summaries. Any I/O or deserialization failure
	 * prints a stack trace and exits with status 1.
	 */
	public static void main(String[] args) {
		// With fewer than two arguments there is no input file to read, so usage is printed and
		// the program exits with status 0.
		if (args.length<2) {
			System.out.println("RestoreECs restores empty categories to " +
                    "sentences in Penn Treebank format.  \n " +
                    "Usage: java edu.upenn.cis.emptycategories." +
                    "RestoreECs mode inputfile [parsedfile] [flags] \n\n " +
                    "mode is train, testc, testj, campbell, whperctrain, " +
                    "anteperctrain, stats, or any other word to run.  " +
                    "inputfile should be a series of Penn Treebank " +
                    "sentences one after another, with no extra " +
                    "blank lines (\"-\" reads one tree a line from standard " +
                    "input).  These sentences with empty categories " +
                    "inserted are written to inputfile.with_ecs, or to standard output for \"-\".\n\n" +
                    "In the test modes (testc, testj, campbell), things work " +
                    "differently.  In this case, the input should " +
                    "contain empty categories, and parsedfile is used " +
                    "to test the classifier's empty category prediction " +
                    "accuracy.  F-measures are written to standard " +
                    "output.");
			System.exit(0);
		}
		if (args[0].equals("train")) mode = TRAINING;
		else if (args[0].equals("testc")){
			mode = TESTING;
			evalmode = TEST_CAMPBELL; // campbell parser eq class
		}
		else if (args[0].equals("testj")){
			mode = TESTING;
			evalmode = TEST_JOHNSON; // Johnson parser eq class
		}
		else if (args[0].equals("campbell")) {
			mode = TESTING;
			campbell = true;
		}
		else if (args[0].equals("stats")) {
			// mode stays RUNTIME, so trees are still processed and written out, but the stats_mode
			// check below skips both model loading and training setup.
			stats_mode = true;
		}
		else if (args[0].equals("whperctrain")) {
			// The perceptron-training modes use TESTING so that a parsed file is opened, but
			// process returns early for them and main exits before printing statistics.
			mode = TESTING;
			whperc_train = true;
		}
		else if (args[0].equals("anteperctrain")) {
			mode = TESTING;
			anteperc_train = true;
		}
		else mode = RUNTIME;
		
        // "-" switches both input and output to standard streams, with one tree per line.
        String inputName = args[1];
        if (inputName.equals("-"))
            streamIO = true;

        try {
            if (streamIO)
                outputFile = System.out;
            else
                outputFile =
                    new PrintStream(new FileOutputStream
                                    ((inputName+ ".with_ecs")));
        }
        catch (Exception e){
            e.printStackTrace();
            System.err.println(e);
            System.exit(1);
        }
                
		// A third argument naming a "parsed" file means the input
		// is already parsed
		if (args.length > 2 && args[2].indexOf("parsed")!=-1){
			// In test modes args[2] is also the parsed-file path, so a name containing "parsed"
			// sets this flag, which makes process skip CollinsTransformMonkey on the trees.
			parsed = true;
		}
		
		// Runtime and test modes load models; training and stats go to the else branch, which only
		// stats_mode leaves empty.
		if ((mode!=TRAINING) && (stats_mode==false)) {
			// Flags are scanned from index 2 onward, so a parsed-file name in args[2] is simply
			// ignored here.
			for (int i=2; i<args.length; i++) {
				if (args[i].equals("--perceptron")) {
					perceptron = true;
				}
				else if (args[i].equals("--ante_perceptron")) {
					ante_perceptron = true;
				}
				else if (args[i].equals("--voted_perceptron")) {
					 voted_perceptron = true;
				}
			}
			
			for (int i=0; i<classifiers.length; i++)
				classifiers[i]=null;
		
			// Each model file is optional: if it is missing, its slot stays null and process skips
			// that stage.
			File file = new File ("nptrace.classifier");
			if (file.exists())
				classifiers[NPTRACE] = load_classifier(file);

			// If the perceptron is not used, use the Machine
			// Learning approach for determining the antecedents.
			// Otherwise, the perceptron determines antecedents
			// for null PROs.
			if (ante_perceptron==false) {
				file = new File ("nptrace_ante.classifier");
				if (file.exists())
					classifiers[NPTRACEANTE] = load_classifier(file);
			}
			else {
				file = new File ("pro_ante_perceptron.classifier");
				if (file.exists()) {
					ObjectInputStream in;
					try {
						in = new ObjectInputStream(new FileInputStream(file));
						// A plain ante perceptron file holds one map; a voted file holds a
						// sequence of maps written one after another.
						if (voted_perceptron==false) {						
							ante_hyperplane = (HashMap) in.readObject();
							System.err.println("Loaded ante perceptron");
						}
						else {
							HashMap hyperplane_to_add = new HashMap();
							// Reading stops when readObject hits the end of the file and throws
							// EOFException.
							try {
								while (hyperplane_to_add !=null) {
									hyperplane_to_add = (HashMap) in.readObject();
									ante_hyperplanes.add(hyperplane_to_add);
								}
							}
							catch (EOFException e) {
								//Goes to the next part of the program.  Not an error.
							}
							//ante_hyperplanes now contains all of the hyperplanes.
							ante_hyperplane = new HashMap();
							// Voted mode folds every saved hyperplane into one averaged map: each
							// map adds its weights divided by n (the count), so every key ends as
							// its mean over the n maps, a map without the key counting 0. With
							// three maps A, B, C the result is (A+B+C)/3.
							Iterator iter = ante_hyperplanes.iterator();
							while (iter.hasNext()) {
								HashMap current = (HashMap) iter.next();
								Set s = current.keySet();
								Iterator temp_iter = s.iterator();
								while (temp_iter.hasNext()) {
									String key = (String) temp_iter.next();
									if (ante_hyperplane.keySet().contains(key))
										ante_hyperplane.put(key, new Double(((Double) current.get(key)).doubleValue()/ante_hyperplanes.size() + ((Double)ante_hyperplane.get(key)).doubleValue()));
									else
										ante_hyperplane.put(key, new Double(((Double) current.get(key)).doubleValue()/ante_hyperplanes.size()));
								}
							}
							System.err.println("Loaded voted ante perceptron");
							// Clearing the flag makes process build PROPerceptronAntecedentMonkey
							// from the averaged ante_hyperplane rather than from the list.
							voted_perceptron = false;
						}
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(1);
					} 					
				}
			}

			file = new File ("noante.classifier");
			if (file.exists())
				classifiers[NOANTE] = load_classifier(file);

			file = new File ("nc.classifier");
			if (file.exists())
				classifiers[NC] = load_classifier(file);
			
			file = new File ("whxp.classifier");
			if (file.exists())
				classifiers[WHXP] = load_classifier(file);
			
			
			file = new File ("whxpdiscern.classifier");
			if (file.exists())
				classifiers[WHXPDISCERN] = load_classifier(file);

			
			file = new File ("unit.classifier");
			if (file.exists())
				classifiers[UNIT] = load_classifier(file);
			
			file = new File ("vpellipsis.classifier");
			if (file.exists())
				classifiers[VPELLIPSIS] = load_classifier(file);
			
			file = new File ("sbar.classifier");
			if (file.exists())
				classifiers[SBAR] = load_classifier(file);

			
			file = new File ("sbar_discern.classifier");
			if (file.exists())
				classifiers[SBARDISCERN] = load_classifier(file);
			
			file = new File ("topic.classifier");
			if (file.exists())
				classifiers[TOPIC] = load_classifier(file);
			
			file = new File ("extraposition.classifier");
			if (file.exists())
				classifiers[EXTRAPOSITION] = load_classifier(file);

			// Without --perceptron the WH-trace stage uses a MALLET classifier; with it, a weight
			// map and the verb database are loaded instead.
			if (perceptron == false) {
				file = new File ("whtrace.classifier");
				if (file.exists())
					classifiers[WHTRACE] = load_classifier(file);
			}
			else {
				file = new File ("whtrace_perceptron.classifier");
				if (file.exists())
				{
					ObjectInputStream in;
					try {
						in = new ObjectInputStream(new FileInputStream(file));
						whtrace_hyperplane = (HashMap) in.readObject();
						in.close();
						System.err.println("Loaded perceptron");
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(1);
					} 					
				}
				// Unlike the model files, verb_data is required once --perceptron is set; if it
				// cannot be read, the program exits.
				try {
				ObjectInputStream in = new ObjectInputStream(
									   new FileInputStream("verb_data"));
				verb_db = (HashMap) in.readObject();
				in.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}

			}
		}
		else {
		if (stats_mode==false) {
			// Every category starts off, so only categories named by a --flag get a training file.
			for (int i=0; i<=12; i++)
				train_on[i]=false;

			for (int i=2; i<args.length; i++) {
				if (args[i].equals("--nptrace"))
					train_on[NPTRACE]=true;
				else if (args[i].equals("--nc"))
					train_on[NC]=true;
				else if (args[i].equals("--whxp"))
					train_on[WHXP]=true;
				else if (args[i].equals("--unit"))
					train_on[UNIT]=true;
				else if (args[i].equals("--vpellipsis"))
					train_on[VPELLIPSIS]=true;
				else if (args[i].equals("--sbar"))
					train_on[SBAR]=true;
				else if (args[i].equals("--topic"))
					train_on[TOPIC]=true;
				else if (args[i].equals("--extraposition"))
					train_on[EXTRAPOSITION]=true;
				else if (args[i].equals("--wh"))
					train_on[WHTRACE]=true;
				else if (args[i].equals("--whxpdiscern"))
					train_on[WHXPDISCERN]=true;
				else if (args[i].equals("--sbardiscern"))
					train_on[SBARDISCERN]=true;
				else if (args[i].equals("--nptraceante"))
					train_on[NPTRACEANTE]=true;
				else if (args[i].equals("--noante"))
					train_on[NOANTE]=true;
				else if (args[i].equals("--perceptron")) {
					perceptron = true;					
				}
			}
		
			// Must run before the first tree is processed, since process decides which training
			// monkeys to run from which out_streams slots are non-null.
			setup_output_streams();
		}
		}
		
        // Informational messages go to System.err so that they never mix with trees or statistics
        // on System.out.
        System.err.println("Reading gold standard trees from " + inputName);
		
		if (mode==TESTING) {
			System.err.println("Reading parsed trees from " + args[2]);
		}

		try {
			// pro_out is opened for whperctrain and for perceptron training; both paths in process
			// write trees to it.
			if (whperc_train || (perceptron && mode==TRAINING)) {
				pro_out = new ObjectOutputStream(new FileOutputStream("pro_perceptron.train"));
			}
			if (anteperc_train)
			{
				pro_ante_out = new ObjectOutputStream(new FileOutputStream("pro_ante_out.train"));
			}
			
			String buffer = null;

            BufferedReader in;
            if (streamIO)
                in = new BufferedReader(new InputStreamReader(System.in));
            else
                in = new BufferedReader( new FileReader(inputName));

            // Matches lines that are empty or contain only whitespace; such lines are skipped
            // between trees.
            Pattern pattern = Pattern.compile("^\\s*$");
            BufferedReader in_parsed = null;

            // The parsed file is read in step with the gold input, so the k-th gold tree is scored
            // against the k-th parsed tree.
            if (mode==TESTING) {
                in_parsed = new BufferedReader(new FileReader(args[2]));
            }

            // In stream mode each input line is one whole tree, but the parsed file is still read
            // as multi-line trees.
            if (streamIO) {
                while((buffer = in.readLine()) != null) {
                    System.err.println("Input tree: " + buffer);
                    PTBTree.clear_indexing();
                    if (mode!=TESTING) {
                        process(PTBTree.load_tree(buffer), "");
                    }
                    else {
                        String buffer_parsed = in_parsed.readLine();
                        while (pattern.matcher(buffer_parsed).find()){
                            buffer_parsed = in_parsed.readLine();
                        }
                        while (peek(in_parsed)!='(' && peek(in_parsed)!='\uffff') {
                                buffer_parsed += " " + in_parsed.readLine() + "\n";
                        }
                        PTBTree.clear_indexing();
                        process(PTBTree.load_tree(buffer), buffer_parsed);
                    }
                }
            } else {

                // In file mode a tree may span several lines: the first non-blank line is read,
                // then following lines are appended until the next line starts with '(' or the
                // file ends. For example, "(S" followed by " (NP x))" becomes one buffer. Each
                // tree must therefore start with '(' at the beginning of a line.
                while (peek(in)!='\uffff') {
                    buffer = in.readLine ();
                    while (pattern.matcher(buffer).find())
                        // skip the blank lines!
                        buffer = in.readLine();
                    
                    while (peek(in)!='(' && peek(in)!='\uffff')
                        buffer += " " + in.readLine() + "\n";

                    // Indexing is cleared before every load_tree call so that each tree is indexed
                    // from a fresh state.
                    PTBTree.clear_indexing();
					
                    if (mode!=TESTING) {
                        process(PTBTree.load_tree(buffer), "");
                    }
                    else {
                        String buffer_parsed = in_parsed.readLine();
                        while (pattern.matcher(buffer_parsed).find())
                            buffer_parsed = in_parsed.readLine();
                        while (peek(in_parsed)!='(' && peek(in_parsed)!='\uffff') // go to next
                            buffer_parsed += " " + in_parsed.readLine() + "\n";
                        PTBTree.clear_indexing();
                        process(PTBTree.load_tree(buffer), buffer_parsed);
                    }
                }
            }
            
			// pro_out may be null here when no perceptron output was requested, hence the check.
			if (pro_out != null) {
				pro_out.close();
			}
			if (anteperc_train) {
				pro_ante_out.close();
			}
		} catch (Exception e){
                e.printStackTrace();
                System.exit(1);
		}

		// The perceptron-training modes only produce their serialized tree files, so they stop
		// before any statistics are printed.
		if ((whperc_train==true) || (anteperc_train==true))
			System.exit(0);
		
		// Only labels with at least one true positive appear in this loop, so tp is at least 1 and
		// neither denominator is zero. For example, tp=3, fp=1, fn=2 gives precision 0.75, recall
		// 0.6 and F1 2*0.45/1.35 ≈ 0.667.
		if (mode==TESTING) {
			Iterator iter = true_positives.keySet().iterator();
			while (iter.hasNext()) {
				String label = (String) iter.next();
				System.out.println("Statistics for label " + label);
				System.out.println("===============================");
				int tp = ((Integer) true_positives.get(label)).intValue();
				int fp=0;
				if (false_positives.get(label)!=null)
					fp = ((Integer) false_positives.get(label)).intValue();
				int fn=0;
				if (false_negatives.get(label)!=null)
					fn = ((Integer) false_negatives.get(label)).intValue();
				System.out.println("True positives: " + tp);
				System.out.println("False positives: " + fp);
				System.out.println("False negatives: " + fn);
				double prec = ((double) tp/((double)tp + (double)fp));
				double recall = ((double) tp/((double)tp + (double)fn));
				double f = 2*prec*recall/(prec+recall);
				System.out.println("Precision: " + prec);
				System.out.println("Recall: " + recall);
				System.out.println("F1: " + f);
			}
			
			System.out.print("Collisions: ");
			System.out.println(collisions);
		}
		// Reports the per-label counts that calc_stats gathered while the trees were read.
		if (stats_mode==true) {
			Iterator iter = ec_counts.keySet().iterator();
			while (iter.hasNext()) {
				String label = (String) iter.next();
				System.out.println("Statistics for label " + label);
				System.out.println("===============================");
				System.out.println("Count: " + ec_counts.get(label));
			}
		}
	}
	/**
	 * Treats a missing key as zero: the first call stores 1, and each later call stores the old
	 * Integer plus one.
	 */
	private static void increment(Map m, Object key){
		if (m.get(key) == null)
		m.put(key,new Integer(1));
		else
		m.put(key, new Integer(((Integer)m.get(key)).intValue()+1));
	}
	
	// Returns the next character without consuming it; '\uffff' at end of stream
	private static char peek(BufferedReader s) throws IOException {
		// The mark limit of 10 is ample because only one character is read before reset.
		s.mark(10);
		int result = s.read();
		s.reset();
		return (char) result;
	}

	/**
	 * Runs the whole pipeline on one tree: preparation, then either training output or EC removal
	 * and the prediction stages, then scoring (TESTING) or output (RUNTIME). In TESTING,
	 * parsed_data supplies the tree to predict on; otherwise it is "".
	 */
	static void process(PTBTree c, String parsed_data) {
		System.err.print("S");

		// Stats are counted on the tree exactly as it was read, before detransformation changes
		// it.
		if (stats_mode==true) calc_stats(c);
		
		List trace_ecs = new LinkedList();
		List jones_ecs = new LinkedList();

		
		// first do a few things to get set up
		CollinsDetransformMonkey detransformer = new CollinsDetransformMonkey();
		// These preparation steps run in the same order on both the gold and parsed trees so that
		// the EC instances taken from each are comparable.
		detransformer.climb(c);
		c.percolate_head();
		c.calc_quotes();
		c.resolve_antecedents();

		PTBTree.clear_indexing();

		// If we're in testing mode, label the gold tree for future
		// reference
		if (mode==TESTING) {
			// Gold ECs are taken with string spans counted from position 0, the same as for the
			// predicted ECs below, so that ECInstance.equals can match them.
			c.calc_string_span(0);
			c.get_ecs(trace_ecs, evalmode);
			// From here on c is the parsed tree; the gold tree is used only through trace_ecs.
			c = PTBTree.load_tree(parsed_data);
			detransformer.climb(c);
			c.percolate_head();
			c.calc_quotes();
			c.resolve_antecedents();

			PTBTree.clear_indexing();			
		} 
		
		c.calc_token_pos(new token_struct());

		if (mode==TRAINING) {
			
		// The following code is for outputting in training mode

			// For each category the user asked to train on,
			// out_streams holds a stream; otherwise it is null.
			// System.out is redirected to that stream and the
			// matching training monkey is run on the tree.

			PrintStream old_out = System.out;

			// Each training monkey's output to System.out lands in its category's .training file.
			// The show_* flags are switched on step by step so that later stages see the
			// categories handled before them.
			try {
				PTBTree.show_all();
				new CollinsTransformMonkey().climb(c);
				PTBTree.hide_all();
				
				if (out_streams[NPTRACE]!=null){
					System.setOut (out_streams[NPTRACE]);
					new PROTrainingMonkey().climb(c);				
				}
				
				// We want to actually turn on NP-traces now.
				PTBTree.show_np_trace=true;
				// Write the revised tree to the perceptron file if requested
				if (perceptron) {					
					// The perceptron path writes the WH-revised tree instead of producing the
					// antecedent training files.
					new WHRevisionMonkey().climb(c);
					pro_out.writeObject(c);
					// reset lets each tree be serialized independently of trees already written.
					pro_out.reset();
				}
				else {
					if (out_streams[NPTRACEANTE]!=null){
						System.setOut (out_streams[NPTRACEANTE]);
						new PROAntecedentTrainingMonkey().climb(c);
					}
					if (out_streams[NOANTE]!=null){
						System.setOut (out_streams[NOANTE]);
						new AntecedentlessPROTrainingMonkey().climb(c);
					}
				}
				
				if (out_streams[NC]!=null){
					System.setOut (out_streams[NC]);
					new NullComplementizerTrainingMonkey().climb(c);
				}
				
				// Next, turn on null complementizers.
				PTBTree.show_nc=true;
				if (out_streams[WHXP]!=null){
					System.setOut (out_streams[WHXP]);
					new WHXPTrainingMonkey().climb(c);
				}
				if (out_streams[WHXPDISCERN]!=null){
					System.setOut(out_streams[WHXPDISCERN]);
					new WHXPDiscernmentTrainingMonkey().climb(c);
				}
				
				// Now, turn on WHXPs.
				PTBTree.show_whxp=true;
				// UNIT, VP-ellipsis, topic and extraposition only redirect output and set their
				// flag; no training monkey runs for them.
				if (out_streams[UNIT]!=null)
					System.setOut (out_streams[UNIT]);
				
				// Turn on UNITs
				PTBTree.show_unit=true;
				
				if (out_streams[VPELLIPSIS]!=null)
					System.setOut (out_streams[VPELLIPSIS]);
				
				// Turn on VP-ellipsis
				PTBTree.show_vp_ellipsis = true;
				
				// Having folded SBARs , we now unfurl them and try
				// again.
				PTBTree.show_sbar = false;
				// show_sbar was just set to false, so the SBAR training monkeys run with SBARs
				// hidden.
				if (out_streams[SBAR]!=null){
					System.setOut (out_streams[SBAR]);
					new SBARTrainingMonkey().climb(c);
				}
				if (out_streams[SBARDISCERN]!=null){
					System.setOut(out_streams[SBARDISCERN]);
					new SBARDiscernmentTrainingMonkey().climb(c);
				}
				
				// Turn on SBARs
				PTBTree.show_sbar = true;
				
				
				if (out_streams[TOPIC]!=null)
					System.setOut (out_streams[TOPIC]);
				// Turn on TOPIC
				PTBTree.show_topicalization = true;
				
				if (out_streams[EXTRAPOSITION]!=null)
					System.setOut (out_streams[EXTRAPOSITION]);

				PTBTree.show_extraposition = true;
				
				if (out_streams[WHTRACE]!=null){
					System.setOut (out_streams[WHTRACE]);
					new WHTraceTrainingMonkey().climb(c);
				}
				PTBTree.show_wh_traces = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			} 
			// Restores standard output even when no category was redirected, so later printing
			// does not go into a training file.
			System.setOut(old_out);
		}
		else {
		    // Running
			
			if (whperc_train) {
				// Remove all ECs except WH ones
				(new ECRemovalExceptWHMonkey()).climb(c);
				(new WHRevisionMonkey()).climb(c);
				
				// This transformation normalizes the tree.
				// It should be a no-op if the tree is already
				// normalized
				if (parsed==false)
					(new CollinsTransformMonkey()).climb(c);
				
				if (classifiers[NPTRACE]!=null) {
					if (campbell)
						(new CampbellPROMonkey()).climb(c);
					else
						(new PROMonkey(classifiers[NPTRACE])).climb(c);
				}
				if (classifiers[NC]!=null) 
				{
					if (campbell)
						(new CampbellNullComplementizerMonkey()).climb(c);
					else
						(new NullComplementizerMonkey(classifiers[NC])).climb(c);
				}
				// In whperctrain mode the tree keeps only its WH ECs plus those restored by the
				// PRO, null-complementizer and SBAR stages before it is serialized for perceptron
				// training.
				if (campbell==false) {
					(new SBARMonkey(classifiers[SBAR], classifiers[SBARDISCERN])).climb(c);
				}
				try {
					pro_out.writeObject(c);
					pro_out.reset();
				}
				catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}

				// Returning here skips subject filling, scoring and output for this tree.
				return;
			}
			// Serializes the tree right after preparation, with its ECs still in place, then skips
			// the rest of the pipeline.
			if (anteperc_train) {
				try {
					pro_ante_out.writeObject(c);
					pro_ante_out.reset();
				}
				catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
				return;
			}
			

			// If we're running, remove all ECs to give a "clean"
			// tree for further processing.  Note that these will be
			// included in the "gold" answer for testing, so there's
			// no problem.  We remove ECs but not functional shifts
			(new ECRemovalMonkey()).climb(c);
			
			// Trees read from a parsed file are assumed to be normalized already, so only the
			// others are transformed.
			if (parsed==false)
				(new CollinsTransformMonkey()).climb(c);

			// In campbell mode a loaded classifier only acts as an on-switch; the rule-based
			// Campbell monkey runs in place of the learned one.
			if (classifiers[NPTRACE]!=null) {
				if (campbell)
					(new CampbellPROMonkey()).climb(c);
				else
					(new PROMonkey(classifiers[NPTRACE])).climb(c);
			}
			
			if (classifiers[NC]!=null) {
				if (campbell)
					(new CampbellNullComplementizerMonkey()).climb(c);			
				else
					(new NullComplementizerMonkey(classifiers[NC])).climb(c);
			}
			
			// The WHXP stage runs only when both the WHXP and WHXP-discernment classifiers are
			// loaded.
			if (classifiers[WHXP]!=null && classifiers[WHXPDISCERN]!=null) {
				if (campbell)
					(new CampbellWHXPMonkey()).climb(c);
				else
					(new WHXPMonkey(classifiers[WHXP], classifiers[WHXPDISCERN])).climb(c);
			}
			
			if (classifiers[UNIT]!=null) {
			}
			
			if (classifiers[VPELLIPSIS]!=null) {
			}
			
			if (classifiers[SBAR]!=null) {
				if (campbell==false)
					(new SBARMonkey(classifiers[SBAR], classifiers[SBARDISCERN])).climb(c);
			}
			
			if (classifiers[TOPIC]!=null) {
			}
			
			if (classifiers[EXTRAPOSITION]!=null) {
			}


			// In campbell mode without --perceptron, monkey stays null, so no WH traces are added.
			if ((perceptron)||(classifiers[WHTRACE]!=null)){
				// If we're using the perceptron, setup perceptron weights,
				// verb db, do WH revision...
				WHTraceMonkey monkey = null;
				if (perceptron) {
					(new WHRevisionMonkey()).climb(c);

					monkey = new WHTraceMonkey(whtrace_hyperplane);
					monkey.perceptron = true;
					monkey.verb_db = verb_db;
				}			
				else if (campbell==false) {
					monkey = new WHTraceMonkey(classifiers[WHTRACE]);
				}
				if (monkey != null)
					monkey.climb(c);
			}

			(new SubjectFillingMonkey()).climb(c);
			
			// Campbell mode skips antecedent assignment entirely; otherwise the perceptron path is
			// used when --ante_perceptron was given.
			if (((ante_perceptron)||(classifiers[NPTRACEANTE]!=null))&&(campbell==false)) {
				if (ante_perceptron) {
					PROPerceptronAntecedentMonkey monkey;
					if (voted_perceptron) {
						monkey = new PROPerceptronAntecedentMonkey(ante_hyperplanes);
					}
					else {
						monkey = new PROPerceptronAntecedentMonkey(ante_hyperplane);
					}
					monkey.climb(c);
					c.calc_string_span(0);
				}
				else {
					(new PROAntecedentMonkey(classifiers[NPTRACEANTE])).climb(c);
				}
			}
			// Runs after antecedent assignment, so it sees which PROs already have antecedents.
			if ((classifiers[NOANTE]!=null)&&(campbell==false)) {
				(new AntecedentlessPROMonkey(classifiers[NOANTE])).climb(c);
			}
			
			// Count the NPs that were assigned two ECs
			c.get_ecs(new LinkedList(),0);
			// The list built by get_ecs is discarded; only the double-assignment count is kept.
			collisions+=c.num_double_nps();
		}
		
		
		if (mode==TESTING) 
		{
			// Predicted ECs are collected in the same way as the gold ones were before the tree
			// was replaced.
			c.calc_string_span(0);
			c.get_ecs(jones_ecs, evalmode);
			
			// Compare the gold ECs with the ECs found
			Iterator iter = trace_ecs.iterator();
			// A gold EC is a true positive when any predicted EC equals it, so two equal gold ECs
			// both count even if only one was predicted. For example, gold {A, B} and found {A, C}
			// give tp A=1, fn B=1, fp C=1.
			while (iter.hasNext()) {
				ECInstance ec = (ECInstance) iter.next();
				boolean found = false;
				Iterator iter2 = jones_ecs.iterator();
				while (iter2.hasNext()){
					ECInstance ec2 = (ECInstance) iter2.next();
					if (ec.equals(ec2)) {
						found = true;
						increment(true_positives, ec.get_label());
						break;
					}
				}
				if (found==false) {
					// NP*A misses are printed with the whole tree to help inspect them.
					if (ec.get_label().equals("NP*A")) {
						System.out.println("FALSE NEGATIVE");
						System.out.println(c);
					}
					
					// Ignore antecedents which haven't been written
					// to file with terminal names
					if ((ec.antecedent!=null)&&(ec.antecedent.get_label().equals("WHPP"))) {
						System.out.println("Skipped a WHPP");
						continue;
					}
					// A missed gold EC whose antecedent is a WHPP has already been skipped by
					// continue and is not counted.
					increment(false_negatives, ec.get_label());
				}
			}
			
			// Any predicted EC that matches no gold EC counts as a false positive for its own
			// label.
			iter = jones_ecs.iterator();
			while (iter.hasNext()) {
				ECInstance ec = (ECInstance) iter.next();
				boolean found = false;
				Iterator iter2 = trace_ecs.iterator();
				while (iter2.hasNext()){
					ECInstance ec2 = (ECInstance) iter2.next();
					if (ec.equals(ec2)) {
						found = true;
						break;
					}
				}				
				if (found==false) {
					if (ec.get_label().equals("NP*A")) {
						System.out.println("FALSE POSITIVE");
						System.out.println(ec);
						System.out.println("The truth!");
						Iterator it = trace_ecs.iterator();
						while (it.hasNext()) {
							System.out.print(((ECInstance)it.next()) + "   ");
						}
						System.out.println("Found!");
						it = jones_ecs.iterator();
						while (it.hasNext()) {
							System.out.print(((ECInstance)it.next()) + "   ");
						}
						System.out.println();
						System.out.println(c);
					}
					increment(false_positives, ec.get_label());
				}				
			}
		}
		else if (mode==RUNTIME) {
			// LDC indices are computed just before printing, after every insertion stage has run.
			c.calc_LDC_indices();

            // In stream mode the tree is printed on one line to match the one-tree-per-line input.
            if (streamIO)
                outputFile.println(c.toString().replaceAll("\n", ""));
            else
                outputFile.println(c.toString());
		}
		System.err.println("E");
	}
	
	/**
	 * Reads one serialized MALLET Classifier from the file. On any failure it exits, so a caller
	 * never receives null.
	 */
	static Classifier load_classifier(File classifier_file) {
		ObjectInputStream in = null;
		Classifier classifier=null;
		try {
			in = new ObjectInputStream (new
				FileInputStream(classifier_file));
			
			classifier = (Classifier) in.readObject();
			in.close();
			return classifier;
		}
		catch (Exception e) {
			e.printStackTrace ();
			System.exit (1);
		}
		return null;
	}
  
	/**
	 * Opens one .training file for each category requested with a flag; files are created in the
	 * working directory and overwrite earlier ones.
	 */
	static void setup_output_streams() {
		try {
			if (train_on[NPTRACE])
				out_streams[NPTRACE]=new PrintStream(new FileOutputStream("nptrace.training"));
			
			if (train_on[NOANTE])
				out_streams[NOANTE]=new PrintStream(new FileOutputStream("noante.training"));
			if (train_on[NPTRACEANTE])
				out_streams[NPTRACEANTE]=new PrintStream(new FileOutputStream("nptrace_ante.training"));
			
			if (train_on[NC])
				out_streams[NC]=new PrintStream(new FileOutputStream("nc.training"));
			
			if (train_on[WHXP])
				out_streams[WHXP]=new PrintStream(new FileOutputStream("whxp.training"));
			
			if (train_on[WHXPDISCERN])
				out_streams[WHXPDISCERN]=new PrintStream(new FileOutputStream("whxpdiscern.training"));
			
			if (train_on[UNIT])
				out_streams[UNIT]=new PrintStream(new FileOutputStream("unit.training"));
			
			if (train_on[VPELLIPSIS])
				out_streams[VPELLIPSIS]=new PrintStream(new FileOutputStream("vpellipsis.training"));
			
			if (train_on[SBAR]){
				out_streams[SBAR]
				=new PrintStream(new FileOutputStream("sbar.training"));
			}
			
			if (train_on[SBARDISCERN])
				out_streams[SBARDISCERN]=new PrintStream(new FileOutputStream("sbar_discern.training"));
			
			// The topic category writes to topicalization.training, while its model is read from
			// topic.classifier.
			if (train_on[TOPIC]){
				out_streams[TOPIC]
				=new PrintStream(new FileOutputStream("topicalization.training"));
			}
			
			if (train_on[EXTRAPOSITION]){
				out_streams[EXTRAPOSITION]=new PrintStream(new FileOutputStream("extraposition.training"));
			}
			
			if (train_on[WHTRACE])
				out_streams[WHTRACE]=new PrintStream(new FileOutputStream("whtrace.training"));
		} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(1);
		}


	}

        /**
         * Counts the EC labels of one tree into ec_counts. evalmode is never set in stats mode, so
         * it keeps its default of 0.
         */
        public static void calc_stats(PTBTree tree) {
		// Antecedents first, so that a controlled PRO counts as NPNP and not PRONP.
		tree.resolve_antecedents();
		List ecs = new LinkedList();
		tree.get_ecs(ecs, evalmode);
		for (Iterator iter = ecs.iterator(); iter.hasNext();)
			increment(ec_counts, ((ECInstance) iter.next()).get_label());
        }

}
