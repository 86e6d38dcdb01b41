/*
 * Runs a depth-first, pre-order walk over a PTBTree in which subclasses act on each node through a
 * ListIterator over its siblings.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class Monkey {
  public void climb(ListIterator l)
  {
    // node_action leaves the iterator before the node; false means skip its children
    boolean climb_in = node_action(l);
    if (!climb_in)
    {
      l.next();
      return;
    } 
    PTBTree t = (PTBTree)l.next();
    {
      ListIterator ci = t.iterator();
      for (; ci.hasNext(); )
      {
        climb(ci);
      }
    }
  }
  public void climb(PTBTree t)
  {
    // The root is wrapped in a one-element list so it follows the same iterator protocol; a node
    // set or added at this level lands only in this list.
    List ts = new LinkedList();
    ts.add(t);
    climb(ts.listIterator());
  }
  protected abstract boolean node_action(ListIterator l);
}
