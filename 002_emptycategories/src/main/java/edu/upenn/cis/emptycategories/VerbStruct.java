/*
 * Accumulates, for one verb key built by SubCatStats.count_verb, counts of VP instances, subject
 * kinds, NP argument counts and subcategorization frames, and prints them as ratios. It is
 * Serializable so the whole verb map can be written to disk and read back. count_verb updates the
 * public counters directly and fills the frame tables through add_subcat and add_whtrace_subcat.
 */
package edu.upenn.cis.emptycategories;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VerbStruct implements Serializable {
    String label;

    public int instances = 0;
    public int with_trace = 0;

    /**
     * count_verb adds each VP to exactly one of these five subject counters.
     */
    public int no_subject = 0;
    public int overt_subject = 0;
    public int whtrace_subject = 0;
    public int pro_subject = 0;
    /**
     * Index 0 counts pro subjects whose trace child has no index, and index 1 those whose trace
     * child has one.
     */
    public int[] subject_antecedent = {0,0};
    public int other_subject = 0;
    /**
     * The index is the number of NP arguments, 0 to 2. count_verb adds to total_np_args together
     * with these slots, so total_np_args is their sum.
     */
    public int[] np_arg_counts = {0,0,0};
    
    /**
     * Maps a frame string such as "NP PP " (with a trailing space) to an Integer count.
     * trace_subcat_frames counts only the frames of VPs with a wh-trace argument.
     */
    public HashMap subcat_frames = new HashMap();
    public HashMap trace_subcat_frames = new HashMap();

    public int total_np_args = 0;

    public VerbStruct(String label) {
	this.label = label;
    }

    void add_whtrace_subcat(String frame) {
	if (trace_subcat_frames.keySet().contains(frame)) {
	    trace_subcat_frames.put(frame, new Integer(((Integer) trace_subcat_frames.get(frame)).intValue() + 1));
	} else {
	    trace_subcat_frames.put(frame, new Integer(1));
	}
    }


    /**
     * Increments the frame's count, starting it at 1 when the frame is absent.
     */
    void add_subcat(String frame) {
	if (subcat_frames.keySet().contains(frame)) {
	    subcat_frames.put(frame, new Integer(((Integer) subcat_frames.get(frame)).intValue() + 1));
	} else {
	    subcat_frames.put(frame, new Integer(1));
	}
    }

    void print() {
	// The antecedent value printed before "%" is the indexed share as a fraction from 0 to 1. For
	// example, {3,1} prints "1 of 4(0.25%)", and "undef" is printed when both counts are 0.
	System.out.println(label + ":  Total instances: " + Integer.toString(instances) + "\n" + 
			   "Subject Info: " +
			   "Overt=" + Integer.toString(overt_subject) + ", " + 
			   "(NP *)=" + Integer.toString(pro_subject) + ", " + 
			   "Wh-Trace=" + Integer.toString(whtrace_subject) + ", " +
			   "Other=" + Integer.toString(other_subject) +"\n" + 
			   "Subject antecedent:" + Integer.toString(subject_antecedent[1]) + " of " + 
			   Integer.toString((subject_antecedent[0] + subject_antecedent[1])) + 
			   "(" + ((subject_antecedent[0] <= 0 && subject_antecedent[1] <= 0) ? "undef"  : Double.toString(((double) subject_antecedent[1]) / (subject_antecedent[0] + subject_antecedent[1])))+ "%)" + "\n" +
			   " Subcat: Instances with trace: " + Integer.toString(with_trace));
	

	System.out.print("Arg %:");
	int sum = 0;
	for(int i = 0; i < 3; i++) {
	    sum += this.np_arg_counts[i];
	}
	// Prints each NP-count share of the total and skips zero counts, so {1,2,1} prints 0=0.25
	// 1=0.5 2=0.25.
	if (sum > 0) {
	    for(int i = 0; i < 3; i++) {
		if (this.np_arg_counts[i] > 0) {
		    System.out.print(" " + Integer.toString(i) + "=" + Double.toString(((double) this.np_arg_counts[i]) / sum) + " ");
		}
	    }
	}

	
	System.out.println();
	// Frames from both tables are merged, so a frame seen only with traces still prints, with its
	// missing count read as 0.
	Set set = new HashSet();
	set.addAll(subcat_frames.keySet());
	set.addAll(trace_subcat_frames.keySet());
	Iterator it = set.iterator();
	while (it.hasNext()) {
	    String frame = (String) it.next();
	    System.out.print(frame + ": ");

	    Integer tmp = (Integer) subcat_frames.get(frame);
	    if (tmp == null) {
		tmp = new Integer(0);
	    }
	    int frame_instances = (int) tmp;
	    tmp = (Integer) trace_subcat_frames.get(frame);
	    if (tmp == null) {
		tmp = new Integer(0);
	    }
	    int trace_frame_instances = (int) tmp;
	    
	    // Prints the traced share of this frame, the frame's share of all instances and its share
	    // of traced instances; each prints undef when its divisor is 0.
	    System.out.print("% w/ trace=" + (frame_instances > 0 ?  Double.toString(((double) trace_frame_instances) / frame_instances) : "undef") + "; ");
	    System.out.print("% of all instances=" + (instances > 0 ?  Double.toString(((double) frame_instances) / instances) : "undef") + "; ");
	    System.out.println("% of all trace instances=" + (with_trace > 0 ?  Double.toString(((double) trace_frame_instances) / with_trace) : "undef") + "");
	}
	System.out.println();
	System.out.println();
    }
}
