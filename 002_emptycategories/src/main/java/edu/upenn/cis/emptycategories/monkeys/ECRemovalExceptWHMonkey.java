/*
 * Strips empty-category children from each node but leaves WH material alone: at WHNP, WHADVP and
 * WH-trace nodes the walk stops, and their subtrees are not touched.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class ECRemovalExceptWHMonkey extends Monkey {
  public ECRemovalExceptWHMonkey()
  {
    // These PTBTree switches are static, so they stay set for every later tree; the Classifier
    // constructor sets none of them.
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
  public ECRemovalExceptWHMonkey(Classifier c)
  {
    
  }
  

  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    
    // do not descend into WH phrases or WH traces
    if ((current_node.get_category().equals("WHNP")) || 
        (current_node.get_category().equals("WHADVP")) ||
        current_node.is_wh_trace())
    {
      l.previous();
      return false;
    }
    
    
    current_node.remove_ec_children_exceptwh();
    
    
    l.previous();
    return true;
  }
}
