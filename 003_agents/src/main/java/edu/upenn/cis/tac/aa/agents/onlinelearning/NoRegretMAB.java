package edu.upenn.cis.tac.aa.agents.onlinelearning;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

/** A no regret algorithm for adversarial multi-armed bandits.
 */
public class NoRegretMAB implements OnlineLearningAlgorithm {

	//configuration settings
	Log log;
	Config config;	
		
	//experts data; parallel arrays
	ArrayList<Expert> experts; //the set of experts
	double[] probs; //the distribution over the no-regret experts
	double[] initProbs; //supplied initial probabilities
	double[] weights; //the weights for each expert
	double totalWeight; //sum of the weights of all experts
	int currentExpert; //the expert in the current round
	Random random;
	
	int numExperts; //the number of experts
	int numRounds; //upper bound on the number of rounds
	double minReward; //we assume rewards are in [ min/maxReward ]
	double maxReward;
	double beta; //algorithm parameters
	double eta;
	double gamma;
	
	/**
	 * Starts with uniform probabilities; numRounds is used only in computing beta.
	 */
	public NoRegretMAB(Collection<Expert> experts, int numRounds, double minReward, double maxReward) {
		this.experts = new ArrayList<Expert>(experts);
		numExperts = experts.size();
		this.numRounds = numRounds;
		this.minReward = minReward;
		this.maxReward = maxReward;
		
		//compute reward sub-distribution probability and learning rates
		double beta = Math.sqrt( Math.log(2*numExperts) / (numRounds * numExperts) );
		// gamma is the uniform exploration share mixed into every probability; eta scales the
		// exponential weight update.
		double gamma = 0.05; //TODO tuning parameter
		double eta = 0.1; //TODO tuning parameter
		initAlg(beta, gamma, eta);	
	}
	
	/** Allows the initialization of probabilities.
	 * The weights are set relative to the smallest initial probability.
	 */
	public NoRegretMAB(ArrayList<Expert> exp, ArrayList<Double> initProbAL, int numRounds, double minReward, double maxReward) {
		this.experts = new ArrayList<Expert>(exp);
		numExperts = exp.size();
		this.numRounds = numRounds;
		this.minReward = minReward;
		this.maxReward = maxReward;		
		
		//compute reward sub-distribution probability and learning rates
		double beta = Math.sqrt( Math.log(2*numExperts) / (numRounds * numExperts) );
		double gamma = 0.05; //TODO tuning parameter
		double eta = 0.2; //TODO tuning parameter
		initAlg(beta, gamma, eta);	
		
		// Starting at 1/n scales weights by the smaller of 1/n and the least supplied probability,
		// e.g. probabilities 0.5, 0.25, 0.25 give weights 2, 1, 1.
		double minProb = 1./(double)numExperts;
		for( int i = 0; i < numExperts; i++ ) {
			// initProbAL must hold at least numExperts entries, in the same order as exp.
			probs[i] = initProbAL.get(i);
			initProbs[i] = probs[i];
			if( initProbs[i] < minProb ) {
				minProb = initProbs[i];
			}
		}
		
		//initialize the weights based on prob
		for( int i = 0; i < numExperts; i++ ) {
			weights[i] = initProbs[i] / minProb;
		}
	}

	/**
	 * Must run before addCurrentReward, since the updates log through log.
	 */
	public void init(Log lg, Config conf) {
		this.log = lg;
		this.config = conf;
		for( int i = 0; i < numExperts; i++ ) {
			Expert ex = experts.get(i);
			log.info("NoRegretMAB", "initProbs", ex.toString() + ": " + probs[i] + "; ");
		}
		log.info("NoRegretMAB", "initProbs", "\n");
	}
	
	protected void initAlg(double beta, double gamma, double eta) {
		probs = new double[numExperts];
		initProbs = new double[numExperts];
		weights = new double[numExperts];
		random = new Random();
		this.beta = beta;
		this.gamma = gamma;
		this.eta = eta;
		
		totalWeight = 0.0;
		for( int i = 0; i < numExperts; i++ ) {
			probs[i] = 1./numExperts;
			initProbs[i] = probs[i];
			weights[i] = 1.0;
			totalWeight += weights[i];
		}	
		// A random expert is current before any selectExpert call, so a reward added first is
		// credited to it.
		currentExpert = random.nextInt(numExperts);
	}
	
	@Override
	public void addExperts(Collection<Expert> experts) {
		this.experts.clear();
		this.experts.addAll(experts);
		numExperts = this.experts.size();
		initAlg(beta, gamma, eta);
	}

	@Override
	public void addExpert(Expert expert) {
		experts.add(expert);
		numExperts = experts.size();
		initAlg(beta, gamma, eta);
	}

	@Override
	public void addCurrentReward(double reward) {
		
		// Rewards are clamped so the scaled reward lies in [0,1]; maxReward must be greater than
		// minReward for the scaling to work.
		if( reward < minReward ) {
			reward = minReward;
		}
		if( reward > maxReward ) {
			reward = maxReward;
		}
		
		//scale reward to be in unit interval
		reward = (reward - minReward) / (maxReward - minReward);
		
		updateWeights(reward);
		updateProbs();
	}

	/**
	 * Exp3-style update: only the current expert gains, by reward over its selection probability,
	 * so rarely tried experts are not under-credited. e.g. reward 0.5, prob 0.25, eta 0.1, 4
	 * experts: weight times e^0.05, about 1.051.
	 */
	protected void updateWeights(double reward) {
		double[] gains = new double[numExperts];
		
		log.info("NoRegretMAB", "updateWeights", "reward=" + reward);
		totalWeight = 0.0;
		for( int i = 0; i < numExperts; i++ ) {	
			gains[i] = 0.0;
			//TODO should we use probs[i] or initProbs[i]
			if( i == currentExpert ) {
				// After any updateProbs, probs[i] is at least gamma/n, which keeps this quotient
				// bounded.
				gains[i] = reward / probs[i];
			}
			//increase the weight of the chosen expert
			weights[i] = weights[i] * Math.pow(Math.E, eta * gains[i] / numExperts);
			log.info("NoRegretMAB", "updateProbs", "weight=" + weights[i]);
			totalWeight += weights[i];
		}			
	}
	
	protected void updateProbs() {
		for( int i = 0; i < numExperts; i++ ) {
			// Mixing in gamma/n keeps every expert at least gamma/n (0.0125 for 4 experts) while
			// the total stays 1.
			probs[i] = (1.-gamma) * weights[i] / totalWeight  +  gamma / (double)numExperts;	
			log.info("NoRegretMAB", "updateProbs", experts.get(i) + ": " + probs[i] + "; ");
		}
		log.info("NoRegretMAB", "updateProbs", "\n");
	}
	
	@Override
	public Expert selectExpert() {
		// Inverse-CDF sampling: the first expert whose cumulative probability reaches the draw is
		// chosen, else the last one when rounding leaves the sum below the draw.
		double real = random.nextDouble(); //in [0,1)
		double totalProb = 0.0;
		int expert = numExperts - 1;
		for( int i = 0; i < numExperts; i++ ) {
			totalProb += probs[i];
			if( totalProb >= real ) {
				expert = i;
				break;
			}
		}
		currentExpert = expert;
		return experts.get(currentExpert);
	}

}
