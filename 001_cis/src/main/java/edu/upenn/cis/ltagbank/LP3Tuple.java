/*
 * Key of a parent label, an address and a type byte, equal when all three match; the hash halves
 * the label's hash and adds addr*100+type.
 */
package edu.upenn.cis.ltagbank;

class LP3Tuple {
	public String parent;
	public int addr;
	public byte type;

	public LP3Tuple(String parent, int addr, byte type) {
		this.parent = parent;
		this.addr = addr;
		this.type = type;
	}

	public int hashCode() {
		return parent.hashCode() / 2 + addr * 100 + type;
	}

	public boolean equals(Object other) {
		LP3Tuple another = (LP3Tuple) other;
		if (parent.equals(another.parent) && addr == another.addr && type == another.type) {
			return true;
		} else {
			return false;
		}
	}
}
