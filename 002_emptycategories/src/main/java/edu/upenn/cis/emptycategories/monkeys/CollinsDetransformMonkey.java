/*
 * Undoes base-NP marking: NPB nodes are renamed NP, and a node whose only child is an NPB is
 * replaced by that child, renamed NP.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class CollinsDetransformMonkey extends Monkey {
  public CollinsDetransformMonkey()
  {
    
  }
  public CollinsDetransformMonkey(Classifier clf)
  {
    
  }
  
  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    if (current_node.get_category().equals("NPB"))
    {
      current_node.category = "NP";
    }
    else if ((current_node.children.size() == 1) && current_node.get_first_child().get_category().equals("NPB"))
    {
      // collapse a unary node over an NPB into a single NP
      PTBTree fc = current_node.get_first_child();
      fc.parent = current_node.parent;
      fc.category = "NP";
      // set replaces the node last returned by next, so the NPB takes its parent's place in the
      // list being walked and climb then descends into it.
      l.set(fc);
    }
    l.previous();
    return true;
  }
}
