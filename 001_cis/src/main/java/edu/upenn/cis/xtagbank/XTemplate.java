/*
 * Holds one template: its key, a type whose low two bits pick XTMPL_ALPHA, XTMPL_SISBETA or
 * XTMPL_BETA and whose bit 8 marks coordination, and two predicative flags. The constructor
 * registers the cluster string with XClstLib and stores the id it returns. Equality uses key and
 * type while hashing uses the key alone, so equal templates always hash alike.
 */
package edu.upenn.cis.xtagbank;

/**
 * XTAGTemplate Model
 */
public class XTemplate
{
    public static final int XTMPL_ALPHA=0;
    public static final int XTMPL_SISBETA=1;
    public static final int XTMPL_BETA=2;

    public static final int XTMPL_MARK=3;
    public static final int XTMPL_COORD=8;
    
    public static final boolean LEFT_OF_SPINE = true;
    public static final boolean RIGHT_OF_SPINE = false;
    
    private String key; //the key to index a template
    private int type; //use type to decide if a template is ALPHA / SIS-BETA / BETA
    private boolean propprd = false;
    private boolean funcprd = false;
    private int clusterid; //the id of this template's cluster
    private String clusterkey;
    
    public XTemplate(String cls, String cstr, int sbtype, boolean isP, boolean isF)
    {
    	key=cls;
    	type=sbtype;
    	propprd = isP;
    	funcprd = isF;
    	clusterkey = cstr;
    	
    	clusterid = XClstLib.regCluster(cstr, sbtype, isP, isF);
    }
    
    public boolean isPrd()
    {
    	return propprd||funcprd;
    }
    
    
    public boolean equals(Object o)
    {
    	XTemplate xt=(XTemplate)o;
    	
    	return 	key.equals(xt.key)&& type==xt.type;
    }
    
    public int hashCode()
    {
    	return key.hashCode();
    }
    
    public String toString()
    {
    	if (isPrd())
    		return "@"+key; 
    	return key;
    }
    public String getKey()
    {
    	return key;
    }
    
    public static boolean isCoord(int t)
    {
    	return (t&XTMPL_COORD)== XTMPL_COORD;
    }
    public boolean isCoord()
    {
    	return isCoord(type);
    }
    public int getNorType()
    {
    	// Drops the coordination bit, so type 10 (8 | 2) gives 2, XTMPL_BETA, while isCoord is
    	// true.
    	return type&XTMPL_MARK;
    }
    public int getClstID()
    {
    	return clusterid;
    }
}
