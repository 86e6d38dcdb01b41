/*
 * Inserts an empty complementizer leaf labelled 0 before an S whose parent is an SBAR. It skips
 * the S when a terminal already precedes it, when the SBAR has a WH daughter, or when the SBAR's
 * parent is an NP and the SBAR has an NP sister or the parent is a predicative ADJP.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class CampbellNullComplementizerMonkey extends Monkey {

  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    if (!current_node.get_category().equals("S"))
    {
      l.previous();
      return true;
    }
    PTBTree parent = current_node.get_parent();
    if (parent == null || !parent.get_category().equals("SBAR"))
    {
      l.previous();
      return true;
    }
    
    if (parent.terminal_before_S())
    {
      l.previous();
      return true;
    }
    
    // other_sibling holds the SBAR's parent.
    PTBTree other_sibling = parent.get_parent();
    if (other_sibling != null
        && other_sibling.get_category().equals("NP")
        && parent.has_np_sister())
    {
      l.previous();
      return true;
    }
    
    if (other_sibling != null
        && other_sibling.get_category().equals("ADJP")
        && other_sibling.is_prd())
    {
      l.previous();
      return true;
    }
    
    if (parent.has_whxp_daughter())
    {
      l.previous();
      return true;
    }
    // insert a null complementizer before the S
    PTBTree new_pro = new PTBTree();
    new_pro.set_label("0", true);
    new_pro.set_parent(current_node.get_parent());
    // Backing up and adding puts the new leaf before the S; next then previous leaves the cursor
    // before the S again, so climb descends into the S and not into the new leaf.
    l.previous();
    l.add(new_pro);
    l.next();
    l.previous();
    return true;
  }

}
