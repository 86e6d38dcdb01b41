package edu.upenn.cis.tac.aa.agents.quakagent.paymentEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An interface for modules that estimate a payment amount 
 * given a bid and the query type.
 * 
 */
public interface PaymentEstimator {
    
    /**
     * Estimates the payment that our agent will pay if it acquires the given query
     * for the bid specified.
     * 
     * @param q The query
     * @param bid The bid to place
     * @return The amount paid for this query to our agent at the given bid. 
     */
    double getPayment(Query q, double bid);
    
    /**
     * Initialize this payment estimator with the game info, Log and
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
