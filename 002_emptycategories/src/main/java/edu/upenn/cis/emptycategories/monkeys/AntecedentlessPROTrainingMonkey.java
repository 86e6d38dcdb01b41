/*
 * Writes one training row per subject NP trace to standard output: a running counter, the label
 * DELETE or OK, then the node's full feature string.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class AntecedentlessPROTrainingMonkey extends TrainingMonkey {

  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    // Steps back at once, so the iterator is before the node whichever branch returns.
    l.previous();
    String label = node_label(current_node);
    if (label.equals(""))
    {
      return true;
    }
    System.out.print(counter);
    System.out.print(" ");
    System.out.print(label);
    System.out.print(" ");
    String feature_vector_string = current_node.full_feature_vector_string(true, false);  
    System.out.println(feature_vector_string);
    counter++;
    return true;
  }

  protected String node_label(PTBTree t)
  {
    if (!t.is_np_trace())
    {
      return "";
    }
    if (!t.is_subject())
    {
      return "";
    }
    if (t.get_first_child().antecedent == null)
    {
      return "DELETE";
    }
    
    return "OK";
    
  }
}
