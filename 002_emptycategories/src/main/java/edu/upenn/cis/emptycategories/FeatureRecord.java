/*
 * Pairs a label, a feature name and a weight. compareTo orders by weight descending, so
 * Collections.sort puts the largest weights first.
 */
package edu.upenn.cis.emptycategories;

class FeatureRecord implements Comparable {
    public double weight;
    public String label;
    public String feature;

    public String toString() {
	return "[" + label + ", " + feature + ", " + weight + "]";
    }
    
    public int compareTo(Object o) {
	FeatureRecord fr = (FeatureRecord) o;
	if (fr.weight == weight) {
	    return 0;
	}
	if (fr.weight < weight) {
	    return -1;
	}
	return 1;
    }
}
