package edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.UserType;

/*
 * Estimates user distribution. 
 * 
 */

public interface UserDistrEstimator {
	/*
	 * Initialize world data
	 */
	public void init(GameInfo gi, Log lg, Config conf);

	/*
	 * Query's population is split into several segments (e.g., f1-manufacturerX, InxMan0, etc.)
	 * Proportion query provides the fraction of users within a query's population that corresponds to the given segment UserType ut
	 */
	public double proportionQuery(UserType ut, Query q);

	/* 
	 * return total number of active users (including all of IS) for q
	 */
	public int totalActiveUsers(Query q);
	
	/**
	 * Called with each day's reports; estimates depend on the day passed most recently.
	 */
	public void updateState(DailyReports dr);
	
	/**
	 * Called at game end to write or clear per-game state.
	 */
	public void cleanup();
}
