/*
 * Base for one tree's training data: create_from_tree fills cs with competition sets, and update
 * runs each set against the shared weights and accumulator. update returns how many sets reported
 * an update.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class PerceptronInstance {
    LinkedList cs;

    public PerceptronInstance() { cs = new LinkedList(); }

    /**
     * Counts competition sets; the trainer uses this as its accuracy denominator.
     */
    public int get_num_instances() {
        return cs.size();
    }

    public int update(HashMap weights, boolean train, HashMap new_fv) {
        int to_ret = 0;
        for (Iterator i = cs.iterator(); i.hasNext();) {
            PerceptronCompetitionSet c = (PerceptronCompetitionSet)i.next();
            if (c.update(weights, train, new_fv)) {
                if (PerceptronTrainer.debug) {
                    c.print_debug_information(weights);
                }
                to_ret++;
            }
        }
        return to_ret;
    }

    public abstract void create_from_tree( PTBTree tree );
}
