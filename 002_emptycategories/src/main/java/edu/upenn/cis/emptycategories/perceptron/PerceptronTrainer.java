package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The abstract parent class for static trained perceptron classifiers.  Instead of considering
 * a list of features, implementing classes consider a list of PerceptronInstances.
 *
 * All list of trees passed to implementing classes must contain only trees.
 * 
 */

public abstract class PerceptronTrainer {
    List trees = new LinkedList();
    final int MAX_ITERATIONS = 500;
    HashMap w = new HashMap();
    
    public static boolean debug = false;

    HashMap accumulator = new HashMap();
    int tot_updates = 0;
    boolean voted = false;

    ObjectOutputStream out_vector = null;

    //Keep track of the most recent Error counts so we can see if we're no
    // longer doing progress as far as updates go.
    int[] errors = {0,0,0};

    public PerceptronTrainer() {}

    public PerceptronTrainer(List list) {
	for (Iterator iter = list.iterator(); iter.hasNext();) {	
	    trees.add( create_instance((PTBTree)iter.next()) );
	}
    }

    void run(boolean training) {
	if (training) {
	    try {
		out_vector = new ObjectOutputStream(System.err);
	    }
	    catch (Exception e) {
		e.printStackTrace();
		System.exit(1);
	    }

	    for (int i = 0; i < MAX_ITERATIONS; i++) {
		System.out.print("Iteration ");
		System.out.println(i);
		System.out.println("============");

		int results = do_iteration(true);

		System.out.print("Updated ");
		System.out.print(results);
		System.out.println(" times.");
		System.out.println();

		errors[0] = errors[1];
		errors[1] = errors[2];
		errors[2] = results;

		if ((errors[0] == errors[1] && errors[1] == errors[2]) 
		    || results == 0) {
		    break;
		}
	    }
	    
	    if (!voted) {
		try {
		    out_vector.writeObject(w);
		    out_vector.reset();
		}
		catch (Exception e) {
		    e.printStackTrace();
		    System.exit(1);
		}
	    }
	}
	else { //No training
	    ObjectInputStream in = null;
	    try { 
		w = (HashMap)new ObjectInputStream(System.in).readObject();
	    }
	    catch (Exception e) {
		e.printStackTrace();
		System.exit(1);
	    }
	    do_iteration(false);
	}
    }

    /**
     * Calls update on each PerceptronInstance.
     */
    int do_iteration(boolean training) {
	int updated = 0;
	int num_instances = 0;

	for (Iterator iter = trees.iterator(); iter.hasNext();) {
	    PerceptronInstance p = (PerceptronInstance)iter.next();

	    num_instances += p.get_num_instances();

	    HashMap wvote = new HashMap();

	    updated += p.update(w, training, wvote);

	    if (voted) {
		try {
		    out_vector.writeObject(wvote);
		    out_vector.reset();
		}
		catch (Exception e) {
		    e.printStackTrace();
		    System.exit(1);
		}
	    }
	}
	
	System.out.print("Accuracy: ");
	System.out.println( ((double)(num_instances - updated))/num_instances);
	
	if (debug) {print_vector(w);}

	return updated;
    }
    
    // Used with voted updates.
    public void add_to_accumulator(HashMap w) {
	Set fvs = w.keySet();
	for (Object obj : fvs) {
	    String feat = (String)obj;
	    if (accumulator.keySet().contains(feat)) {
		accumulator.put(feat, new Double( ((Double)w.get(feat)).doubleValue() + ((Double)accumulator.get(feat)).doubleValue() ));
	    }
	    else {
		accumulator.put(feat, w.get(feat));
	    }
	}
    }

    abstract PerceptronInstance create_instance(PTBTree t);

    /**
     * Prints the feature vector w passed in. Used for debugging.
     */
    public static void print_vector(HashMap w) {
	Set fvs = w.keySet();
	System.out.print("[");
	for (Object obj : fvs) {
	    String feat = (String)obj;
	    System.out.print(feat);
	    System.out.print("=");
	    System.out.print(w.get(feat));
	    System.out.print("\t");
	}
	System.out.println("]");
    }
}
