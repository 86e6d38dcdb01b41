/*
 * Assigns antecedents to NP traces. For a subject trace, a MaxEnt classifier scores every NP child
 * of every ancestor, from the parent up to the root. The candidate with the highest YES score
 * becomes the antecedent of the trace and of its first child. Any other NP trace takes the subject
 * of its nearest S, SQ or NP ancestor.
 */
package edu.upenn.cis.emptycategories.monkeys;

import cc.mallet.classify.Classifier;
import cc.mallet.classify.MaxEnt;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import edu.upenn.cis.emptycategories.trees.PTBTree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class PROAntecedentMonkey extends Monkey {
  MaxEnt maxEnt;
  Pipe pipe;
  Alphabet alphabet;
  // MALLET numbers labels in the order the training file gives them, so YES may be 0 or 1
  int yes;
  public PROAntecedentMonkey(Classifier c)
  {
    maxEnt = (MaxEnt)c;
    pipe = c.getInstancePipe();
    alphabet = c.getAlphabet();
    // Looking up without adding returns -1 when YES is absent, and answers[yes] then throws.
    yes = maxEnt.getLabelAlphabet().lookupIndex("YES", false);


  }


  protected boolean node_action(ListIterator l) {
      PTBTree current_node = (PTBTree)l.next();

      if (current_node.is_np_trace() && current_node.is_subject())
      {
        PTBTree s = current_node.get_parent();
        PROAntecedentTrainingMonkey.get_vp_head_word(s);
        PROAntecedentTrainingMonkey.get_vp_head_word_2(s);
        PROAntecedentTrainingMonkey.get_vp_head(s);
        PTBTree best_np = null;
        // Starting at 0.0 means a candidate must score above zero; with no such NP, best_np stays
        // null and the antecedent is set to null.
        double best_score = 0.0;
        // Sized for a two-label classifier, since getClassificationScores fills one score per
        // label.
        double[] answers = new double[] {0, 0};

        Instance ins = pipe.instanceFrom(new Instance("", null, "0", null));

        // score every NP sister along the path to the root and keep the best one
        String path_features = current_node.get_category();
        Set path_cats = new HashSet();
        int c = 0;
        PTBTree ancestor = current_node.get_parent();
        while (ancestor != null)
        {
          path_features += "U" + ancestor.get_category();

          c++;
          // path_cats holds each ancestor category seen so far, including the current one, and
          // each becomes a PATHCONT feature.
          path_cats.add(ancestor.get_category());
          
          for (Iterator ai = ancestor.iterator(); ai.hasNext(); )
          {

            PTBTree antecedent_candidate = (PTBTree)ai.next();
            if (antecedent_candidate == current_node)
            {
              continue;
            }
            if (!antecedent_candidate.get_category().equals("NP"))
            {
              continue;
            }
          
            List category_feature_vector = antecedent_candidate.full_feature_vector(true, false);
            current_node.full_feature_vector(true, false);
            for (Iterator pci = path_cats.iterator(); pci.hasNext(); )
            {
              category_feature_vector.add("PATHCONT" + (String)pci.next());
            }

            // The last feature ends the path with a step down to the candidate, for example
            // NPUSUVPDNP.
            category_feature_vector.add(path_features + "D" + antecedent_candidate.get_category());
            String feature_vector_string = "";
            boolean first = true;
            for (Iterator fi = category_feature_vector.iterator(); fi.hasNext(); )
            {
              // Every feature gets a C prefix and is kept only if the classifier's alphabet knows
              // it.
              String feature = "C" + (String)fi.next();  
              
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

            ins = pipe.instanceFrom(new Instance(feature_vector_string, null, "0", null));
            
            
            maxEnt.getClassificationScores(ins, answers);
          
            // Only the YES score counts; on a tie the earlier, lower candidate is kept.
            double current_score = answers[yes];
            if (current_score > best_score)
            {
              best_score = current_score;
              best_np = antecedent_candidate;
            }
          }
          
          ancestor = ancestor.get_parent();
        }

      
    
        current_node.set_antecedent(best_np);
        current_node.get_first_child().set_antecedent(best_np);
      }
      
      
      else if (current_node.is_np_trace())
      {
        PTBTree rel_parent = current_node.get_parent();
        // Climbs to the nearest S, SQ or NP ancestor; if there is none, or it has no subject, the
        // trace is left unchanged.
        while (rel_parent != null &&
            !rel_parent.get_category().equals("S") &&
            !rel_parent.get_category().equals("SQ") &&
            !rel_parent.get_category().equals("NP")
        )
        {
          rel_parent = rel_parent.get_parent();
        }
        if (rel_parent != null)
        {
          PTBTree subj = rel_parent.get_subject();
        
          if (subj != null)
          {
            current_node.set_antecedent(subj);
            current_node.get_first_child().set_antecedent(subj);
          }
        }
        
      }

      l.previous();
      return true;
  }

}
