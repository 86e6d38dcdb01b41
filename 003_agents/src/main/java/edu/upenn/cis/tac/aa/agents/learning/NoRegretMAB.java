/*
 * Chooses among experts with an exponential-weights bandit that keeps exploring. selectExpert
 * draws from probs and records the pick in currentExpert. addCurrentReward clamps and scales the
 * reward, then boosts only that expert's weight using the reward divided by its probability. It
 * then rebuilds probs as a (1 − gamma) share of the normalized weights plus gamma/numExperts each.
 * init only stores settings and logs, but it must precede the first reward because updateWeights
 * writes to log.
 */
package edu.upenn.cis.tac.aa.agents.learning;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.util.ArrayList;
import java.util.Random;

public class NoRegretMAB implements LearningAlgorithm {
	Log log;
	Config config;
	
	ArrayList<Expert> experts;
	double[] probs;
	double[] initProbs;
	double[] weights;
	double totalWeight;
	int currentExpert;
	Random random;
	
	int numExperts;
	int numRounds;
	double minReward;
	double maxReward;
	double beta;
	double eta;
	double gamma;
	
	public NoRegretMAB(ArrayList<Expert> experts, int numRounds, double minReward, double maxReward){
		this.experts = new ArrayList(experts);
		numExperts = experts.size();
		
		this.numRounds = numRounds;
		this.minReward = minReward;
		this.maxReward = maxReward;
		
		double beta = Math.sqrt(Math.log(2*numExperts)/(numRounds*numExperts));
		double gamma = 0.05;
		double eta = 0.1;
		
		initAlg(beta, gamma, eta);
	}
	
	public NoRegretMAB(ArrayList<Expert> exp, ArrayList<Double> initProbAL, int numRounds, double minReward, double maxReward){
		experts = new ArrayList(exp);
		numExperts = exp.size();
		
		this.numRounds = numRounds;
		this.minReward = minReward;
		this.maxReward = maxReward;
		
		double beta = Math.sqrt(Math.log(2*numExperts)/(numRounds*numExperts));
		double gamma = 0.05;
		double eta = 0.2;
		
		initAlg(beta, gamma, eta);
		
		// rescale the probabilities
		// convert the initial probabilities into weights
		double minProb = 1/(double)numExperts;
		
		// With probabilities 0.2 and 0.8 for two experts, minProb becomes 0.2 and the weights
		// become 1 and 4; minProb starts at the uniform 1/numExperts and can only drop below it.
		for (int i = 0; i < numExperts; i++){
			probs[i] = initProbAL.get(i);
			initProbs[i] = probs[i];
			if (initProbs[i] < minProb){
				minProb = initProbs[i];
			}
		}
		
		for (int i = 0; i < numExperts; i++){
			weights[i] = initProbs[i]/minProb;
		}		
	}
	
	public void init(Log lg, Config conf){
		log = lg;
		config = conf;
		
		for (int i = 0; i < numExperts; i++){
			Expert ex = experts.get(i);
			log.info("NoRegretMAB", "initProbs", ex.toString() + ": " + probs[i] + "; ");
		}
		
		log.info("NoRegretMAB", "initProbs", "\n");
	}
	
	protected void initAlg(double beta, double gamma, double eta){
		probs = new double[numExperts];
		initProbs = new double[numExperts];
		weights = new double[numExperts];
		
		random = new Random();
		
		this.beta = beta;
		this.gamma = gamma;
		this.eta = eta;
		
		totalWeight = 0;
		
		// Every call restarts at uniform probabilities and unit weights, so adding experts
		// discards all learned weights and any given starting probabilities.
		for (int i = 0; i < numExperts; i++){
			probs[i] = 1/(double)numExperts;
			initProbs[i] = probs[i];
			weights[i] = 1;
			
			totalWeight += weights[i];
		}
		currentExpert = random.nextInt(numExperts);
	}
	
	public void addExperts(ArrayList<Expert> experts){
		this.experts.clear();
		this.experts.addAll(experts);
		
		numExperts = this.experts.size();
		initAlg(beta, gamma, eta);
	}
	
	public void addExpert(Expert expert){
		experts.add(expert);
		numExperts = experts.size();
		initAlg(beta, gamma, eta);
	}
	
	public void addCurrentReward(double reward){
		// Clamping keeps the scaled reward within [0,1].
		if (reward < minReward)
			reward = minReward;
		if (reward > maxReward)
			reward = maxReward;
		
		// convert the reward to [0, 1]
		reward = (reward - minReward)/(maxReward - minReward);
		
		updateWeights(reward);
		updateProbs();
	}
	
	protected void updateWeights(double reward){		
		double[] gains = new double[numExperts];
		
		log.info("NoRegretMAB", "updateWeights", "reward=" + reward);
		
		totalWeight = 0;
		for (int i = 0; i < numExperts; i++){
			// compute the gain of the chosen expert
			gains[i] = 0;
			if (i == currentExpert){
				// Dividing by the pick probability scales the reward up for rarely picked experts;
				// after any update each probability is at least gamma/numExperts, which bounds the
				// gain by numExperts/gamma.
				gains[i] = reward/probs[i];
			}

			// With 2 experts, eta 0.1, a pick probability of 0.5 and a reward of 0.6, the gain is
			// 1.2 and the weight grows by e^0.06 ≈ 1.062; weights of unpicked experts stay the
			// same.
			weights[i] = weights[i]*Math.pow(Math.E, eta*gains[i]/numExperts);
			
			log.info("NoRegretMAB", "updateProbs", "weight=" + weights[i]);
			
			totalWeight += weights[i];
		}
	}
	
	protected void updateProbs(){
		// Continuing that example with gamma 0.05, weights of 1.062 and 1 give 0.95 × 1.062/2.062
		// + 0.025 ≈ 0.514 and 0.486; this relies on the totalWeight that updateWeights has just
		// rebuilt.
		for (int i = 0; i < numExperts; i++){
			// modify the action probability
			probs[i] = (1 - gamma)*weights[i]/totalWeight + gamma/numExperts;
			
			log.info("NoRegretMAB", "updateProbs", experts.get(i) + ": " + probs[i] + "; ");
		}
		log.info("NoRegretMAB", "updateProbs", "\n");
	}
	
	/**
	 * Draws by cumulative probability; the last expert takes a draw that rounding leaves above the
	 * sum. currentExpert records the pick so the next reward updates that expert.
	 */
	public Expert selectExpert(){
		double real = random.nextDouble();
		double totalProb = 0;
		int expert = numExperts - 1;
		
		for (int i = 0; i < numExperts; i++){
			totalProb += probs[i];
			if (totalProb >= real){
				expert = i;
				break;
			}
		}
		
		currentExpert = expert;

		return experts.get(currentExpert);
	}
	
	public void cleanup(){
		
	}
}
