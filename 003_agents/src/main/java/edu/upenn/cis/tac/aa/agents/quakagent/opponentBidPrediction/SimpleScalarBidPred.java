/*
 * Predicts an opponent's bid as a learned scalar alpha times a value sampled from that opponent's
 * value distribution. init reads alpha from the config, builds fresh private info and value
 * distributions, and resets the learning rate to 0.1. Each daily updateState first updates the
 * value distribution and decays the rate. Then, for each query where the opponent sat one slot
 * below us, it blends alpha toward our cost per click divided by that query's last sampled value.
 * Learning needs getSampleBid to have run for the query beforehand.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.opponentValueEst.OpponentValueDistr;

import java.util.HashMap;
import java.util.Map;

public class SimpleScalarBidPred extends AbstractBidPrediction {
    double alpha;
    OpponentValueDistr vdistr;
    
    double learningRate;
    Map<Query, Double> lastValue = new HashMap<Query, Double>();

    @Override
    public void init(GameInfo gameInfo, Log log, Config config) {
        super.init(gameInfo, log, config);
        learningRate = 0.1;
        lastValue.clear();
        String alphaStr = config.getProperty("alpha");
        alpha = CommonFunctions.getDoubleFromStr(alphaStr, "SimpleScalarBidPred", log);
        PrivateInfoDistr pid = new PrivateInfoDistr();
        pid.init(gameInfo, log, config);
        vdistr = new OpponentValueDistr(pid, "");
        vdistr.init(gameInfo, log, config);
    }

    public void updateIdentity(String identity) {
        vdistr.updateIdentity(identity);
    }

    public String getIdentity() {
        return vdistr.getIdentity();
    }

    public double getSampleBid(Query query) {
        double value = vdistr.sampleValue(query);
        // updateAlpha pairs the observed price with the query's most recent sample.
        // logOpponentValue draws its own value and leaves lastValue alone.
        lastValue.put(query, value);
        return alpha * value;
    }

    public void logOpponentValue(Query query) {
        double value = vdistr.sampleValue(query);
        logOpponentValue(query, value);
    }

    protected void logOpponentValue(Query query, double value) {
        String msg = "[" + getIdentity() + "] ";            
        msg += "Query " + query.toString() + ": value=" + value;
        log.info("SimpleScalarBidPred", "logOpponentValue", msg);
    }

    /**
     * Uses the distribution's expected value and leaves lastValue untouched, so only sampled bids
     * feed learning.
     */
    public double getMeanBid(Query query) {
        double estValue = vdistr.expectedValue(query);
        return alpha * estValue;
    }

    public void updateState(DailyReports dailyReports) {
        vdistr.updateState(dailyReports);
        
        // The rate decays before it is used, so the first day uses 0.1/1.1 ≈ 0.091 and the second
        // ≈ 0.083.
        learningRate /= 1.1;
                
        for (Query query : gameInfo.querySpace) {
            int qtPosition = (int) dailyReports.getLatestQueryReport().getPosition(query);
            int myPosition = (int) dailyReports.getLatestQueryReport().getPosition(query, getIdentity());
            // Here, unlike ConstantBidPred, a match with the opponent in position 1 is not
            // excluded.
            if (myPosition != qtPosition+1)
                continue;
            double price = dailyReports.getLatestQueryReport().getCPC(query);        
            // Each qualifying query updates alpha against its own last sampled value, 0 (no
            // update) when it has none.
            updateAlpha(price, lastValue.getOrDefault(query, 0.0));
        }
    }

    
    public void updateAlpha(double bid, double value) {
        if (value == 0.0)
            return; // handle this as a special case

        // With alpha 1.0, rate 0.1, price 0.6 and value 1.2: newAlpha is 0.5, and alpha becomes
        // 0.9*1.0 + 0.1*0.5 = 0.95.
        double newAlpha = bid / value;
        alpha = (1-learningRate) * alpha + learningRate * newAlpha;
    }
        
    @Override
    public void cleanup() {
        vdistr.cleanup();
    }
}
