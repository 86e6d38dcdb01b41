/*
 * Base for a candidate path: an ordered list of tree nodes with binary string features, computed
 * lazily by the subclass's calc_feature_vector. A path is scored by summing its features' weights.
 * Competition sets call dot to rank paths, calc_loss to compare a prediction with the correct
 * path, and add_fv_to to apply perceptron updates.
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class PerceptronPath {
    LinkedList nodes;
    /**
     * Null until first needed: dot, add_fv_to and get_fv_string compute it on demand, and PROPath
     * copies reset it.
     */
    Set fv;
    /**
     * Score from the most recent dot call, read by PathComparator.
     */
    public double dot_val;
    boolean is_correct;
    public int votes;

    public PerceptronPath() {
        nodes = new LinkedList();
        fv = null;
        dot_val = 0;
        is_correct = false;
        votes = 0;
    }

    public abstract PerceptronPath get_copy();

    public abstract void print_debug_information(HashMap f_weights);

    public String path_string() {
        String to_ret = "";
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            to_ret += (((PTBTree)i.next()).get_category() + " ");
        }
        return to_ret;
    }

    /**
     * Features missing from the map contribute 0; for example, features {A, B} with weights {A:2}
     * score 2.
     */
    public double dot(HashMap f_weights) {
        double to_ret = 0.0;
        if (fv == null)
            calc_feature_vector();
        for (Iterator i = fv.iterator(); i.hasNext();) {
            String f = (String)i.next();
            if (f_weights.containsKey(f)) {
                to_ret += ((Double)f_weights.get(f)).doubleValue();
            }
        }
        dot_val = to_ret;
        return to_ret;
    }

    /**
     * Compares the lists position by position: the first mismatch adds 1 and stops the scan, then
     * each remaining node in either list adds 1. [a,b,c] against [a,b,d,e] gives 1 for c/d plus 1
     * for e, a total of 2; identical lists give 0.
     */
    public double calc_loss(PerceptronPath c) {
        double to_ret = 0;
        Iterator i = nodes.iterator();
        Iterator j = c.nodes.iterator();
        while (i.hasNext() && j.hasNext()) {
            PTBTree n = (PTBTree)i.next();
            PTBTree m = (PTBTree)j.next();
            if (n != m) {
                to_ret += 1.0;
                break;
            }
        }
        while (i.hasNext()) {
            PTBTree n = (PTBTree)i.next();
            to_ret += 1.0;
        }
        while (j.hasNext()) {
            PTBTree m = (PTBTree)j.next();
            to_ret += 1.0;
        }
        return to_ret;
    }

    /**
     * Adds sign to each feature's weight, creating the weight at sign if absent. It then adds the
     * resulting weight, not the change, into new_fv; for example, weight 2 with sign -1 becomes 1
     * and new_fv gains 1.
     */
    void add_fv_to(HashMap f_weights, int sign, HashMap new_fv) {
        if (fv == null)
            calc_feature_vector();
        for (Iterator i = fv.iterator(); i.hasNext();) {
            String f = (String)i.next();
            Double d;
            if (f_weights.containsKey(f)) {
                f_weights.put(f,
                        d = new Double(((Double)f_weights.get(f)).doubleValue() +
                                sign*1.0));
            }
            else {
                f_weights.put(f,
                        d = new Double(sign*1.0));
            }
            if (new_fv.containsKey(f)) {
                new_fv.put(f,
                        new Double(((Double)new_fv.get(f)).doubleValue() +
                                d.doubleValue()));
            }
            else {
                new_fv.put(f, d);
            }
        }
    }

    /**
     * Drops the final node; an empty list is left unchanged.
     */
    public void remove_last() {
        for (ListIterator i = nodes.listIterator(); i.hasNext();) {
            i.next();
            if (i.hasNext() == false)
                i.remove();
        }
    }

    /**
     * Returns the final node, or null for an empty path.
     */
    public PTBTree last() {
        PTBTree to_ret = null;
        ListIterator i = nodes.listIterator();
        while (i.hasNext()) {
            to_ret = (PTBTree)i.next();
            if (i.hasNext() == false)
                break;
        }
        return to_ret;
    }

    public abstract void calc_feature_vector();

    public String get_fv_string(HashMap f_weights) {
        String to_ret = "";
        if (fv == null)
            calc_feature_vector();
        List l = new ArrayList(fv);
        for (ListIterator i = l.listIterator(); i.hasNext();) {
            String f = (String)i.next();
            // Only features that have a weight are listed.
            if (f_weights.get(f) == null) i.remove();
        }
        try {
            Collections.sort(l, new ValueComparator(f_weights));
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            System.exit(1);
        }
        for (Iterator j = l.iterator(); j.hasNext();) {
            String f = (String)j.next();
            to_ret =
                to_ret + f + "=" + f_weights.get(f) + " ";
        }

        return to_ret;
    }

    public void append_node(PTBTree n) {
        nodes.add(n);
    }

}
