/*
 * Checks that the online-learning bandit takes a third expert after init and selects it at least
 * once in 100 rounds. A reward of 50 follows each draw. The log directory goes to a temporary
 * folder for the test and is restored afterward.
 */
package edu.upenn.cis.tac.aa.agents.onlinelearning;

import static org.junit.Assert.assertTrue;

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
 * Experts replaced after construction are weighted and drawn.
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
	public void addedExpertsAreWeightedAndDrawn() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		ArrayList<Expert> experts = new ArrayList<Expert>(Arrays.asList(new DoubleExpert(0.1), new DoubleExpert(0.2)));
		NoRegretMAB alg = new NoRegretMAB(experts, 10, 0, 100);
		alg.init(new Log(1), null);
		experts.add(new DoubleExpert(0.3));
		alg.addExperts(experts);
		boolean drawn = false;
		for (int i = 0; i < 100; i++) {
			drawn |= alg.selectExpert() == experts.get(2);
			alg.addCurrentReward(50);
		}
		assertTrue(drawn);
	}
}
