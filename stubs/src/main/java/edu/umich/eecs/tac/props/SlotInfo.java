// Stand-in for the ad game's SlotInfo: how many top slots are promoted, and their click bonus.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class SlotInfo implements Transportable {
	private final int promotedSlots;
	private final double promotedSlotBonus;

	public SlotInfo(int promotedSlots, double promotedSlotBonus) {
		this.promotedSlots = promotedSlots;
		this.promotedSlotBonus = promotedSlotBonus;
	}

	public int getPromotedSlots() {
		return promotedSlots;
	}

	public double getPromotedSlotBonus() {
		return promotedSlotBonus;
	}
}
