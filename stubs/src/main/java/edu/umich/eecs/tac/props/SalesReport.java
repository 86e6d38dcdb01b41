// Stand-in for the ad game's SalesReport: an advertiser's conversions and revenue per query for
// one day.
package edu.umich.eecs.tac.props;

import java.util.HashMap;
import java.util.Map;

import se.sics.isl.transport.Transportable;

public class SalesReport implements Transportable {
	private final Map<Query, Integer> conversions = new HashMap<Query, Integer>();
	private final Map<Query, Double> revenue = new HashMap<Query, Double>();

	public void addQuery(Query query, int conversions, double revenue) {
		this.conversions.put(query, conversions);
		this.revenue.put(query, revenue);
	}

	public int getConversions(Query query) {
		Integer n = conversions.get(query);
		return n == null ? 0 : n;
	}

	public double getRevenue(Query query) {
		Double r = revenue.get(query);
		return r == null ? 0.0 : r;
	}
}
