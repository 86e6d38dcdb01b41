/*
 * Returns zero as the payment for every query and bid; init, updateState and cleanup do nothing
 * and it keeps no state, so calls may come in any order.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.paymentEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public class SimplePaymentEstimator implements PaymentEstimator {

    public void cleanup() {

    }

    public double getPayment(Query q, double bid) {
        return 0;
    }

    public void init(GameInfo gi, Log l, Config p) {

    }

    public void updateState(DailyReports r) {

    }

}
