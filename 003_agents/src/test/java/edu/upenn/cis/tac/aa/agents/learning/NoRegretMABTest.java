package edu.upenn.cis.tac.aa.agents.learning;

import static org.junit.Assert.assertEquals;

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
 * gamma spreads a share evenly.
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
		NoRegretMAB alg = new NoRegretMAB(experts, new ArrayList<Double>(Arrays.asList(0.75, 0.25)), 10, 0, 100);
		alg.init(new Log(1), null);
		assertEquals(3.0, alg.weights[0], 1e-12);
		assertEquals(1.0, alg.weights[1], 1e-12);

		alg.currentExpert = 0;
		alg.addCurrentReward(50);
		// gain 0.5/0.75; weight times e^(eta * gain / 2) with eta 0.2
		double w0 = 3.0 * Math.exp(0.2 * (0.5 / 0.75) / 2);
		assertEquals(w0, alg.weights[0], 1e-12);
		assertEquals(1.0, alg.weights[1], 1e-12);
		assertEquals(0.95 * w0 / (w0 + 1) + 0.025, alg.probs[0], 1e-12);
		assertEquals(1.0, alg.probs[0] + alg.probs[1], 1e-12);

		// rewards above the maximum count as the maximum
		double p1 = alg.probs[1];
		alg.currentExpert = 1;
		alg.addCurrentReward(1000);
		assertEquals(Math.exp(0.2 * (1.0 / p1) / 2), alg.weights[1], 1e-12);
		assertEquals(w0, alg.weights[0], 1e-12);
	}
}
