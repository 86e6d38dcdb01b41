/*
 * Loads every serialized tree into memory, then builds a PerceptronTrainer whose instances come
 * from PROPerceptronInstance. The first argument "train" calls run(true); any other value calls
 * run(false).
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.List;

public class PROPerceptronTrainer extends PerceptronTrainer
{
    PerceptronInstance create_instance(PTBTree tree) {
	PerceptronInstance new_i = new PROPerceptronInstance();
	new_i.create_from_tree(tree);
	return new_i;
    }

    public static void main(String argv[]) {
	String run_mode = argv[0];
	String tb_file = argv[1];

	List tree_list = new LinkedList();

	PTBTree new_tree = new PTBTree();
	System.out.print("Loading trees...");
	try {
	    ObjectInputStream tree_in =
		new ObjectInputStream(new FileInputStream(tb_file));
	    try {
		// Reading stops at end of file through EOFException; a null object is added to the list
		// and then ends the loop.
		while (new_tree != null) {
		    new_tree = null;
		    new_tree = (PTBTree)tree_in.readObject();

		    tree_list.add(new_tree);
		}
	    } catch (EOFException e) {
	    }
	    tree_in.close();
	    System.out.println("done!");
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}

	// PTBTree's static display flags are set once, before the trainer is constructed.
	PTBTree.hide_all();
	PTBTree.show_np_trace = true;
	PTBTree.show_nc = true;
	PTBTree.dont_skip_np_traces_darn_it=true;
	PerceptronTrainer pt = null;
	pt = new PROPerceptronTrainer(tree_list);
	if (run_mode.equals("train"))
	    pt.run(true);
	else
	    pt.run(false);
    }

    public PROPerceptronTrainer(List list) {
	super(list);
    }
}
