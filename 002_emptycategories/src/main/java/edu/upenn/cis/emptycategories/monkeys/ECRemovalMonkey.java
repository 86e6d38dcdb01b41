/*
 * Removes empty-category children at every node on the walk.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class ECRemovalMonkey extends Monkey {
  public ECRemovalMonkey()
  {
    // Static switches on PTBTree, so they remain set for all later trees; the Classifier
    // constructor leaves them unchanged.
    PTBTree.show_wh_traces = true;
    PTBTree.show_extraposition = true;
    PTBTree.show_topicalization = true;
    PTBTree.show_sbar = true;
    PTBTree.show_vp_ellipsis = true;
    PTBTree.show_unit = true;
    PTBTree.show_whxp = true;
    PTBTree.show_nc = true;
    PTBTree.show_np_trace = true;

  }
  public ECRemovalMonkey(Classifier c)
  {
    
  }
  

  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();

    // Children are walked only after this returns, so removed nodes are never visited.
    current_node.remove_ec_children();

    
    l.previous();
    return true;
  }
}
