/*
 * Checks the no-regret bandit of the learning package and the softmax MAB beside it. One test
 * traces a reward through the weights and the mixed probabilities. Another shows that experts
 * added after init get probability and can be drawn. A third compares 400 softmax draws with their
 * expected share. Each test moves Constants.logDataDir to a temporary folder before making the Log
 * and restores it afterward.
 */
package edu.upenn.cis.tac.aa.agents.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The no-regret weights: only the chosen expert gains, by its reward over its probability, and
 * gamma spreads a share evenly. The softmax bandit draws by its averages.
 */
public class NoRegretMABTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String savedDataDir = Constants.logDataDir;

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
	}

	@Test
	public void rewardRaisesTheChosenExpert() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		ArrayList<Expert> experts = new ArrayList<Expert>();
		experts.add(new DoubleExpert(0.1));
		experts.add(new DoubleExpert(0.2));
		// Priors 0.75 and 0.25 come out as weights 3 and 1, keeping their ratio with the smaller
		// at 1; rewards are scaled over 0 to 100, as 50 becoming 0.5 below shows.
		NoRegretMAB alg = new NoRegretMAB(experts, new ArrayList<Double>(Arrays.asList(0.75, 0.25)), 10, 0, 100);
		alg.init(new Log(1), null);
		assertEquals(3.0, alg.weights[0], 1e-12);
		assertEquals(1.0, alg.weights[1], 1e-12);

		// Set directly so the reward goes to expert 0 without a draw.
		alg.currentExpert = 0;
		alg.addCurrentReward(50);
		// gain 0.5/0.75; weight times e^(eta * gain / 2) with eta 0.2
		double w0 = 3.0 * Math.exp(0.2 * (0.5 / 0.75) / 2);
		assertEquals(w0, alg.weights[0], 1e-12);
		assertEquals(1.0, alg.weights[1], 1e-12);
		// 95% of the normalized weights plus gamma 0.05 split evenly, 0.025 per expert.
		assertEquals(0.95 * w0 / (w0 + 1) + 0.025, alg.probs[0], 1e-12);
		assertEquals(1.0, alg.probs[0] + alg.probs[1], 1e-12);

		// rewards above the maximum count as the maximum
		double p1 = alg.probs[1];
		alg.currentExpert = 1;
		alg.addCurrentReward(1000);
		// p1 is read before the update because the gain divides the clipped reward 1.0 by the
		// probability the expert had when chosen.
		assertEquals(Math.exp(0.2 * (1.0 / p1) / 2), alg.weights[1], 1e-12);
		assertEquals(w0, alg.weights[0], 1e-12);
	}

	@Test
	public void addedExpertsAreWeightedAndDrawn() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		ArrayList<Expert> experts = new ArrayList<Expert>(Arrays.asList(new DoubleExpert(0.1), new DoubleExpert(0.2)));
		NoRegretMAB alg = new NoRegretMAB(experts, 10, 0, 100);
		alg.init(new Log(1), null);
		experts.add(new DoubleExpert(0.3));
		alg.addExperts(experts);
		alg.addCurrentReward(50);
		assertEquals(1.0, alg.probs[0] + alg.probs[1] + alg.probs[2], 1e-12);
		boolean drawn = false;
		for (int i = 0; i < 100; i++)
			drawn |= alg.selectExpert() == experts.get(2);
		assertTrue(drawn);
	}

	@Test
	public void softmaxDrawsEveryExpertWhenTheSmallestAverageIsZero() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		Log log = new Log(1);
		ArrayList<Expert> experts = new ArrayList<Expert>(Arrays.asList(new DoubleExpert(0.1), new DoubleExpert(0.2)));
		MAB alg = new MAB(experts, new ArrayList<Double>(Arrays.asList(0.0, 0.5)), 0, 100);
		alg.init(log, new Config(log));
		// weights e^0 and e^(beta 2 * 0.5): the first expert is drawn with probability 1/(1 + e)
		int first = 0;
		for (int i = 0; i < 400; i++) {
			alg.updated = true;
			first += alg.selectExpert() == experts.get(0) ? 1 : 0;
		}
		// 400 / (1 + e) is about 107.6 draws; with a standard deviation near 8.9, a margin of 60
		// makes a random failure rare.
		assertEquals(400 / (1 + Math.E), first, 60);
	}
}
