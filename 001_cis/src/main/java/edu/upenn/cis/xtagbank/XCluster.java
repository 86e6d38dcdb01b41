package edu.upenn.cis.xtagbank;

public class XCluster {
	// e.g. Vt_BE, or @Vt_BE if it belongs to a tree family
	private String key;
	// link type bits, or 0 for normal cluster
	private int type;

	private boolean propprd;		// proper predicate
	private boolean funcprd;		// functional predicate

	public XCluster(String k, int t, boolean p, boolean f) {
		key = k;
		type = t;

		propprd = p;
		funcprd = f;
	}

	public boolean isPrd() {
		return propprd || funcprd;
	}

	/**
	 * Equality ignores the predicate flags; hashCode uses the key alone, which stays consistent
	 * with this.
	 */
	public boolean equals(Object o) {
		XCluster r = (XCluster) o;
		return key.equals(r.key) && type == r.type;
	}

	public int hashCode() {
		return key.hashCode();
	}

	public String toString() {
		if (isPrd()) {
			return "@" + key;
		} else {
			return key;
		}
	}

	public String getKey() {
		return key;
	}

	// coordination is marked by bit 8 of the type
	public static boolean isCoord(int t) {
		// e.g. type 9 is coordinated, type 3 is not.
		return (t & XTemplate.XTMPL_COORD) == XTemplate.XTMPL_COORD;
	}

	public boolean isCoord() {
		return isCoord(type);
	}

    public int getNorType() {
        // Keeps the two low bits, e.g. type 9 gives 1, so the result is 0 to 3.
        return type & XTemplate.XTMPL_MARK;
    }
}
