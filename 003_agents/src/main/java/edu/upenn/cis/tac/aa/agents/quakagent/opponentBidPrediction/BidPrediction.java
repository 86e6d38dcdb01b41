/*
 * Contract for per-opponent bid predictors: init once, then updateState daily, giving sampled or
 * mean bids per query; updateIdentity ties the predictor to the advertiser whose positions it
 * reads.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public interface BidPrediction {
    double getSampleBid(Query query);
    double getMeanBid(Query query);
    void logOpponentValue(Query query);
    String getIdentity();
    void updateIdentity(String identity);
    void init(GameInfo gameInfo, Log log, Config config);
    void updateState(DailyReports dailyReports);
    void cleanup();
}
