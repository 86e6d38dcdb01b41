/*
 * Entry point that loads the tables and PropBank, then generates PropBank indices for every
 * treebank node.
 */
package edu.upenn.cis.xtagbank;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Generates PropBank indices for each tree node
 */

public class XPropIDX {

    public static void main(String[] argv) throws IOException, FileNotFoundException {
      if (XModel.MIMIC_PRD) XModel.PBFile = XModel.DevRoot+"data/prop-all.mix";

      XModel.Init();
      XModel.LoadPropBank();
      XModel.PropIDX();

      return;
    }
}
