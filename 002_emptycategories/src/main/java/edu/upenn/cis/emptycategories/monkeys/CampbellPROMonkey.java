/*
 * Inserts PRO NP nodes from PROMonkey.make_np_pro in two cases. In a passive VP with no complement
 * S, the PRO goes after the first child of the first objectless PP, or, with no such PP, after the
 * VP's first leaf child. In a subjectless infinitival S, a PRO tagged SBJ goes before the first
 * child that is a VP or is predicative.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.ListIterator;

public class CampbellPROMonkey extends Monkey {
  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    
    if (current_node.get_category().equals("VP") && current_node.is_passive_vp()
        && !current_node.has_complement_s())
    {
      boolean objectless_PP_found = false;
      Iterator ci = current_node.iterator();
      
      for (; ci.hasNext(); )
      {
        PTBTree other_child = (PTBTree)ci.next();   
        if (other_child.is_objectless_PP())
        {
          objectless_PP_found = true;
          break;           
        }        

      } 
      PTBTree new_pro = PROMonkey.make_np_pro();
      if (objectless_PP_found)
      {
        ci = current_node.iterator();
        for (; ci.hasNext(); )
        {
          PTBTree other_child = (PTBTree)ci.next();   

          if (other_child.is_objectless_PP())
          {
            // place the PRO right after the preposition
            Iterator pci = other_child.iterator();
            // The PP's first child is taken as the preposition, and the PRO becomes its next
            // sibling.
            PTBTree after_here = (PTBTree)pci.next();
            other_child.insert_after(after_here, new_pro);
            break;
          }        
        }  
        
      }
      else
      {
        // If the VP has no leaf child, this loop inserts nothing and new_pro is left out of the
        // tree.
        ci = current_node.iterator();
        for (; ci.hasNext(); )
        {
          PTBTree other_child = (PTBTree)ci.next();   

          if (other_child.is_leaf())
          {
            current_node.insert_after(other_child, new_pro);
            break;
          }        
        }  
      }

    }  
  
    else if ( current_node.get_category().equals("S")
        && current_node.is_subjectless_infinitive())
    {
      PTBTree new_pro = PROMonkey.make_np_pro();
      new_pro.add_function_tag("SBJ");
      Iterator ci = current_node.iterator();
      // If no child is a VP or predicative, no PRO is inserted.
      for (; ci.hasNext(); )
      {
        PTBTree other_child = (PTBTree)ci.next();   

        if ( other_child.get_category().equals("VP")
            || other_child.is_prd())
        {
          current_node.insert_before(other_child, new_pro);
          break;
        }        
      }  
    }
    l.previous();
    return true;
  } 
 
}
