/*
 * Contract for estimators that give a click-through rate for an ad at a slot position;
 * implementations are set up once with game info, log and config, refreshed from daily reports,
 * and released through cleanup.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;

public interface PositionCTREst {
	void init(GameInfo gameInfo, Log log, Config config);
	void updateState(DailyReports dailyReports);
	double getAdvEffect(Ad ad, Query query);
	double getCTR(PrivateInfo pi, Query query, int position, Ad ad, double bid);
	void cleanup();
}
