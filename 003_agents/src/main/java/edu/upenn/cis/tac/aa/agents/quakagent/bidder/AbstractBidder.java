package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * init must run before any bid, because logBid and the subclasses read the log, config and
 * gameInfo set there.
 */
public abstract class AbstractBidder implements Bidder {

	protected GameInfo gameInfo;
	protected DailyReports dailyReports;
	protected Log log;
	protected Config config;

	/**
	 * For logging a bid for a given query.
	 * 
	 * @param q
	 *            The query for which the bid is being logged.
	 * @param bid
	 *            The bid value.
	 */
	protected void logBid(Query q, double bid) {
		String manQ = q.getManufacturer();
		String compQ = q.getComponent();
		// Missing manufacturer or component fields print as "null" in the message.
		String logMessage = "Query (" + manQ + "," + compQ + "):";
		logMessage += " bid = " + bid;
		// All subclasses log under the "SimpleValueBidder" tag.
		log.info("SimpleValueBidder", "getBid", logMessage);
	}

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {
		gameInfo = gi;
		log = lg;
		config = conf;
	}

	@Override
	public void updateState(DailyReports dr) {
		dailyReports = dr;
	}

	@Override
	public void cleanup() {
		// nothing to clean up
	}

}
