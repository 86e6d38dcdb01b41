package edu.upenn.cis.emptycategories.perceptron;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the keys of a HashMap by the absolute value of their values,
 * largest first.
 *
 * I assume all values are Doubles.
 * 
 */

public class ValueComparator implements Comparator {
    HashMap w;
    
    public ValueComparator(HashMap w) {
	this.w = w;
    }

    public int compare(Object o1, Object o2) {
	return -(new Double( Math.abs(((Double)w.get(o1)).doubleValue()))).compareTo(new Double(Math.abs(((Double)w.get(o2)).doubleValue())));
    }
}
