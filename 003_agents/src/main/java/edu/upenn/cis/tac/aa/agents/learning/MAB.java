/*
 * Learns which expert pays best with a soft-max bandit. For each expert, qValues keeps the running
 * mean of rewards scaled to [0,1], and aveQValues blends the starting value with that mean by
 * learnRate. selectExpert draws each expert with weight e^(beta × average ÷ smallest average).
 * Starting values come from the constructor list or from a properties file keyed by expert index,
 * and cleanup can write the blended averages back. selectExpert draws anew only after a reward
 * arrives, and each reward goes to prevExpert, the expert that was current before the latest fresh
 * draw.
 */
package edu.upenn.cis.tac.aa.agents.learning;

import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

public class MAB implements LearningAlgorithm {
	Log log;
	Config config;
	
	Random random;
	
	// Q-values for all experts
	ArrayList<Double> qValues;	
	ArrayList<Double> initQValues;
	ArrayList<Double> aveQValues;
	ArrayList<Expert> experts;
	int numExperts;
	double learnRate;
	double beta;
	double minReward;
	double maxReward;
	
	int currentExpert;
	int prevExpert;
	
	boolean store;
	String fnameEntry;
	
	/**
	 * Count of rewards seen per expert, kept as doubles; init fills it with zeros.
	 */
	ArrayList<Double> numSamples = new ArrayList();
	
	/**
	 * Set by init and by each reward; while it is false, selectExpert returns the current expert
	 * without drawing.
	 */
	boolean updated;
	
	public MAB(ArrayList<Expert> exp, ArrayList<Double> initValues, double minReward, double maxReward){
		experts = new ArrayList(exp);
		qValues = new ArrayList(initValues);
		initQValues = new ArrayList(initValues);
		aveQValues = new ArrayList(initValues);
		
		numExperts = experts.size();
		learnRate = 0.2;
		beta = 2.0;
		
		this.minReward = minReward;
		this.maxReward = maxReward;
		
		random = new Random(System.currentTimeMillis());
		currentExpert = random.nextInt(numExperts);
		prevExpert = -1;
		
		fnameEntry = null;
		store = false;
	}
	
	public MAB(ArrayList<Expert> exp, String fnameEntry, boolean storeV, double minReward, double maxReward){
		experts = new ArrayList(exp);
		qValues = new ArrayList();
		initQValues = new ArrayList();
		aveQValues = new ArrayList();
		
		numExperts = experts.size();
		learnRate = 0.2;
		beta = 2.0;
		
		this.minReward = minReward;
		this.maxReward = maxReward;
		
		random = new Random(System.currentTimeMillis());
		prevExpert = -1;
		currentExpert = random.nextInt(numExperts);
		
		store = storeV;
		this.fnameEntry = fnameEntry;
	}
	
	public void init(Log lg, Config conf){
		log = lg;
		config = conf;
		
		String learnRateStr = config.getProperty("learnRate");
		// Config values replace the constructor defaults of 0.2 and 2.0.
		learnRate = CommonFunctions.getDoubleFromStr(learnRateStr, "MAB::init", log);
		
		String betaStr = config.getProperty("beta");
		beta = CommonFunctions.getDoubleFromStr(betaStr, "MAB::init", log);
		
		if (fnameEntry != null){
			readData();
		}
		
		for (int i = 0; i < numExperts; i++){
			Expert ex = experts.get(i);
			// qValues must already hold one value per expert here, either from the constructor
			// list or from readData.
			log.info("MAB", "initValues", ex.toString() + ": " + qValues.get(i) + "; ");
			numSamples.add((double)0);
		}
		log.info("NoRegretMAB", "initValues", "\n");
		updated = true;
	}
	
	public void addCurrentReward(double reward){
		// Until selectExpert has made its first draw, no expert is credited.
		if (prevExpert == -1)
			return;
		
		// map the reward to [0,1]
		reward = (reward - minReward)/(maxReward - minReward);
		
		double numS = numSamples.get(prevExpert);
		// Incremental mean: with 2 earlier samples, a mean of 0.5 and a reward of 0.8, the new
		// mean is 0.8/3 + 2/3 × 0.5 = 0.6. The first reward replaces the starting value outright.
		// Rewards outside [minReward, maxReward] are not clamped, so they scale outside [0,1].
		double updatedReward = 1/(1 + numS) * reward + numS/(1 + numS) * qValues.get(prevExpert);
		// With learnRate 0.2, a starting value of 0.4 and a mean of 0.6, this gives 0.8 × 0.4 +
		// 0.2 × 0.6 = 0.44.
		double aveReward = (1 - learnRate) * initQValues.get(prevExpert) + learnRate * updatedReward;
		
		qValues.set(prevExpert, updatedReward);
		aveQValues.set(prevExpert, aveReward);
		
		numS++;
		numSamples.set(prevExpert, numS);
		
		updated = true;
	}
	
	public void addExpert(Expert expert){
		experts.add(expert);
	}
	
	public void addExperts(ArrayList<Expert> experts){
		this.experts.addAll(experts);
	}
	
	public Expert selectExpert(){
		if (!updated){
			return experts.get(currentExpert);
		}
		
		double[] weights = new double[numExperts];
		double totalWeight = 0;
		// Starting values of 1 and 0 cap minPayoff at 1 and leave bestExpert at 0 when no average
		// is positive.
		double minPayoff = 1, bestPayoff = 0;
		int bestExpert = 0;
		
		// find and store the best arm
		// as well as the worst arm
		for (int i = 0; i < numExperts; i++){
			if (aveQValues.get(i) < minPayoff){
				minPayoff = aveQValues.get(i);
			}
			if (aveQValues.get(i) > bestPayoff){
				bestExpert = i;
				bestPayoff = aveQValues.get(i);
			}
		}
		
		// A smallest average of 0 or below cannot scale the others, so they are used unscaled.
		if (minPayoff <= 0)
			minPayoff = 1;
		
		// select the expert stochastically
		for (int i = 0; i < numExperts; i++){
			// Averages of 0.2 and 0.4 scale to 1 and 2; with beta 2 the weights are about 7.39 and
			// 54.6, so the second expert is drawn about 88% of the time.
			weights[i] = softMax(beta, aveQValues.get(i)/minPayoff);
			log.info("MAB", "selectExpert", "expert " + i + ": " + weights[i] + " " + qValues.get(i));
			totalWeight += weights[i];
		}
		log.info("MAB", "selectExpert", "");
		
		double real = random.nextDouble();
		double totalProb = 0;
		// If rounding leaves the summed probability below the draw, the best expert is chosen.
		int expert = bestExpert;
		for (int i = 0; i < numExperts; i++){
			totalProb += weights[i]/totalWeight;
			if (totalProb >= real){
				expert = i;
				break;
			}
		}
		
		// The reward that follows is credited to prevExpert, not to the expert returned here.
		prevExpert = currentExpert;
		currentExpert = expert;
		updated = false;
			
		return experts.get(currentExpert);
	}
	
	protected double softMax(double beta, double payoffEst){
		return Math.pow(Math.E, beta * payoffEst);
	}
	
	protected void readData(){
		String fname = config.getProperty(fnameEntry);
		String path = Constants.logDataDir + fname;
		Properties map = CommonFunctions.getMap(path, log);
		
		for (int i = 0; i < numExperts; i++){
			String valStr = map.getProperty(Integer.toString(i));
			
			// A missing or empty entry logs, prints and ends the process with status 1; a
			// non-numeric entry makes Double.valueOf throw NumberFormatException.
			if ((valStr == null) || (valStr.equals(""))){
				log.severe("MAB", "readData", "invalid expert value read from file"+fname);
				System.out.println("invalid expert value read from file"+fname);
				System.exit(1);
				
				qValues.add(0.1);
				initQValues.add(0.1);
				aveQValues.add(0.1);
				
				continue;
			}
			
			qValues.add(Double.valueOf(valStr));
			initQValues.add(Double.valueOf(valStr));
			aveQValues.add(Double.valueOf(valStr));
		}
	}
	
	protected void writeData(){
		String fname = config.getProperty(fnameEntry);
		String path = Constants.logDataDir + fname;
		
		Properties map = new Properties();
		for (int i = 0; i < numExperts; i++){
			// Saved under the same index keys that readData reads, so a later readData of this
			// file starts from these blended averages.
			map.setProperty(Integer.toString(i), Double.toString(aveQValues.get(i)));
		}
		
		CommonFunctions.storeData(path, map, log);
	}
	
	public void cleanup(){
		// Written before the lists are cleared below, since clearing would leave nothing to save.
		if (store)
			writeData();
		
		numSamples.clear();
		
		experts.clear();
		qValues.clear();
		initQValues.clear();
		aveQValues.clear();
	}
}
