// Stand-in for the ad game's ReserveInfo: the least bids for a regular and a promoted slot.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class ReserveInfo implements Transportable {
	private double regularReserve;
	private double promotedReserve;

	public void setRegularReserve(double reserve) {
		regularReserve = reserve;
	}

	public void setPromotedReserve(double reserve) {
		promotedReserve = reserve;
	}

	public double getRegularReserve() {
		return regularReserve;
	}

	public double getPromotedReserve() {
		return promotedReserve;
	}
}
