/*
 * Holds per-query lower and upper bounds on the advertiser effect and draws values from them. init
 * reads the bounds from config keys chosen by each query's type, and setLB and setUB overwrite
 * them. sample(query) draws uniformly between the bounds, and sample() refreshes one shared map
 * for the whole query space and returns that same map object.
 */
package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QualityScoreDistr {
	GameInfo gameInfo;
	Config config;
	Log log;
	
	Map<Query, Double> lowerBounds;
	Map<Query, Double> upperBounds;
	
	Map<Query, Double> qualityScores = null;
	
	Random random = new Random();
	
	double tolerance = 0.05;
	
	public QualityScoreDistr(){
		lowerBounds = new HashMap();
		upperBounds = new HashMap();
		qualityScores = new HashMap();
		
		tolerance = 0.05;
	}
	
	public void init(GameInfo gi, Log lg, Config conf){
		gameInfo = gi;
		config = conf;
		log = lg;
		
		for (Query query : gi.querySpace){
			String propLB = "";
			String propUB = "";
			// Any type other than focus level zero or one uses the F2 keys.
			if (query.getType() == QueryType.FOCUS_LEVEL_ZERO){
				propLB = "advertiserEffectF0_LB";
				propUB = "advertiserEffectF0_UB";
			}
			else if (query.getType() == QueryType.FOCUS_LEVEL_ONE){
				propLB = "advertiserEffectF1_LB";
				propUB = "advertiserEffectF1_UB";
			}
			else {
				propLB = "advertiserEffectF2_LB";
				propUB = "advertiserEffectF2_UB";
			}
			
			String propLBStr = conf.getProperty(propLB);
			String propUBStr = conf.getProperty(propUB);
			
			lowerBounds.put(query, CommonFunctions.getDoubleFromStr(propLBStr, "QualityScoreDistr::init", lg)); 
			upperBounds.put(query, CommonFunctions.getDoubleFromStr(propUBStr, "QualityScoreDistr::init", lg));
		}
	}
	
	public void setLB(Query query, double lb){
		lowerBounds.put(query, lb);
	}
	
	public void setUB(Query query, double ub){
		upperBounds.put(query, ub);
	}
	
	public double getLB(Query query){
		return lowerBounds.get(query);
	}
	
	public double getUB(Query query){
		return upperBounds.get(query);
	}
	
	public double sample(Query query){
		double ub = upperBounds.get(query);
		double lb = lowerBounds.get(query);
		
		// A band no wider than tolerance returns its midpoint, e.g. bounds 0.30 and 0.34 give
		// 0.32; otherwise bounds 0.2 and 0.6 with a draw of 0.5 give 0.4.
		if ((ub - lb) <= tolerance)
			return (ub + lb)/2;
		
		return random.nextDouble()*(ub - lb) + lb;
	}
	
	public Map<Query, Double> sample(){
		for (Query query : gameInfo.querySpace){
			qualityScores.put(query, sample(query));
		}
		
		return qualityScores;
	}
	
	public double mean(Query query){
		double ub = upperBounds.get(query);
		double lb = lowerBounds.get(query);
		
		return (ub + lb)/2;
	}
	
	public void updateState(DailyReports dr){
	}
	
	/**
	 * qualityScores is kept; after this call, get or sample on any query throws a
	 * NullPointerException until init runs again.
	 */
	public void cleanup(){
		lowerBounds.clear();
		upperBounds.clear();
	}
}
