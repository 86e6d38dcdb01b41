/*
 * Orders paths by descending cached dot_val, so dot must run before sorting.
 */
package edu.upenn.cis.emptycategories.perceptron;

import java.util.Comparator;

public class PathComparator implements Comparator
{
    public int compare(Object o1, Object o2) {
	PerceptronPath p1 = (PerceptronPath)o1;
	PerceptronPath p2 = (PerceptronPath)o2;
	return Double.compare(p2.dot_val, p1.dot_val);
    }
}
