package edu.upenn.cis.tac.aa.agents.quakagent.adSelector;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * Interface used for the selection of an ad, given a query.
 * 
 */
public interface AdSelector {

	/**
	 * Will return an Ad to be posted for the given query.
	 * No need to return the same object every time, since an Ad consists of a product
	 * and some special stuff.
	 * 
	 * @param query
	 * @return the ad.
	 */
	Ad getAd(Query query);

	/**
	 * Update the internal state of the class based on the daily reports.
	 * 
	 * @param dailyReports The daily reports.
	 */
	void updateState(DailyReports dailyReports);
	
	/**
	 * Initialize the AdSelector.
	 * 
	 * @param gi The game information passed by the server.
	 * @param lg The log object.
	 * @param conf The config object.
	 */
	void init(GameInfo gi, Log lg, Config conf);

}
