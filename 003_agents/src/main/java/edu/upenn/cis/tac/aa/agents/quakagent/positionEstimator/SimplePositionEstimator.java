/*
 * Estimates our ad position for a query and bid by simulation. Each sample draws one bid from each
 * opponent bid-prediction model, scores every opponent from a freshly sampled private-information
 * distribution, adds our player scored from our own distribution, and asks the shared publisher
 * for our rank; getPosition averages ten samples. init must run before any estimate, since it sets
 * the squashing parameter, fills the opponent models and prepares our distribution.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.Player;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;
import edu.upenn.cis.tac.aa.agents.common.Publisher;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.BidPrediction;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.SimpleScalarBidPred;

import java.util.ArrayList;

/**
 * A simple implementation of the position estimator.
 * 
 * 
 */
public class SimplePositionEstimator extends AbstractPositionEstimator {

    ArrayList<BidPrediction> opponentModels;

    // number of opponent advertisers modelled
    int numOpponents;

    Publisher publisher;

    PrivateInfoDistr myPid;

    public SimplePositionEstimator() {
        opponentModels = new ArrayList<BidPrediction>();
        // The loops index opponentModels up to this count, so the list must hold that many models;
        // init adds them.
        numOpponents = 7;
        publisher = new Publisher();

        myPid = new PrivateInfoDistr();
    }

    /**
     * Returns an estimated position given a query and offered bid. Draws
     * several position samples and gives their rounded average.
     * 
     * @param q - the given query we are making a prediction for
     * @param bid - the bid we would like to place
     * @return the averaged position
     */
    public int getPosition(Query q, double bid) {
        int numSamples = 10;
        int position = 0;
        int i = 0;
        for(i = 0; i < numSamples; i++) {
            position += getPositionSample(q, bid);
        }

        // The float cast avoids integer division: a sample sum of 33 over 10 gives 3.3, which
        // rounds to position 3, while a sum of 35 gives 3.5, which rounds up to 4.
        return Math.round((float) position / numSamples);
    }

    public int getPositionSample(Query q, double bid) {
        ArrayList<Player> players = new ArrayList<Player>();
        // The publisher is one shared instance, so the previous sample's players are removed
        // before the new ones are added.
        publisher.clearPlayers();
        for(int i = 0; i < numOpponents; i++) {
            double opponentBid = opponentModels.get(i).getSampleBid(q);
            Player player = new Player(opponentModels.get(i).getIdentity());
            // A new distribution is built for each opponent in each sample, and it is not given
            // the specialty and capacity facts that init sets on myPid.
            PrivateInfoDistr pid = new PrivateInfoDistr();
            pid.init(gameInfo, log, config);
            PrivateInfo pi = pid.generatePI(q);
            player.setQualityScore(pi.getAdvEffect(q));
            player.setBid(opponentBid);
            players.add(player);
        }
        // The same publisher instance, emptied above, receives the players of each sample.
        publisher.addPlayers(players);
        Player player = new Player(gameInfo.myName);
        PrivateInfo pi = myPid.generatePI(q);
        player.setQualityScore(pi.getAdvEffect(q));
        player.setBid(bid);
        publisher.addPlayer(player);

        return publisher.getPosition(player);
    }

    @Override
    public void init(GameInfo gi, Log l, Config p) {
        super.init(gi, l, p);
        publisher.setSquash(gameInfo.publisherInfo.getSquashingParameter());
        for(int i = 0; i < numOpponents; i++) {
            BidPrediction bidPred = new SimpleScalarBidPred();
            bidPred.init(gameInfo, log, config);
            // Models start with an empty identity, and nothing in this class assigns another, so
            // opponent players carry that name.
            bidPred.updateIdentity("");
            opponentModels.add(bidPred);
        }

        // Unlike the opponents' distributions, ours is given our manufacturer specialty, component
        // specialty and distribution capacity from the game info.
        myPid.init(gameInfo, log, config);
        myPid.knowManSpec(gameInfo.advertiserInfo.getManufacturerSpecialty());
        myPid.knowCompSpec(gameInfo.advertiserInfo.getComponentSpecialty());
        myPid.knowCapacity(gameInfo.advertiserInfo.getDistributionCapacity());

    }

    @Override
    public void updateState(DailyReports r) {
        for(int i = 0; i < numOpponents; i++) {
            opponentModels.get(i).updateState(r);
        }

    }

    @Override
    public void cleanup() {
        myPid.cleanup();

        for(int i = 0; i < numOpponents; i++) {
            opponentModels.get(i).cleanup();
        }
        // After clearing, the sampling loops have no models to index, so init must run again
        // before further estimates.
        opponentModels.clear();

    }

}
