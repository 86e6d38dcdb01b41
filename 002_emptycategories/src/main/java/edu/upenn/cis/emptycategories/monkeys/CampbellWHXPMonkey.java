/*
 * Inserts an empty WH phrase holding a single 0 leaf before an S whose parent is an SBAR. The SBAR
 * must have an NP sister, no WH daughter and no terminal before the S, and its own parent must be
 * an NP. The head word of that NP picks the phrase type.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class CampbellWHXPMonkey extends Monkey {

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
    
    if (!parent.has_np_sister())
    {
      l.previous();
      return true;
    }
    
    if (parent.has_whxp_daughter())
    {
      l.previous();
      return true;
    }
    
    PTBTree other_sibling = parent.get_parent();
    if (other_sibling == null
        || !other_sibling.get_category().equals("NP"))
    {
      l.previous();
      return true;
    }
    
    // Matching is exact and case-sensitive: the head word reason yields WHADVP, while Reason or
    // any other word yields WHNP.
    String ios_head = other_sibling.get_head().get_terminal_symbol();
    
    // adverbial head nouns take an empty WHADVP, all others an empty WHNP
    if (ios_head.equals("reason") || ios_head.equals("reasons")
        || ios_head.equals("way") || ios_head.equals("ways")
        || ios_head.equals("time") || ios_head.equals("times")
        || ios_head.equals("day") || ios_head.equals("days")
        || ios_head.equals("place") || ios_head.equals("places")
        )
    {
      PTBTree new_whxp = new PTBTree();
      new_whxp.set_label("WHADVP", false);
      new_whxp.set_parent(current_node.get_parent());
      PTBTree new_pro = new PTBTree();
      new_pro.set_label("0", true);
      new_whxp.append_child(new_pro);
      // These steps leave the cursor before the S, so climb next visits the S rather than the new
      // phrase; the else branch follows the same steps.
      l.previous();
      l.add(new_whxp);
      l.next();
      l.previous();
      return true;
    }
    else
    {
      PTBTree new_whxp = new PTBTree();
      new_whxp.set_label("WHNP", false);
      new_whxp.set_parent(current_node.get_parent());
      PTBTree new_pro = new PTBTree();
      new_pro.set_label("0", true);
      new_whxp.append_child(new_pro);
      l.previous();
      l.add(new_whxp);
      l.next();
      l.previous();
      return true;
    }
    
  }

}
