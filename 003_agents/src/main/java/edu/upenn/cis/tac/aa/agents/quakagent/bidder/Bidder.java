package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * Interface used to represent a simple class for deciding bids for queries.
 * 
 */
public interface Bidder {

	/**
	 * Get the bid for the given query.
	 * 
	 * @param query
	 *            The query for which the bid will be returned.
	 * @return The bid.
	 */
	double getBid(Query query);

	/**
	 * For updating state based on the daily reports.
	 * 
	 * @param dailyReports
	 *            The daily reports.
	 */
	void updateState(DailyReports dailyReports);

	/**
	 * Initialize the bidder.
	 * 
	 * @param gi
	 *            The game information passed by the server.
	 * @param lg
	 *            The log object.
	 * @param conf
	 *            The config object.
	 */
	void init(GameInfo gi, Log lg, Config conf);

	/**
	 * Cleanup function; called at the end of the game.
	 */
	void cleanup();

}
