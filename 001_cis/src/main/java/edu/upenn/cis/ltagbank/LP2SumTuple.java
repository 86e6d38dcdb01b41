/*
 * Key of a parent id, an address and a type byte, equal when all three match, hashed as
 * parent*100+addr*10+type; for example (3,2,1) gives 321.
 */
package edu.upenn.cis.ltagbank;

class LP2SumTuple {
	public int parent;
	public int addr;
	public byte type;

	public LP2SumTuple(int parent, int addr, byte type) {
		this.parent = parent;
		this.addr = addr;
		this.type = type;
	}

	public int hashCode() {
		return parent * 100 + addr * 10 + type;
	}

	public boolean equals(Object other) {
		LP2SumTuple another = (LP2SumTuple) other;
		if (parent == another.parent && addr == another.addr && type == another.type) {
			return true;
		} else {
			return false;
		}
	}
}
