package edu.upenn.cis.emptycategories;

class FeatureRecord implements Comparable {
    public double weight;
    public String name;
    public String label;

    public String toString() {
	return "[" + name + ", " + label + ", " + weight + "]";
    }
    
    /**
     * Orders by descending weight, so sorting puts the largest weight first.
     */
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
