/*
 * Checks two position CTR estimators on a two-slot, one-manufacturer, one-component catalog. The
 * model estimator multiplies a baseline by the continuation probability and by the miss rate of
 * the slot above. The learned estimator reads a CTR per position from one file per focus level.
 * setUp builds the shared GameInfo and points the data directory at a temporary folder, where the
 * learned test writes its files before init.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import static org.junit.Assert.assertEquals;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.ReserveInfo;
import edu.umich.eecs.tac.props.RetailCatalog;
import edu.umich.eecs.tac.props.SlotInfo;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CTR at a position: modelled from the continuation probability past the slots above, or
 * learned per focus level across games.
 */
public class PositionCTREstTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String savedDataDir = Constants.logDataDir;
	Log log;
	GameInfo gi = new GameInfo();
	Query q = new Query("acme", "tv");
	PrivateInfo pi = new PrivateInfo("acme", "tv", 400, Collections.singletonMap(q, 0.4));

	@Before
	public void setUp() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		log = new Log(1);
		gi.retailCatalog = new RetailCatalog(Arrays.asList("acme"), Arrays.asList("tv"));
		gi.createQuerySpace();
		gi.slotInfo = new SlotInfo(2, 0.5);
		gi.reserveInfo = new ReserveInfo();
		// Puts the 1.0 bid used below under the promoted reserve.
		gi.reserveInfo.setPromotedReserve(1.5);
	}

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
	}

	void write(String name, String text) throws IOException {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
	}

	@Test
	public void promotedSlotsAboveUseTheRaisedBaseline() {
		// Equal bounds fix the continuation probability at 0.7.
		gi.continuationProbs.setLB(q, 0.7);
		gi.continuationProbs.setUB(q, 0.7);
		ModelPositionCTREst est = new ModelPositionCTREst();
		est.init(gi, log, null);
		// generic ad, bid below the promoted reserve: baseline 0.4; at position 2 the one slot
		// above is promoted
		assertEquals(0.4 * 0.7 * (1 - 1.3 * 0.4), est.getCTR(pi, q, 2, new Ad(), 1.0), 1e-12);
	}

	@Test
	public void learnedCTRComesFromTheQuerysFocusLevelFile() throws IOException {
		// Written before init, which reads them from the data directory.
		write("ctr_f0.properties", "1=0.1\n");
		write("ctr_f1.properties", "1=0.2\n");
		write("ctr_f2.properties", "1=0.3\n");
		write("ctr_num_games.properties", "num_games=1\n");
		LearnedPositionCTREst est = new LearnedPositionCTREst();
		est.init(gi, log, new Config(log));
		// Position 1 in each focus level gives that file's value: 0.1, 0.2 and 0.3 for queries
		// naming zero, one and two terms.
		assertEquals(0.1, est.getCTR(pi, new Query(null, null), 1, new Ad(), 1.0), 0);
		assertEquals(0.2, est.getCTR(pi, new Query("acme", null), 1, new Ad(), 1.0), 0);
		assertEquals(0.3, est.getCTR(pi, q, 1, new Ad(), 1.0), 0);
	}
}
