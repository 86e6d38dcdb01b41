// Stand-in for the ad game's AdvertiserInfo: an advertiser's specialties and bonuses, its
// distribution capacity over a window of days, and where to send bids.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class AdvertiserInfo implements Transportable {
	private final String publisherId;
	private final String manufacturerSpecialty;
	private final String componentSpecialty;
	private final double manufacturerBonus;
	private final double componentBonus;
	private final int distributionCapacity;
	private final int distributionWindow;
	private final double distributionCapacityDiscounter;

	/**
	 * The ad game's AdvertiserInfo is built empty and filled through setters and its transport
	 * read. This stub instead fixes every field in its constructor and has no read or write
	 * methods.
	 */
	public AdvertiserInfo(String publisherId, String manufacturerSpecialty, String componentSpecialty,
			double manufacturerBonus, double componentBonus, int distributionCapacity,
			int distributionWindow, double distributionCapacityDiscounter) {
		this.publisherId = publisherId;
		this.manufacturerSpecialty = manufacturerSpecialty;
		this.componentSpecialty = componentSpecialty;
		this.manufacturerBonus = manufacturerBonus;
		this.componentBonus = componentBonus;
		this.distributionCapacity = distributionCapacity;
		this.distributionWindow = distributionWindow;
		this.distributionCapacityDiscounter = distributionCapacityDiscounter;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public String getManufacturerSpecialty() {
		return manufacturerSpecialty;
	}

	public String getComponentSpecialty() {
		return componentSpecialty;
	}

	public double getManufacturerBonus() {
		return manufacturerBonus;
	}

	public double getComponentBonus() {
		return componentBonus;
	}

	public int getDistributionCapacity() {
		return distributionCapacity;
	}

	public int getDistributionWindow() {
		return distributionWindow;
	}

	public double getDistributionCapacityDiscounter() {
		return distributionCapacityDiscounter;
	}
}
