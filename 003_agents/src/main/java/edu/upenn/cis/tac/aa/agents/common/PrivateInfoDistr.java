/*
 * Samples a possible private profile for an advertiser: a manufacturer specialty, a component
 * specialty, a capacity and an advertiser effect per query. init stores game info and config,
 * initializes an internal QualityScoreDistr with them and draws a first profile; each generatePI
 * call then redraws every value that is not pinned. The three scalar know methods pin values
 * through fixedVal, while knowAdvEffect(query, effect) pins an effect by collapsing that query's
 * bounds to one point. init clears every scalar pin, so it must run before any know call.
 */
package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.Query;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class PrivateInfoDistr {
	GameInfo gameInfo;
	Config config;
	Log log;
	
	Random random;
	
	String manSpecialty;
	String compSpecialty;
	int capacity;
	Map<Query, Double> advertiserEffects;
	
	QualityScoreDistr qsDistr = new QualityScoreDistr();
	
	/**
	 * Pin flags: index 0 is the manufacturer, 1 the component and 2 the capacity; a set flag makes
	 * the matching generator return the stored value instead of drawing.
	 */
	boolean[] fixedVal;
	
	public void init(GameInfo gi, Log lg, Config conf){
		gameInfo = gi;
		config = conf;
		log = lg;
		qsDistr.init(gi, lg, conf);
		
		random = new Random();
		
		fixedVal = new boolean[3];
		for (int i = 0; i < fixedVal.length; i++)
			fixedVal[i] = false;
		
		// generate values for the variables
		generateVars();
		// The map returned here is the one held inside qsDistr, so later samples and cleanup
		// change it in place.
		advertiserEffects = generateAdvEffects();		
	}
	
	public void knowManSpec(String manSpec){
		manSpecialty = manSpec;
		fixedVal[0] = true;
	}
	
	public void knowCompSpec(String compSpec){
		compSpecialty = compSpec;
		fixedVal[1] = true;
	}
	
	public void knowCapacity(int cap){
		capacity = cap;
		fixedVal[2] = true;
	}
	
	public void knowAdvEffect(Query query, double effect){
		qsDistr.setLB(query, effect);
		qsDistr.setUB(query, effect);
	}
	
	/**
	 * True when both bounds are equal, as after knowAdvEffect(query, effect); a query with no
	 * stored bounds throws a NullPointerException when the missing Double is unboxed.
	 */
	public boolean knowAdvEffect(Query query){
		if (qsDistr.getLB(query) == qsDistr.getUB(query))
			return true;
		return false;
	}
	
	public double getAdvEffect(Query query){
		return generateAdvEffects(query);
	}
	
	public PrivateInfo generatePI(){
		generateVars();
		
		advertiserEffects = generateAdvEffects();
		
		return new PrivateInfo(manSpecialty, compSpecialty, capacity, advertiserEffects);
	}
	
	public PrivateInfo generatePI(Query query){
		generateVars();
		
		// Only this query's effect is redrawn; every other entry keeps its earlier value.
		advertiserEffects.put(query, generateAdvEffects(query));
		
		return new PrivateInfo(manSpecialty, compSpecialty, capacity, advertiserEffects);
	}
	
	public void generateVars(){
		manSpecialty = generateManSpec();
		compSpecialty = generateCompSpec();
		capacity = generateCapacityConstraint();
	}
	
	protected String generateManSpec(){
		if (fixedVal[0]){
			return manSpecialty;
		}
		
		ArrayList<String> manufacturers = new ArrayList(gameInfo.retailCatalog.getManufacturers());
		// An empty catalog makes nextInt throw IllegalArgumentException.
		int randInt = random.nextInt(manufacturers.size());
		return manufacturers.get(randInt);
	}
	
	protected String generateCompSpec(){
		if (fixedVal[1]){
			return compSpecialty;
		}
		
		ArrayList<String> components = new ArrayList(gameInfo.retailCatalog.getComponents());
		int randInt = random.nextInt(components.size());
		
		return components.get(randInt);
	}
	
	protected int generateCapacityConstraint(){
		if (fixedVal[2]){
			return capacity;
		}
		int[] cap = new int[4];
		
		cap[0] = CommonFunctions.getIntFromStr(config.getProperty("capH"), "PrivateInfoDistr", log);
		cap[1] = cap[2] = CommonFunctions.getIntFromStr(config.getProperty("capM"), "PrivateInfoDistr", log);
		cap[3] = CommonFunctions.getIntFromStr(config.getProperty("capL"), "PrivateInfoDistr", log);
		
		// Medium fills two of the four slots, so it is drawn half the time, and high and low a
		// quarter each.
		return cap[random.nextInt(4)];
	}
	
	protected Map<Query, Double> generateAdvEffects(){
		return qsDistr.sample();
	}
	
	protected double generateAdvEffects(Query query){
		return qsDistr.sample(query);
	}
	
	public void cleanup(){
		advertiserEffects.clear();
		qsDistr.cleanup();
	}
}
