/*
 * Entry point for the WH trace perceptron. It loads serialized trees from args[1] and the verb
 * data, sets tree visibility flags, and builds one instance per tree. It trains when args[0] is
 * "train" and tests otherwise; run writes the weights to standard error when training or reads
 * them from standard input when testing.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WHTracePerceptronTrainer extends PerceptronTrainer {
    PerceptronInstance create_instance(PTBTree t) {
	WHTracePerceptronInstance instance = new WHTracePerceptronInstance();
	instance.create_from_tree(t);
	return instance;
    }

    public static void main(String[] args) {
	String training_testing = args[0];

	String tb_file = args[1];

	LinkedList trees = new LinkedList();
	PTBTree t = new PTBTree();

	System.out.print("Loading trees...");
	try {
	    ObjectInputStream in_tree = new ObjectInputStream(new FileInputStream(tb_file));
	    try {
		// Reads until the stream ends, with EOFException as the normal way out of the loop.
		while(t != null) {
		    ObjectInputStream in2 = null;
		    t = (PTBTree)in_tree.readObject();
		    trees.add(t);
		}
	    }
	    catch (EOFException e) {}
	    in_tree.close();
	    System.out.println("done!");
	}
	catch (Exception e) {e.printStackTrace(); System.exit(1);}
	
	// These flags must be set before the trainer is built, because its constructor creates the
	// instances and build_paths skips hidden nodes.
	PTBTree.hide_all();
	PTBTree.show_np_trace = true;
	PTBTree.show_nc = true;
	PTBTree.show_whxp = true;
	PTBTree.dont_skip_np_traces_darn_it = true;

	HashMap verbs = null;

	try {
	    // The verb data is read from a file named verb_data in the working directory.
	    ObjectInputStream in = new ObjectInputStream(new FileInputStream("verb_data"));
	    verbs = (HashMap)in.readObject();
	    in.close();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}

	if (verbs == null) {
	    System.out.println("BLOOOOOOOORG!");
	    System.exit(1);
	}

	WHTracePath.verbs = verbs;

	PerceptronTrainer p = new WHTracePerceptronTrainer(trees);
	if (training_testing.equals("train")) {
	    p.run(true);
	}
	else {
	    p.run(false);
	}
    }

    public WHTracePerceptronTrainer(List l) {
	super(l);
    }
}
