/*
 * Uses a trained MaxEnt classifier to decide, for each subject NP trace, whether its antecedent
 * link should be removed. The node's features are filtered to those in the classifier's alphabet,
 * joined into one string, piped into an instance and classified. A DELETE answer clears the
 * antecedent on the node and on its first child. The filtered feature string and the answer are
 * printed to standard output.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.classify.MaxEnt;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AntecedentlessPROMonkey extends Monkey {
  MaxEnt maxEnt;
  Pipe pipe;
  Alphabet alphabet; 
  public AntecedentlessPROMonkey(Classifier c)
  {
    // The cast throws ClassCastException if the classifier is not a MaxEnt.
    maxEnt = (MaxEnt)c;
    pipe = c.getInstancePipe();
    alphabet = c.getAlphabet();


  }

  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    
    if (current_node.is_np_trace() && current_node.is_subject())
    {
      List features = current_node.full_feature_vector(true, false);

      // keep only the features the classifier knows about
      String feature_vector_string = "";
      boolean first = true;
      for (Iterator fi = features.iterator(); fi.hasNext(); )
      {
        String feature = PTBTree.make_safe((String)fi.next()); 
        if (!alphabet.contains(feature))
        {
          continue;
        }
        if (!first)
        {
          feature_vector_string += " ";
        }
        first = false;
        feature_vector_string += feature;
      }

      Instance ins = pipe.instanceFrom(new Instance(feature_vector_string, null, "0", null));
      System.out.println(feature_vector_string);
      Classification classification = maxEnt.classify(ins);
      String answer = classification.getLabeling().getBestLabel().toString();
      System.out.println(answer);
      if (answer.equals("DELETE"))
      {
        System.out.println("DELETING!");
        current_node.set_antecedent(null);
        current_node.get_first_child().set_antecedent(null);
      }
    }

    // Steps back so the iterator sits before this node again, as Monkey.climb expects.
    l.previous();
    return true;
  }

}
