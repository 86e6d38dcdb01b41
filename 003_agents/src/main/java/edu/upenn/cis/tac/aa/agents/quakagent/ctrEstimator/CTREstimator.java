/*
 * Contract for click-through estimators: set up through init, asked for a CTR per query and bid,
 * fed daily reports and per-query quality scores, and released with cleanup.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public interface CTREstimator {
	public void init(GameInfo gameInfo,Log log,Config config);
	
	public double getCTR(Query query,double bid);
	
	public void updateState(DailyReports dailyReports);
	
	public void updateQualityScore(Query query, double qs);

	public void cleanup();
}
