/*
 * Key with current, parent, address and type fields; equality needs all four, but the hash only
 * sums current and parent, so (1,2,3,0) and (2,1,3,0) both hash to 330.
 */
package edu.upenn.cis.ltagbank;

class LP2Tuple {
	public int current;
	public int parent;
	public int addr;
	public byte type;

	public LP2Tuple(int current, int parent, int addr, byte type) {
		this.current = current;
		this.parent = parent;
		this.addr = addr;
		this.type = type;
	}

	public int hashCode() {
		return (current + parent) * 100 + addr * 10 + type;
	}

	public boolean equals(Object other) {
		LP2Tuple another = (LP2Tuple) other;
		if (current == another.current && parent == another.parent && addr == another.addr && type == another.type) {
			return true;
		} else {
			return false;
		}
	}
}
