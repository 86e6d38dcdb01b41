/*
 * Extends the value bidder with a multi-armed bandit that chooses the bid multiplier for
 * focus-level-one and focus-level-two queries, while focus-level-zero queries keep the alpha
 * stored in alphas. The four experts are every pairing of the alpha0 and alpha1 config values, one
 * entry per focus level. Each day, the day's total revenue minus cost over the query space goes
 * back to the bandit as one shared reward. Before the multiplier is applied, it is pulled toward
 * alphaLowValue by 1 minus dailyReports.lastId.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.bidder;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.QueryType;
import edu.umich.eecs.tac.props.SalesReport;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.learning.DoubleExpert;
import edu.upenn.cis.tac.aa.agents.learning.DoubleVectorExpert;
import edu.upenn.cis.tac.aa.agents.learning.Expert;
import edu.upenn.cis.tac.aa.agents.learning.LearningAlgorithm;
import edu.upenn.cis.tac.aa.agents.learning.MAB;

import java.util.ArrayList;

public class SingleRewardLearningValueBidder extends AdvancedValueBidder{
	
	//experts for the learning algorithm
	double alpha0;
	double alpha1;
	LearningAlgorithm alg;
	
	@Override
	public double getBid(Query q) {
		double value = valueEst.getValue(q);
		//use the expert to find the alpha
		double alpha=alphas.get(q);
		// Every query that is not focus level zero makes its own selectExpert call.
		if (q.getType()!=QueryType.FOCUS_LEVEL_ZERO){
			alpha=getAlpha(q);
		}
		logAlpha(q,alpha);
		//smooth the alpha
		double lastIdDist=1.0-dailyReports.lastId;
		//now push this alpha to good value if needed
		alpha+=(alphaLowValue-alpha)*lastIdDist;
		double bid = value * alpha;
		logBid(q,bid);
		return bid;
	}
	
	protected double getAlpha (Query q){
		DoubleVectorExpert expert = (DoubleVectorExpert) alg.selectExpert();
		int index = 0;
		//level two queries use the second entry of the expert
		if (q.getType()==QueryType.FOCUS_LEVEL_TWO){
			index=1;
		}
		return expert.getAction(index);
	}

	@Override
	public void updateState(DailyReports dr){
		super.updateState(dr);
		//first calculation the reward
		double revenue = 0;
		double cost = 0;
		for (Query query : gameInfo.querySpace) {
			SalesReport sr = dailyReports.getLatestSalesReport();
			QueryReport qr = dailyReports.getLatestQueryReport();
			// Nothing is counted at the start of the game or while either report is missing, so
			// the bandit then receives a reward of 0.
			if (sr != null && qr != null && !gameInfo.startOfGame) {
				revenue += sr.getRevenue(query);
				cost += qr.getCost(query);
			}
		}
		//now update the learning
		updateLearning(revenue - cost);
	}
	
	@Override
	public void init(GameInfo gameInfo, Log log, Config config){
		super.init(gameInfo, log, config);
		alpha0 =readAlphaValue("alpha0");
		alpha1 = readAlphaValue("alpha2");
		initLearning ();
	}
	
	protected void initLearning (){
		ArrayList<Expert> experts = new ArrayList<Expert>();
		ArrayList<Double> dExpert = new ArrayList<Double>();
		dExpert.add(0.0);
		dExpert.add(0.0);
		// The same list is overwritten for each expert, giving the (level one, level two) pairs
		// (alpha0, alpha0), (alpha0, alpha1), (alpha1, alpha0) and (alpha1, alpha1).
		addExpert(experts, dExpert, alpha0, alpha0);
		addExpert(experts, dExpert, alpha0, alpha1);
		addExpert(experts, dExpert, alpha1, alpha0);
		addExpert(experts, dExpert, alpha1, alpha1);
			
		double minReward = 0;
		double maxReward = 5000;
		// The bandit is given a reward range of 0 to 5000, while updateLearning passes daily
		// profit on unchanged, including negative values.
		alg = new MAB (experts, "values" , true , minReward , maxReward);
		alg.init(log, config);
	}
	
	protected void addExpert( ArrayList<Expert>experts, ArrayList<Double> dExpert, double alphaF1, double alphaF2){
		dExpert.set(0, alphaF1);
		dExpert.set(1, alphaF2);
		experts.add(new DoubleVectorExpert(dExpert));
	}
	
	protected void addExpert ( ArrayList<Expert>experts, double alpha){
		experts.add(new DoubleExpert(alpha));
	}
	
	protected void updateLearning(double reward){
		alg.addCurrentReward(reward);
	}
	
	protected void logAlpha(Query q, double alpha) {
		String manQ = q.getManufacturer();
		String compQ = q.getComponent();
		String logMessage="Query ("+manQ+","+compQ+"):";
		logMessage+=" alpha = " + alpha;
		
		log.info(SingleRewardLearningValueBidder.class.getSimpleName(), 
				"getAlpha", logMessage);
	}
	
	@Override
	public void cleanup(){
		super.cleanup();
		alg.cleanup();
	}
	
}
