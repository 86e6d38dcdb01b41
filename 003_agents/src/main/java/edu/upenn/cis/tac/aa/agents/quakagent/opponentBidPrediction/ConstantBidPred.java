/*
 * Predicts an opponent's bid per query as a fixed number that becomes a running average of
 * observed prices. init seeds every query from the bid value table by focus level; updateState,
 * run daily, adds our cost per click whenever the tracked opponent sat one slot below us. Sample
 * and mean bids are the same value, so nothing here is random.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConstantBidPred extends AbstractBidPrediction {
    String identity;
    Map<Query, Double> bidMap = new HashMap<Query, Double>();
    Map<Query, ArrayList<Double> > bids = new HashMap<Query, ArrayList<Double> >();

    @Override
    public void init(GameInfo gameInfo, Log log, Config config) {
        super.init(gameInfo, log, config);
        for (Query query : gameInfo.querySpace) {
            if (query.getType() == QueryType.FOCUS_LEVEL_ZERO)
                bidMap.put(query, Constants.BID_VALUES[0]);
            else if (query.getType() == QueryType.FOCUS_LEVEL_ONE)
                bidMap.put(query, Constants.BID_VALUES[1]);
            else
                bidMap.put(query, Constants.BID_VALUES[5]);

            bids.put(query, new ArrayList<Double>());
        }
    }

    public double getMeanBid(Query query) {
        return bidMap.get(query);
    }

    public double getSampleBid(Query query) {
        return bidMap.get(query);
    }

    public void logOpponentValue(Query query) {
    }

    public void updateIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void updateState(DailyReports dailyReports) {
        for (Query query : gameInfo.querySpace) {
            int qtPosition = (int) dailyReports.getLatestQueryReport().getPosition(query);
            int myPosition = (int) dailyReports.getLatestQueryReport().getPosition(query, identity);
            // Average positions are truncated, so 2.7 counts as 2; position 1 is skipped because a
            // match there would need our own position to be 0.
            if (myPosition == 1 || myPosition != qtPosition+1)
                continue;
            double price = dailyReports.getLatestQueryReport().getCPC(query);
            bids.get(query).add(price);
            double numBids = bids.get(query).size();
            // The seed drops out on the first price, since its weight is numBids-1 = 0; prices 0.5
            // then 0.7 give 0.5, then (0.5*1 + 0.7)/2 = 0.6.
            double aveBid = (bidMap.get(query) * (numBids-1) + price) / numBids;
            bidMap.put(query, aveBid);
            log.info("ConstantBidPred", "updateState", "query=" + query.toString() + ": my position=" + myPosition + ", price=" + price);
        }
    }

    @Override
    public void cleanup() {
        // Lookups after this fail on the empty map until init runs again.
        bids.clear();
		bidMap.clear();
    }
}
