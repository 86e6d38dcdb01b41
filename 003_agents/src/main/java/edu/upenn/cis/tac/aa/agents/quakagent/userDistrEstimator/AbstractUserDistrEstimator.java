/*
 * Keeps the state every estimator shares: init stores the game info, log and config, and
 * updateState keeps only the newest daily reports. Subclasses read these protected fields, so both
 * calls must come before any estimate.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/* 
 * Abstract class for estimating user distribution. 
 * 
 */
public abstract class AbstractUserDistrEstimator implements UserDistrEstimator {

	protected GameInfo gameInfo;
	protected DailyReports dailyReports;
	protected Log log;
	protected Config config;

	/*
	 * Store the latest daily reports
	 */
	public void updateState(DailyReports dr) {
		dailyReports = dr;
	}

	/*
	  Initialize world data
	 */
	public void init(GameInfo gi, Log lg, Config conf) {
		gameInfo = gi;
		log = lg;
		config = conf;
	}

	/**
	 * Does nothing here; subclasses override it to clear per-game state.
	 */
	public void cleanup() {
	}

}
