/*
 * Bids on each query as its estimated value times one multiplier, alpha, read from the config,
 * with 0.2 used when the "alpha" property cannot be parsed. It also holds a SimpleBidder, an
 * opponent value estimator and a constant opponent bid predictor, and passes each day's reports to
 * all of them through updateState. getBid queries the opponent estimator and the predictor, but
 * only the predicted bid is logged, so neither changes the returned bid. init must run before
 * getBid, because oppValueEst is only created in init.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.BidPrediction;
import edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction.ConstantBidPred;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.SimpleValueEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.ValueEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.opponentValueEst.OpponentValueEstimator;

import java.util.HashMap;

public class SimpleValueBidder extends AbstractBidder {

	protected ValueEstimator valueEst;
	protected OpponentValueEstimator oppValueEst;
	protected double alpha;
	protected BidPrediction bidPred;
	
	SimpleBidder sb;
	
	public SimpleValueBidder(){
		valueEst=new SimpleValueEstimator();
		//oppValueEst is initialized in init() function
		bidPred=new ConstantBidPred();
		bidPred.updateIdentity("Dummy");
	}
	
	@Override
	public double getBid(Query q) {
		// For example, a value of 10.0 with alpha 0.2 gives a bid of 2.0.
		double bid=valueEst.getValue(q)*alpha;
		try{
			// The result is discarded; a NullPointerException raised here, for instance when init
			// has not yet created oppValueEst, ends the whole process with exit status 1.
			oppValueEst.getValue(q);
		}
		catch(NullPointerException e){
			System.out.println("Null pointer in opponent value estimator");
			System.exit(1);
		}
		logBid(q,bid);
		double opponentBid=bidPred.getSampleBid(q);
		log.info("SimpleValueBidder", "getBid", "Dummy predicted bid="+opponentBid);
		return bid;
	}

	@Override
	public void init(GameInfo gameInfo, Log log, Config config) {
		super.init(gameInfo, log, config);
		sb=new SimpleBidder();
		sb.init(gameInfo, log, config);
		String alphaStr=config.getProperty("alpha");
		try{
			alpha=Double.valueOf(alphaStr);
		} catch (Exception e){
			log.config("SimpleValueBidder", "constructor", "Cannot parse value of alpha from config file.");
			alpha=0.2d;
		}
		valueEst.init(gameInfo, log, config);		
		// The opponent estimator is seeded with this agent's own manufacturer and component
		// specialties, its distribution capacity and an empty per-query map.
		PrivateInfo pi=new PrivateInfo(gameInfo.advertiserInfo.getManufacturerSpecialty(), gameInfo.advertiserInfo.getComponentSpecialty(),gameInfo.advertiserInfo.getDistributionCapacity(),(new HashMap<Query,Double>()));
		oppValueEst=new OpponentValueEstimator(pi);
		oppValueEst.init(gameInfo, log, config);
		oppValueEst.updateIdentity("adv1");
		//bid predictor
		bidPred.init(gameInfo, log, config);
	}
	
	@Override
	public void updateState(DailyReports dailyReports){
		super.updateState(dailyReports);
		sb.updateState(dailyReports);
		valueEst.updateState(dailyReports);
		oppValueEst.updateState(dailyReports);
		bidPred.updateState(dailyReports);
	}
	
	@Override
	public void cleanup(){
		valueEst.cleanup();
		oppValueEst.cleanup();
	}
	
}
