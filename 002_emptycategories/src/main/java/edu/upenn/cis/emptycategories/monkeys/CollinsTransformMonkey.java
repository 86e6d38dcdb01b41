/*
 * Sets the is_argument flag on every node it visits, judged from the node's category, its parent's
 * category and its function tags.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.ListIterator;

public class CollinsTransformMonkey extends Monkey {

  public CollinsTransformMonkey()
  {
    
  }
  public CollinsTransformMonkey(Classifier clf)
  {
    
  }
  
  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    PTBTree parent = current_node.get_parent();
    // The flag is cleared first, so the root and any node that does not qualify end up false.
    current_node.is_argument = false;
    if (parent != null)
    {
      // Argument pairs are S, SBAR or NP under S; NP, S, SBAR or VP under VP; and S under SBAR.
      if (
          (parent.get_category().equals("S") && (
              (current_node.get_category().equals("S")) ||
              (current_node.get_category().equals("SBAR")) ||
              (current_node.get_category().equals("NP"))
          )) ||
          (parent.get_category().equals("VP") && (
              (current_node.get_category().equals("NP")) ||
              (current_node.get_category().equals("S")) ||
              (current_node.get_category().equals("SBAR")) ||
              (current_node.get_category().equals("VP"))
          )) ||
          (parent.get_category().equals("SBAR") && (
              (current_node.get_category().equals("S")) 
          ))
          
      )
      {
        // Any of these tags overrides the category pair: under a VP, an NP tagged TMP stays false
        // while a plain NP becomes true.
        if (!(current_node.has_function_tag("ADV") ||
            current_node.has_function_tag("VOC") ||
            current_node.has_function_tag("BNF") ||
            current_node.has_function_tag("DIR") ||
            current_node.has_function_tag("EXT") ||
            current_node.has_function_tag("LOC") ||
            current_node.has_function_tag("MNR") ||
            current_node.has_function_tag("TMP") ||
            current_node.has_function_tag("CLR") ||
            current_node.has_function_tag("PRP")))
        {
          
          current_node.is_argument = true;
        }
      }
      else if (parent.get_category().equals("PP") &&
          parent.get_category().equals("PP") &&
          current_node.get_previous() != null &
          (current_node.get_previous() == parent.get_immediate_head()))
      {
        current_node.is_argument = true;

      }
    }
    l.previous();
    return true;
  }
}
