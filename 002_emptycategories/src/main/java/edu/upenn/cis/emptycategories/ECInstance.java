/*
 * Holds one empty-category record: its label, its parent constituent's label and span, and an
 * optional antecedent that is itself an ECInstance, so records can form chains.
 */
package edu.upenn.cis.emptycategories;

public class ECInstance {
    public String ec_label;
    public String parent_label;
    int parent_start;
    int parent_end;
    public ECInstance antecedent = null;
    public String debug;
    
    public ECInstance copy() {
	// The copy is shallow: it shares the same antecedent object instead of copying the chain.
	ECInstance copy = new ECInstance(this.ec_label, this.parent_label, this.parent_start, this.parent_end);
	copy.antecedent = this.antecedent;
	copy.debug = this.debug;
	return copy;
    }

    public String get_label() {
	return ec_label;
    }

    public void set_antecedent(ECInstance e) {
	this.antecedent = e;
    }

    public String toString() {
	String str;
	// With no antecedent this gives e.g. "[x,S,2,7 ]"; an antecedent's own string is nested just
	// before the closing bracket.
	str = "[" + ec_label + "," + parent_label + "," + parent_start + "," + parent_end+ " ";
	if(antecedent != null) {
	    str += antecedent.toString();
	}
	str += "]";
	return str;
    }

    public ECInstance(String ec_label, String parent_label, int parent_start, int parent_end) {
	this.ec_label = ec_label;
	this.parent_label = parent_label;
	this.parent_start = parent_start;
	this.parent_end = parent_end;
    }

    /**
     * Two records match only if both lack antecedents or their antecedents match recursively, and
     * then their labels and spans are equal.
     */
    public boolean equals(ECInstance i) {
	if (this.antecedent == null && i.antecedent != null ||
	    i.antecedent == null && this.antecedent != null) {
	    return false;
	}
	if (this.antecedent != null && !this.antecedent.equals(i.antecedent)) {
	    return false;
	}
	return (this.ec_label.equals(i.ec_label) &&
		this.parent_label.equals(i.parent_label) &&
		this.parent_start == i.parent_start &&
		this.parent_end == i.parent_end);
    }

}
