/*
 * Inserts a 0 complementizer leaf before a child of an SBAR when the classifier predicts INSERT0.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class NullComplementizerMonkey extends ClassifyingMonkey {

  public NullComplementizerMonkey(Classifier c)
  {
    super(c);
  }
  
  protected void act_on_classification(ListIterator l, PTBTree current_node,
      String classification) {
    if (classification.equals("INSERT0"))
    {
      PTBTree new_pro = new PTBTree();
      new_pro.set_label("0", true);
      new_pro.set_parent(current_node.get_parent());
      // Puts the leaf before the node and steps past the node again, so the cursor ends where
      // ClassifyingMonkey expects.
      l.previous();
      l.add(new_pro);
      l.next();

    }
    
  }

  /**
   * Same test as NullComplementizerTrainingMonkey.node_label, so only nodes that get a training
   * label are classified.
   */
  protected boolean should_i_bother(PTBTree t) {
    if (t.get_parent() == null)
    {
      return false;
    }
    if (!t.get_parent().get_category().equals("SBAR"))
    {
      return false;
    }
    

    return true;
  }

}
