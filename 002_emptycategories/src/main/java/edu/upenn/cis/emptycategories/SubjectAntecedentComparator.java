/*
 * Orders verb keys of a SubCatStats by the share of their pro subjects whose trace has no index,
 * highest first. On a tie, the verb with more such subjects comes first. SubCatStats.print_output
 * sorts its output with it.
 */
package edu.upenn.cis.emptycategories;

import java.util.Comparator;

class SubjectAntecedentComparator implements Comparator {
    SubCatStats ref;
    
    public SubjectAntecedentComparator(SubCatStats ref) {
	this.ref = ref;
    }
 
    public int compare(Object a, Object b) {
	String a_str = (String) a;
	String b_str = (String) b;
	VerbStruct vs_a = (VerbStruct) ref.verbs.get(a_str);
	VerbStruct vs_b = (VerbStruct) ref.verbs.get(b_str);
	double avg_a, avg_b;
	int total_a=0; 
	int total_b=0;
	
	avg_a = avg_b = 0.0;
	// Example: subject_antecedent {3,1} gives 3/4 = 0.75. With no pro subjects the share stays
	// 0.0, which ties with verbs whose traces are all indexed.
	if((total_a = vs_a.subject_antecedent[0] + vs_a.subject_antecedent[1]) > 0) {
	    avg_a = ((double) vs_a.subject_antecedent[0]) / (vs_a.subject_antecedent[0] + vs_a.subject_antecedent[1]);
	}
	if((total_b = vs_b.subject_antecedent[0] + vs_b.subject_antecedent[1]) > 0) {
	    avg_b = ((double) vs_b.subject_antecedent[0]) / (vs_b.subject_antecedent[0] + vs_b.subject_antecedent[1]);
	}	    

	if (avg_a != avg_b) {
	    return -Double.compare(avg_a, avg_b);
	}
	if (total_a < total_b) {
	    return 1;
	}
	else if (total_a == total_b) {
	    return 0;
	}
	else {
	    return -1;
	}
    }

}
