// Stand-in for the ad game's QueryReport: for one day and per query, the receiver's own average
// position (NaN when not shown), impressions, promoted impressions, clicks and cost, and the
// position and ad of every advertiser shown.
package edu.umich.eecs.tac.props;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import se.sics.isl.transport.Transportable;

public class QueryReport implements Transportable {
	private final Map<Query, double[]> own = new HashMap<Query, double[]>();
	private final Map<Query, Map<String, Double>> positions = new HashMap<Query, Map<String, Double>>();
	private final Map<Query, Map<String, Ad>> ads = new HashMap<Query, Map<String, Ad>>();

	public void addQuery(Query query, double position, int impressions, int promotedImpressions,
			int clicks, double cost) {
		own.put(query, new double[] { position, impressions, promotedImpressions, clicks, cost });
	}

	public void addAdvertiser(Query query, String advertiser, double position, Ad ad) {
		if (!positions.containsKey(query)) {
			positions.put(query, new LinkedHashMap<String, Double>());
			ads.put(query, new HashMap<String, Ad>());
		}
		positions.get(query).put(advertiser, position);
		ads.get(query).put(advertiser, ad);
	}

	private double own(Query query, int field) {
		double[] values = own.get(query);
		if (values == null)
			return field == 0 ? Double.NaN : 0.0;
		return values[field];
	}

	public double getPosition(Query query) {
		return own(query, 0);
	}

	public int getImpressions(Query query) {
		return (int) own(query, 1);
	}

	public int getPromotedImpressions(Query query) {
		return (int) own(query, 2);
	}

	public int getClicks(Query query) {
		return (int) own(query, 3);
	}

	public double getCost(Query query) {
		return own(query, 4);
	}

	/** Cost per click; 0 without clicks. */
	public double getCPC(Query query) {
		int clicks = getClicks(query);
		return clicks == 0 ? 0.0 : getCost(query) / clicks;
	}

	public double getPosition(Query query, String advertiser) {
		Map<String, Double> p = positions.get(query);
		Double position = p == null ? null : p.get(advertiser);
		return position == null ? Double.NaN : position;
	}

	public Ad getAd(Query query, String advertiser) {
		Map<String, Ad> a = ads.get(query);
		return a == null ? null : a.get(advertiser);
	}

	/** The advertisers shown for the query, as a new list. */
	public Collection<String> advertisers(Query query) {
		Map<String, Double> p = positions.get(query);
		return p == null ? new ArrayList<String>() : new ArrayList<String>(p.keySet());
	}
}
