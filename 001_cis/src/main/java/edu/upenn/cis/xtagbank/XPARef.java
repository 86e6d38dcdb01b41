package edu.upenn.cis.xtagbank;

import edu.upenn.cis.propbank.PredArgu;

import java.util.Vector;

/**
 * A Propbank Reference to an XElemPTB
 */
public class XPARef {
    public PredArgu pastruct;
    public int propidx; //id in array
    public int corefidx;
    public int fragidx;
    public boolean isverb;

    /**
     * Format is [lemma:propidx_corefidx_fragidx], with ":label" added before the closing bracket
     * when the label is not empty.
     */
    @Override
    public String toString() {
        String res = "["+pastruct.lemma+":"+propidx+"_"+corefidx+"_"+fragidx;
        if (!pastruct.arrlbl[propidx].equals("")) res = res+":"+pastruct.arrlbl[propidx];
        res +="]";
        return res;
    }

    public XPARef() {}

    /**
     * Shallow copy: both refs share the same PredArgu.
     */
    public XPARef(XPARef p) {
        pastruct = p.pastruct;
        propidx = p.propidx;
        corefidx = p.corefidx;
        fragidx = p.fragidx;
	  isverb = p.isverb;
    }

    /**
     * True if any pair across the two vectors is a PA relation. An empty vector gives false.
     */
    public static boolean hasPARelation(Vector v1, Vector v2) {
        for (int i=0;i < v1.size();i++)
            for (int j=0;j < v2.size();j++)
                if ( isPA( (XPARef)v1.elementAt(i), (XPARef)v2.elementAt(j) ) )
                    return true;
        return false;
    }

    /**
     * Requires the same PredArgu instance (identity, not equality), the first ref on the "rel"
     * slot, and the second not a verb.
     */
    public static boolean isPA(XPARef p1, XPARef p2) {
        if (p1.pastruct != p2.pastruct) return false;
        if (! p1.pastruct.arrlbl[p1.propidx].equals("rel")) return false;
	  if (p2.isverb) {return false;} // do not include verbs
	  else {return true;}
    }
}
