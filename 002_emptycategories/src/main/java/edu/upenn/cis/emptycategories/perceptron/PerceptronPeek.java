/*
 * Prints a saved weight map: the first serialized object in the file named by the argument must be
 * a HashMap. Its entries are printed as name=value lines in the order ValueComparator gives.
 */
package edu.upenn.cis.emptycategories.perceptron;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PerceptronPeek
{
    public static void main(String argv[]) {
	try {
	    File tb_file = new File(argv[0]);
	    ObjectInputStream of =
		new ObjectInputStream(new FileInputStream(tb_file));
	    HashMap weights = (HashMap)of.readObject();
	    List l = new ArrayList(weights.keySet());
	    Collections.sort(l, new ValueComparator(weights));
	    for (Iterator i = l.iterator(); i.hasNext();) {
		String f = (String)i.next();
		System.out.println(f + "=" + weights.get(f));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }

}
