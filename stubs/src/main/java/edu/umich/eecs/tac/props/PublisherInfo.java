// Stand-in for the ad game's PublisherInfo: the squashing parameter of the ranking.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class PublisherInfo implements Transportable {
	private final double squashingParameter;

	public PublisherInfo(double squashingParameter) {
		this.squashingParameter = squashingParameter;
	}

	public double getSquashingParameter() {
		return squashingParameter;
	}
}
