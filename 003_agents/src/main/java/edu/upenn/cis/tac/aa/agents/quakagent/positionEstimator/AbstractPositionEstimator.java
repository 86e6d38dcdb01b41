package edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An abstract class for position estimators containing common fields
 *  and methods.
 *
 */
public abstract class AbstractPositionEstimator implements PositionEstimator{
    
    GameInfo gameInfo;
    
    Log log;
    
    Config config;

    /**
     * Only stores the three references. Subclasses that override init must call super.init before
     * reading gameInfo, log or config.
     */
    public void init(GameInfo gi, Log l, Config p) {
        this.gameInfo = gi;
        this.log = l;
        this.config = p;
    }

}
