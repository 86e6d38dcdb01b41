/*
 * Template that carries a template id; its constructor always sets `treetype` to 1.
 */
package edu.upenn.cis.ltagbank;

class LPropTemplate extends LTemplate {
	public int tplid;

	public LPropTemplate(byte treetype) {
		this.treetype = 1;
	}
}
