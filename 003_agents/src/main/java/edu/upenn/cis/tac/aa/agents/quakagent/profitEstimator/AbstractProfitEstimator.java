package edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An abstract class for profit estimators that implements common fields and 
 * methods for these profit estimators.
 * 
 */
public abstract class AbstractProfitEstimator implements ProfitEstimator {

    GameInfo gameInfo;
    
    Log log;
    
    Config config;

    /**
     * Only stores the three references. Subclasses that override init must call super.init before
     * using these fields.
     */
    public void init(GameInfo gi, Log l, Config p) {
        this.gameInfo = gi;
        this.log = l;
        this.config = p;
    }
    
}
