/*
 * Contract for computing one feature value from a PTBTree node.
 */
package edu.upenn.cis.emptycategories.features;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public interface Feature {
  public Object test(PTBTree tree);

}
