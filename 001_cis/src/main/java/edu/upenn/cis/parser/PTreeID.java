package edu.upenn.cis.parser;

/**
 * Names a treelet by its first and last anchor tokens: a single spine at token t is (t,t,false),
 * a coordination runs from its first conjunct's first token to its last conjunct's last one.
 */
public class PTreeID {
	public int first;
	public int last;
	public boolean multi;

	public PTreeID(int first, int last, boolean multi) {
		this.first = first;
		this.last = last;
		this.multi = multi;
	}

	public PTreeID(PTreelet tree) {
		multi = tree.singmult;
		if (!multi) {
			first = last = tree.singleSpine.tokenID;
		} else {
			first = new PTreeID(tree.multiSpine.firstElement()).first;
			last = new PTreeID(tree.multiSpine.lastElement()).last;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof PTreeID)) return false;
		PTreeID id = (PTreeID) o;
		return first == id.first && last == id.last && multi == id.multi;
	}

	public int hashCode() {
		return (first * 1000 + last) * 2 + (multi ? 1 : 0);
	}

	public String toString() {
		return first + "_" + last + (multi ? "m" : "");
	}
}
