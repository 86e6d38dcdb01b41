package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * The interface for all value estimator classes
 */
public interface ValueEstimator {
    // initialize the estimator
    void init(GameInfo gameInfo, Log log, Config config);

    // calcluate the estimated value of a given query
    double getValue(Query query);

    // upadte the internal statistics
    void updateState(DailyReports dailyReports);

    // free local data structures and cleanup
    void cleanup();
}
