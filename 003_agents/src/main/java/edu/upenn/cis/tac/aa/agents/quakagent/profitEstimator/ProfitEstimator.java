package edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An interface for modules that estimate the profit associated with a given query, 
 * query value and bid option.
 * 
 */
public interface ProfitEstimator {

    /**
     * Returns the profit expected from a given query, value and bid.
     * 
     * @param q The query
     * @param value The value associated with this query type
     * @param bid The bid to get the profit for
     * @return The estimated profit for the given bid
     */
    double getProfit(Query q, double value, double bid);
    
    /**
     * Initialize this profit estimator with the game info, Log and
     * properties files.
     * 
     * @param gi The game info
     * @param l The Log
     * @param p The properties
     */
    void init(GameInfo gi, Log l, Config p);

    /**
     * Update the state of the module given the previous day's reports.
     * 
     * @param r The previous day's reports
     */
    void updateState(DailyReports r);
    
    /**
     * Cleanup any statics and resources.
     */
    void cleanup();
    
}
