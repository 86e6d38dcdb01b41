/*
 * Plugs PRO instance building into the streaming trainer: create_instance turns one tree into a
 * PROPerceptronInstance, and main trains from the tree file named by the second argument when the
 * first is "train".
 */
package edu.upenn.cis.emptycategories.perceptron;

import edu.upenn.cis.emptycategories.trees.PTBTree;

public class LowMemoryPROPerceptronTrainer extends LowMemoryPerceptronTrainer
{
    PerceptronInstance create_instance(PTBTree tree) {
        PerceptronInstance new_i = new PROPerceptronInstance();
        new_i.create_from_tree(tree);
        return new_i;
    }

    public static void main(String argv[]) {
        String run_mode = argv[0];
        String tb_file = argv[1];

        LowMemoryPerceptronTrainer pt = new LowMemoryPROPerceptronTrainer();

        if (run_mode.equals("train"))
            pt.run(true, tb_file);
        else
            System.out.println("Run mode not supported");
    }


}
