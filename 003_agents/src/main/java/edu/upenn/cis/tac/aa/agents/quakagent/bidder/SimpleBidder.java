package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Constants;

/**
 * A simple rule-based class for setting the bids to the different queries. It
 * uses one bid value for queries matching both the manufacturer and component
 * of interest to the agent, another for queries matching neither, and a third
 * for the remaining queries.
 * 
 */
public class SimpleBidder extends AbstractBidder {

	@Override
	public double getBid(Query q) {

		// BID_VALUES must hold at least six entries for the index 5 below.
		double bid = 0;

		// get the component of interest
		String component = q.getComponent();
		String myComponent = gameInfo.advertiserInfo.getComponentSpecialty();

		// get the manufacturer of interest
		String manufacturer = q.getManufacturer();
		String myManufacturer = gameInfo.advertiserInfo.getManufacturerSpecialty();

		// decide which queries we want to get and which not, depending on the
		// components
		// and manufacturers of interest to the agent
		if (myComponent.equals(component) && myManufacturer.equals(manufacturer)) {
			bid = Constants.BID_VALUES[5];
		} else if (!myComponent.equals(component) && !myManufacturer.equals(manufacturer)) {
			bid = Constants.BID_VALUES[0];
		} else {
			bid = Constants.BID_VALUES[1];
		}

		// TODO: Add here the checks regarding the number of impressions and the
		// budget,
		// to see if the agent is over-spending.

		// TODO: Revise the part of the code that changes the bids of the agent
		// depending
		// on the daily state of the game (i.e. on the day of the game).

		return bid;
	}
}
