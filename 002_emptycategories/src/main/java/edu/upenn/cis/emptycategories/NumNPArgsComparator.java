/*
 * Orders verb keys of a SubCatStats by their mean number of NP arguments, highest first. On a tie,
 * the verb with more counted VPs comes first.
 */
package edu.upenn.cis.emptycategories;

import java.util.Comparator;

class NumNPArgsComparator implements Comparator {
    SubCatStats ref;
    
    public NumNPArgsComparator(SubCatStats ref) {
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
	// Example: np_arg_counts {1,2,1} give a total of 4 and a mean of (0*1+1*2+2*1)/4 = 1.0; a zero
	// total leaves the mean at 0.
	for(int i=0; i<3; i++) {
	    total_a += vs_a.np_arg_counts[i];
	    total_b += vs_b.np_arg_counts[i];
	    avg_a += i * vs_a.np_arg_counts[i];
	    avg_b += i * vs_b.np_arg_counts[i];
	}

	if (total_a != 0) {
	    avg_a = avg_a / total_a;
	}
	if (total_b != 0) {
	    avg_b = avg_b / total_b;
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
