/*
 * Returns the label of the node a fixed number of parent steps above a given tree node, or null
 * when that walk passes the root.
 */
package edu.upenn.cis.emptycategories.features;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public class CategoryFeature 
{
  int levels;
  public CategoryFeature()
  {
    levels = 0;
  }
  public CategoryFeature(int levels)
  {
    if (levels < 0)
    {
      this.levels = 0;
    }
    this.levels = levels;
  }
  /**
   * With levels 2 this gives the grandparent's label; a negative count acts like zero, because the
   * loop needs i > 0.
   */
  public Object test(PTBTree tree)
  {
    int i = levels;
    while (tree != null && i > 0)
    {
      tree = tree.get_ancestor(1);
      i--;
    }
    if (tree == null)
    {
      return null;
    }
    return tree.get_label();
  }
}
