package edu.upenn.cis.ltagbank;

import edu.upenn.cis.propbank.PredArgu;

import java.util.Vector;

/**
 * A Propbank reference on an LDedNode: which argument of which proposition tags the node.
 * isverb is 1 when the tagged word is the predicate's verb, else 0.
 */
public class PARef {
    public PredArgu pastruct;
    public int propidx; //id in array
    public int corefidx;
    public int fragidx;
    public int isverb;

    /**
     * Format is [lemma:propidx_corefidx_fragidx], with ":label" added before the closing bracket
     * when the label is not empty.
     */
    public String toString() {
        String res = "["+pastruct.lemma+":"+propidx+"_"+corefidx+"_"+fragidx;
        if (!pastruct.arrlbl[propidx].equals("")) res = res+":"+pastruct.arrlbl[propidx];
        res +="]";
        return res;
    }

    /**
     * True if some ref of v1 is the "rel" of a proposition of which some ref of v2 is a
     * non-verb argument. An empty vector gives false.
     */
    public static boolean hasPARelation(Vector v1, Vector v2) {
        for (int i=0;i < v1.size();i++)
            for (int j=0;j < v2.size();j++)
                if ( isPA( (PARef)v1.elementAt(i), (PARef)v2.elementAt(j) ) )
                    return true;
        return false;
    }

    static boolean isPA(PARef p1, PARef p2) {
        if (p1.pastruct != p2.pastruct) return false;
        if (! p1.pastruct.arrlbl[p1.propidx].equals("rel")) return false;
        return p2.isverb == 0;
    }
}
