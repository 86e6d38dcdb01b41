/*
 * Shared base for ad selectors: init stores the game info, log and config, and updateState swaps
 * in the latest daily reports, so a subclass's getAd can read these fields.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.adSelector;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public abstract class AbstractAdSelector implements AdSelector {

	protected GameInfo gameInfo;
	protected DailyReports dailyReports;
	protected Log log;
	protected Config config;

	@Override
	public void updateState(DailyReports dr) {
		// Only the most recent reports object is kept, and each call overwrites the previous one.
		dailyReports = dr;
	}

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {
		gameInfo = gi;
		log = lg;
		config = conf;
	}

}
