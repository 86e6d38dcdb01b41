package edu.upenn.cis.parser;

import edu.upenn.cis.propbank.PredArgu;

/**
 * A PropBank predicate with its arguments. ubargu[i] holds one PArgument per '*'-separated piece
 * of argument i; PPropData.setPropInfo fills it.
 */
public class PPredArgu extends PredArgu {
	public PArgument [][] ubargu;

	public PPredArgu(int propnum) {
		super(propnum);
		ubargu = new PArgument[propnum][];
	}
}
