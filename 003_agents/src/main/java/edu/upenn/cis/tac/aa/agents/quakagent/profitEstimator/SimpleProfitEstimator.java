/*
 * Estimates a bid's profit as the CTR estimate times the query value, minus the payment estimate,
 * using a CTR estimator and a payment estimator that it owns. init, updateState and cleanup pass
 * through to both, while quality-score updates go only to the CTR estimator.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.CTREstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.SimpleCTREstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.paymentEstimator.PaymentEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.paymentEstimator.SimplePaymentEstimator;

/**
 * A simple profit estimator that estimates a CTR and a payment and
 * combines them as CTR times value minus payment.
 * 
 * 
 */
public class SimpleProfitEstimator extends AbstractProfitEstimator {

    CTREstimator ctrEst;
    
    PaymentEstimator paymentEst;

    public SimpleProfitEstimator() {
        ctrEst = new SimpleCTREstimator();
        paymentEst = new SimplePaymentEstimator();
    }

    public double getProfit(Query q, double value, double bid) {
        // For CTR 0.2, value 10 and payment 0 this gives 0.2 × 10 − 0 = 2.0; with
        // SimplePaymentEstimator the payment term is always zero.
        return ctrEst.getCTR(q, bid) * value - paymentEst.getPayment(q, bid); 
    }

    @Override
    public void init(GameInfo gi, Log l, Config p) {
        super.init(gi, l, p);
        ctrEst.init(gi, l, p);
        paymentEst.init(gi, l, p);
    }
    
    public void updateState(DailyReports r) {
        ctrEst.updateState(r);
        paymentEst.updateState(r);
    }
    
    public void updateQualityScore(Query q, double QS) {
        ctrEst.updateQualityScore(q, QS);
    }

    public void cleanup() {
        ctrEst.cleanup();
        paymentEst.cleanup();
    }

}
