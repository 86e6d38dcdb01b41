/*
 * Base for monkeys that let a MALLET classifier decide what to do at each node. Subclasses pick
 * which nodes to classify through should_i_bother and apply the predicted label through
 * act_on_classification. node_action builds the instance between those two calls and then restores
 * the iterator.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ClassifyingMonkey extends Monkey {

  Classifier classifier;
  Pipe pipe;
  Alphabet alphabet;
  public ClassifyingMonkey(Classifier c)
  {
    classifier = c;
    pipe = classifier.getInstancePipe();
    alphabet = classifier.getAlphabet();


  }
  /**
   * Called with the iterator just past t; any moves it makes must leave the cursor after t,
   * because node_action then steps back once.
   */
  protected abstract void act_on_classification(ListIterator l, PTBTree t, String classification);
  protected abstract boolean should_i_bother(PTBTree t);
  
  protected boolean node_action(ListIterator l) {
    PTBTree current_node = (PTBTree)l.next();
    if (should_i_bother(current_node))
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
      Classification classification = classifier.classify(ins);
      String answer = classification.getLabeling().getBestLabel().toString();
      act_on_classification(l, current_node, answer);
    }
    l.previous();
    return true;
  }

}
