// Stand-in for the ad game's BidBundle: an advertiser's bid and ad per query for one day, with
// spend limits (NaN for none).
package edu.umich.eecs.tac.props;

import java.util.HashMap;
import java.util.Map;

import se.sics.isl.transport.Transportable;

public class BidBundle implements Transportable {
	private final Map<Query, Double> bids = new HashMap<Query, Double>();
	private final Map<Query, Ad> ads = new HashMap<Query, Ad>();
	private final Map<Query, Double> dailyLimits = new HashMap<Query, Double>();
	private double campaignDailySpendLimit = Double.NaN;

	public void addQuery(Query query, double bid, Ad ad) {
		bids.put(query, bid);
		ads.put(query, ad);
	}

	public void setDailyLimit(Query query, double limit) {
		dailyLimits.put(query, limit);
	}

	public void setCampaignDailySpendLimit(double limit) {
		campaignDailySpendLimit = limit;
	}

	/** NaN when the bundle has no bid for the query. */
	public double getBid(Query query) {
		Double bid = bids.get(query);
		return bid == null ? Double.NaN : bid;
	}

	public Ad getAd(Query query) {
		return ads.get(query);
	}
}
