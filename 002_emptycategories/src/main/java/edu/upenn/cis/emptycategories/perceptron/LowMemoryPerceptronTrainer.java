/*
 * Trains a perceptron weight map by streaming serialized trees from disk on every pass instead of
 * holding them all in memory. run repeats do_iteration, which reads each tree and has the
 * subclass's create_instance turn it into competition sets. Those sets then update the shared map
 * w in place. Passes stop when the update count stays the same or reaches zero. The learned map is
 * then serialized to standard error; in voted mode, each tree's accumulator is streamed there
 * instead.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class LowMemoryPerceptronTrainer {
    /**
     * Upper bound on passes, used when the convergence test in run never fires.
     */
    final int MAX_ITERATIONS = 500;

    /**
     * Maps feature name to Double weight; every instance update shares it, and it is never cleared
     * between passes.
     */
    HashMap w = new HashMap();
    public static boolean debug = false;
    int tot_updates = 0;

    /**
     * When true, each tree's accumulator is streamed instead of the final weight map.
     */
    boolean voted = false;
    ObjectOutputStream out_vector = null;


    public LowMemoryPerceptronTrainer() {}

    public LowMemoryPerceptronTrainer( List list ) {
        System.out.println("shouldn't be using this constructor");
    }

    /**
     * Sliding window of the last three per-pass update counts. Because it starts at zeros, the
     * unchanged-count test cannot fire before the third pass unless a count is 0.
     */
    int errors[] = { 0, 0, 0 };




    void run( boolean learn, String train_tree_file ) {
        if (learn) {
            try {
                out_vector = new ObjectOutputStream(System.err);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }

            for (int i = 0; i < MAX_ITERATIONS; i++) {
                System.out.print("Iteration ");
                System.out.println(i);
                System.out.println("============");

                int c_up = do_iteration(true, train_tree_file);

                System.out.print("Updated ");
                System.out.print(c_up);
                System.out.println(" times.");
                System.out.println();

                // stop once the update count is unchanged for three iterations or nothing was updated
                errors[0] = errors[1];
                errors[1] = errors[2];
                errors[2] = c_up;
                // For counts 7, 4, 4, 4 the window becomes {4,4,4} after the fourth pass and
                // training stops.
                if ((errors[0] == errors[1] && errors[1] == errors[2]) || c_up == 0) {
                    break;
                }

            }
            if (voted == false) {
                try {
                    out_vector.writeObject(w);
                    // reset clears the stream's handle table, so later writes serialize objects
                    // afresh instead of as back-references to earlier ones.
                    out_vector.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Makes one pass over the tree file and returns how many competition sets reported an update;
     * the file is reopened on each pass, so trees are not kept between passes.
     */
    int do_iteration( boolean learn, String train_tree_file ) {
        int num_updated = 0;
        int num_tot_inst = 0;
        int unused = 0;
        List tree_list = new LinkedList();
        PTBTree new_tree = new PTBTree();
        System.out.print("Loading trees...");
        ObjectInputStream tree_in = null;
        try {
            tree_in = new ObjectInputStream(new FileInputStream(train_tree_file));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // The loop ends when readObject hits end of file or returns null, since both leave
        // new_tree null for the while test.
        while (new_tree != null) {
            new_tree = null;
            try {
                new_tree = (PTBTree) tree_in.readObject();
            } catch (EOFException e) {
                new_tree = null;
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
            if (new_tree == null) {
                continue;
            }
            PTBTree.hide_all();
            PTBTree.show_np_trace = true;
            PTBTree.show_nc = true;
            PTBTree.dont_skip_np_traces_darn_it=true;
            PerceptronInstance new_i = create_instance(new_tree);
            num_tot_inst += new_i.get_num_instances();
            HashMap new_accumulator = new HashMap();
            // Updates w in place; the fresh accumulator collects values for this tree only.
            int c_up = new_i.update(w, learn, new_accumulator);
            if (voted == true) {
                try {
                    out_vector.writeObject(new_accumulator);
                    out_vector.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
            num_updated += c_up;
        }
        System.out.print("Accuracy: ");
        // Fraction of competition sets needing no update; for example, 8 updates among 100 sets
        // prints 0.92.
        System.out.println(((double)(num_tot_inst - num_updated))/num_tot_inst);
        if (debug)
            print_vector(w);
        try {
            tree_in.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        return num_updated;
    }

    public void add_to_accumulator(HashMap accumulator) {
        return;
    }



    abstract PerceptronInstance create_instance(PTBTree tree);

    /**
     * Prints each entry as name=value, tab-separated inside brackets; keys must be Strings.
     */
    public static void print_vector( HashMap v ) {
        Set keys = v.keySet();
        System.out.print("[");
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String f = (String)i.next();
            System.out.print(f);
            System.out.print("=");
            System.out.print(v.get(f));
            System.out.print("\t");
        }
        System.out.println("]");

    }


}
