/*
 * Keeps the game info, log and config that a CTR estimator receives in init, for subclasses to
 * read once init has run; it does no estimation itself.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public abstract class AbstractCTREstimator implements CTREstimator {
	
	GameInfo gameInfo;
	/**
	 * Object responsible for logging info.
	 */
	Log log;
	/**
	 * Configuration data loaded from file.
	 */
	Config config;

	@Override
	public void init(GameInfo gi, Log lg, Config conf) {
		this.gameInfo=gi;
		this.log=lg;
		this.config=conf;
	}

}
