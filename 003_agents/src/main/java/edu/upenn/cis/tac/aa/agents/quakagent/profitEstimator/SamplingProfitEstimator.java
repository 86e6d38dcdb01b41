package edu.upenn.cis.tac.aa.agents.quakagent.profitEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.Player;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;
import edu.upenn.cis.tac.aa.agents.common.Publisher;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.ModelPositionCTREst;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.PositionCTREst;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.BidPrediction;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.SimpleScalarBidPred;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A profit estimator that uses prediction of opponent bids to estimate
 * the most probable profit effect of a given bid.
 * 
 * This version creates several samples from each individual opponent's bid estimate
 * distribution.  After sampling the opponent bids it puts them through our publisher
 * model to estimate our agent's position and payment, given a certain agent bid.
 * 
 */
public class SamplingProfitEstimator extends AbstractProfitEstimator {

    PositionCTREst pctrEst;
    
    ArrayList<BidPrediction> opponentModels;
    
    // number of opponent advertisers modelled
    int numOpponents;
    
    Publisher publisher;
    
    public SamplingProfitEstimator() {
        pctrEst = new ModelPositionCTREst();
        opponentModels = new ArrayList<BidPrediction>();
        // Every loop over opponentModels runs to numOpponents, so init must add at least this many
        // models.
        numOpponents = 7;
        publisher = new Publisher();
    }
    
    /**
     * Returns the profit expected from a given query, value and bid.
     * 
     * @param q The query
     * @param value The value associated with this query type
     * @param bid The bid to get the profit for
     * @return The estimated profit for the given bid
     */
    public double getProfit(Query q, double value, double bid) {
        return getProfitEst(q, value, bid);
    }
    
    /**
     * Update the state of the module given the previous day's reports,
     * assigning newly seen advertiser identities to unnamed opponent models.
     * 
     * @param r The previous day's reports
     */
    public void updateState(DailyReports r) {
        // A set, so an advertiser seen in several queries is counted once.
        Set<String> ids = new HashSet<String>();
        
        for (Query query : gameInfo.querySpace) {
            Collection<String> adv = r.getLatestQueryReport().advertisers(query);
            
            // Our own name and "adv1" are dropped, so neither is ever bound to an opponent model.
            adv.remove(gameInfo.myName);
            adv.remove("adv1");
            ids.addAll(adv);

        }
        
        // HashSet order is unspecified, so which unnamed model receives which new name is not
        // fixed.
        ArrayList<String> idArray = new ArrayList<String>(ids);

        for(int i = 0; i < numOpponents; i++) {
            // The update comes before any naming, so a model named today gets that day's update
            // under the empty identity.
            opponentModels.get(i).updateState(r);

            // Each still-unnamed model takes the next remaining name. Once the names run out, the
            // remaining models stay unnamed until a later day.
            if(idArray.size() > 0 && opponentModels.get(i).getIdentity().equals("")) {
                opponentModels.get(i).updateIdentity(idArray.remove(0));
            }
        }
        
        logOpponents("updateState");
    }

    /**
     * Initialize this profit estimator with the game info, Log and
     * properties files.
     * 
     * @param gi The game info
     * @param l The Log
     * @param p The properties
     */
    public void init(GameInfo gi, Log l, Config p) {
        super.init(gi, l, p);
        // Must follow super.init, which sets gameInfo.
        publisher.setSquash(gameInfo.publisherInfo.getSquashingParameter());
        for(int i = 0; i < numOpponents; i++) {
            BidPrediction bidPred = new SimpleScalarBidPred();
            bidPred.init(gameInfo, log, config);
            bidPred.updateIdentity("");
            opponentModels.add(bidPred);
        }

        pctrEst.init(gameInfo, log, config);
    }
    
    /**
     * Cleanup any statics and resources.
     */
    public void cleanup() {
        // Clearing lets a later init rebuild numOpponents models instead of appending to the old
        // ones.
        for(int i = 0; i < numOpponents; i++) {
            opponentModels.get(i).cleanup();
        }
        opponentModels.clear();
    }

    /**
     * Logs identities in list order, including empty ones, then each model's value for every
     * query.
     */
    protected void logOpponents(String method) {
        String opponentLog = "Opponents : [ ";
        for(BidPrediction bp : opponentModels) {
            opponentLog += bp.getIdentity() + " ";
        }
        opponentLog += "]";
        log.info("SamplingProfitEstimator", method, opponentLog);

        for(BidPrediction bp : opponentModels) {
            for (Query query : gameInfo.querySpace) {
                bp.logOpponentValue(query);
            }
        }

    }
    
    /**
     * Returns the profit expected from a given query, value and bid.
     * 
     * @param q The query
     * @param value The value of this query 
     * @param bid The bid to test
     * @return The estimated profit for the given bid
     */
    protected double getProfitEst(Query q, double value, double bid) {
        
        // A bid below the regular reserve is taken to win no slot, so it returns zero without
        // sampling.
        if (bid < gameInfo.reserveInfo.getRegularReserve())
            return 0.0d;
        
        // Ten independent samples are averaged. For example, samples summing to 4.2 give an
        // estimate of 0.42.
        int numSamples = 10;
        double profit = 0.0d;
        
        for (int i = 0; i < numSamples; i++) {
            profit += profitSample(q, value, bid);
        }
        
        return profit / numSamples;
    }
    
    /**
     * Gets an estimated profit effect from drawing a sample for bids of our ``opponents'',
     * using them to estimate position, and then finding the value estimation for our 
     * agent at that position.  
     * 
     * @param q The query type
     * @param value The query value for this agent
     * @param bid Our agent's bid
     * @return An estimated profit incurred by this agent if it were to acquire whatever 
     * position this agent's bid would give.
     */
    protected double profitSample(Query q, double value, double bid) {
        // Each call draws a new set of opponent bids, so results vary from call to call.
        Player me = setupPublisher(q, bid);
        
        int position = publisher.getPosition(me);
        double payment = publisher.getPayment(me, position);
        double ctr = aveCTR(q, position, bid);
        
        // Profit per impression is the click probability times the margin per click. For example,
        // CTR 0.1, value 2.0 and payment 0.5 give 0.15.
        return ctr * (value - payment); 
    }
    
    /**
     * Takes in a query and our bid, samples one bid per opponent from the
     * opponent prediction models and adds those opponents and our agent
     * to the publisher.
     * 
     * @param q The query type
     * @param bid Our agent's bid
     * @return The player representing our agent.
     */
    protected Player setupPublisher(Query q, double bid) {
        
        publisher.clearPlayers();
        // Generate random, plausible opponent advertisers
        for(int i = 0; i < numOpponents; i++) {
            double opponentBid = opponentModels.get(i).getSampleBid(q);
            String identity = opponentModels.get(i).getIdentity();
            PrivateInfoDistr pid = generatePIDistr();
            Player player = setupPlayer(q, identity, pid, opponentBid);
            publisher.addPlayer(player);
        }

        // Add bid for this advertiser
        Player player = setupPlayer(q, gameInfo.myName, gameInfo.myPid, bid);
        publisher.addPlayer(player);

        // Returned so the caller can ask the publisher for the position and payment of this exact
        // player.
        return player;
    }
    
    /**
     * Creates a player with the given identity and bid.
     * 
     * @param q The query
     * @param identity Advertiser identity
     * @param pid Advertiser's private information distribution
     * @param bid The bid to use
     * @return Player prepared to send to publisher
     */
    protected Player setupPlayer(Query q, String identity, PrivateInfoDistr pid, double bid) {
        Player player = new Player(identity);
        // Quality score is fixed at 1.0
        player.setQualityScore(1.0d);
        player.setBid(bid);
        return player;
    }
    
    /**
     * Creates a new, initialized PrivateInfoDistr.
     * 
     * @return the new PrivateInfoDistr.
     */
    protected PrivateInfoDistr generatePIDistr() {
        PrivateInfoDistr pid = new PrivateInfoDistr();
        pid.init(gameInfo, log, config);
        return pid;
    }
    
    /**
     * Averages the CTR estimate for the given position over samples
     * of our agent's private information.
     * 
     * @param q The query type
     * @param position The estimated position
     * @param bid The agent's bid
     * @return The average CTR for this query and position, given the bid
     */
    protected double aveCTR(Query q, int position, double bid) {
        
        int numSamples = 10;
        double ctr = 0.0d;
        
        for (int i = 0; i < numSamples; i++) {
            // Each sample redraws our private information, so the CTR is averaged over that
            // distribution for the ad the selector picks for q.
            PrivateInfo pi = gameInfo.myPid.generatePI(q);
            ctr += pctrEst.getCTR(pi, q, position, gameInfo.adSelector.getAd(q), bid);
        }
        
        return ctr / numSamples;
    }

}
