package edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An interface for modules that estimate position.
 *
 */
public interface PositionEstimator {

    /**
     * Returns an estimated position given a query and offered bid.
     * 
     * @param q The query to estimate for
     * @param bid The bid offered
     * @return The estimated position
     */
    int getPosition(Query q, double bid);
    
    /**
     * Returns a sampled position from the distribution of possible positions 
     * given a query and an offered bid.
     * 
     * @param q The query to estimate for
     * @param bid The bid offered
     * @return The estimated position
     */
    int getPositionSample(Query q, double bid);
    
    /**
     * Initialize this position estimator with the game info, Log and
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
