/*
 * Base for bid predictors that keeps the game info, log and config given to init for subclasses,
 * with a cleanup that does nothing by default.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public abstract class AbstractBidPrediction implements BidPrediction {
    GameInfo gameInfo;
    Log log;
    Config config;

    public void init(GameInfo gameInfo, Log log, Config config) {
        this.gameInfo = gameInfo;
        this.log = log;
        this.config = config;
    }

    public void cleanup() {}
}
