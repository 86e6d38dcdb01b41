/*
 * Labels each child of an SBAR INSERT0 when its preceding sibling is a null complementizer, and
 * NOACTION otherwise; all other nodes get the empty label.
 */
package edu.upenn.cis.emptycategories.monkeys;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public class NullComplementizerTrainingMonkey extends TrainingMonkey {

  protected String node_label(PTBTree n)
  {
    PTBTree prev = n.get_previous();
    if (n.get_parent() == null)
    {
      return "";
    }
    if (!n.get_parent().get_category().equals("SBAR"))
    {
      return "";
    }
    if (prev != null && prev.is_null_complementizer())
    {
      return "INSERT0";
    }
    return "NOACTION";
  }


}
