/*
 * Orders verb keys of a SubCatStats by the fraction of their VPs that have a wh-trace argument,
 * highest first, with equal fractions putting the verb with more instances first. Example: 2
 * traced of 8 instances gives 0.25.
 */
package edu.upenn.cis.emptycategories;

import java.util.Comparator;

class TraceObjsComparator implements Comparator {
    SubCatStats ref;
    public TraceObjsComparator(SubCatStats ref) {
	this.ref = ref;
    }

    public int compare(Object a, Object b) {
	String a_str = (String) a;
	String b_str = (String) b;
	VerbStruct vs_a = (VerbStruct) ref.verbs.get(a_str);
	VerbStruct vs_b = (VerbStruct) ref.verbs.get(b_str);

	double a_ratio = ((double) vs_a.with_trace) / vs_a.instances;
	double b_ratio = ((double) vs_b.with_trace) / vs_b.instances;

	if (a_ratio == b_ratio) {
	    if (vs_a.instances < vs_b.instances) {
		return 1;
	    }
	    else if (vs_a.instances == vs_b.instances) {
		return 0;
	    }
	    else {
		return -1;
	    }

	} 
	else {
	    return -Double.compare(a_ratio, b_ratio);
	}
    }
}
