package edu.upenn.cis.parser;

/**
 * A spine template. norm is its normal form (a template built here is its own); ispred is true
 * when the template is that of a predicate.
 */
public class PTemplate {
	public PTemplate norm;
	public boolean ispred;

	public PTemplate(boolean ispred) {
		this.ispred = ispred;
		norm = this;
	}
}
