package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.SalesReport;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest reports of the game, the agent's last two bids per query, and the values the modules
 * pass each other from day to day.
 */
public class DailyReports {
	/** The day being bid for. */
	public int day;
	/** The latest capacity discount estimate, written by SimpleValueEstimator.getValue. */
	public double lastId = 1.0;

	Log log;
	Config config;

	QueryReport latestQueryReport;
	SalesReport latestSalesReport;
	Map<Query, Double> lastDayBids = new HashMap<Query, Double>();
	Map<Query, Double> dayBeforeLastBids = new HashMap<Query, Double>();
	Map<Query, Double> lastDayPrConv = new HashMap<Query, Double>();

	public void init(Log lg, Config conf) {
		log = lg;
		config = conf;
	}

	public void addQueryReport(QueryReport queryReport) {
		latestQueryReport = queryReport;
	}

	public void addSalesReport(SalesReport salesReport) {
		latestSalesReport = salesReport;
	}

	/** null before the first report. */
	public QueryReport getLatestQueryReport() {
		return latestQueryReport;
	}

	public SalesReport getLatestSalesReport() {
		return latestSalesReport;
	}

	/**
	 * Records the bid, and moves the bid it replaces to the day before.
	 */
	public void updateLastDayBid(Query query, double bid) {
		dayBeforeLastBids.put(query, getLastDayBid(query));
		lastDayBids.put(query, bid);
	}

	public double getLastDayBid(Query query) {
		return get(lastDayBids, query);
	}

	public double getDayBeforeLastBid(Query query) {
		return get(dayBeforeLastBids, query);
	}

	public void updateLastDayPrConv(Query query, double prConv) {
		lastDayPrConv.put(query, prConv);
	}

	public double getLastDayPrConv(Query query) {
		return get(lastDayPrConv, query);
	}

	/** 0 for a query with no value. */
	protected double get(Map<Query, Double> map, Query query) {
		Double value = map.get(query);
		return value == null ? 0.0 : value;
	}

	public void cleanup() {
		day = 0;
		lastId = 1.0;
		latestQueryReport = null;
		latestSalesReport = null;
		lastDayBids.clear();
		dayBeforeLastBids.clear();
		lastDayPrConv.clear();
	}
}
