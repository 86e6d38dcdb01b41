/*
 * Checks the opponent models in a three-by-three catalog with one slot. It covers the value
 * distribution of a named opponent, how the SimpleScalarBidPred bid factor learns from prices, and
 * where the position estimator ranks us among sampled opponents. setUp builds GameInfo for us as
 * adv1. It then adds an empty query report and an empty sales report, so each model's first
 * updateState sees day 0 as in a game.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.opponentBidPrediction;

import static org.junit.Assert.assertEquals;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.AdvertiserInfo;
import edu.umich.eecs.tac.props.PublisherInfo;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.RetailCatalog;
import edu.umich.eecs.tac.props.SalesReport;
import edu.umich.eecs.tac.props.SlotInfo;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfoDistr;
import edu.upenn.cis.tac.aa.agents.quakagent.positionEstimator.SimplePositionEstimator;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.opponentValueEst.OpponentValueDistr;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The opponent models: sampled values of a named opponent, the bid factor learned from its prices,
 * and our position among sampled opponents. Day 0's empty reports come first, as in a game.
 */
public class OpponentModelsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String savedDataDir = Constants.logDataDir;
	Log log;
	Config config;
	GameInfo gi = new GameInfo();
	DailyReports dr = new DailyReports();
	Query q = new Query("acme", null);

	@Before
	public void setUp() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		log = new Log(1);
		config = new Config(log);
		// We are adv1, specializing in bolt and tv, with both bonuses 0.5 and capacity 400 over a
		// 5-day window.
		gi.advertiserInfo = new AdvertiserInfo("publisher", "bolt", "tv", 0.5, 0.5, 400, 5, 0.995);
		gi.retailCatalog = new RetailCatalog(Arrays.asList("acme", "bolt", "crest"), Arrays.asList("tv", "audio", "dvd"));
		gi.createQuerySpace();
		gi.slotInfo = new SlotInfo(1, 0.5);
		gi.publisherInfo = new PublisherInfo(0.5);
		gi.myName = "adv1";
		gi.init(log, config);
		dr.addQueryReport(new QueryReport());
		dr.addSalesReport(new SalesReport());
	}

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
	}

	@Test
	public void valuesFollowEachDrawOfANamedOpponent() {
		PrivateInfoDistr pid = new PrivateInfoDistr();
		pid.init(gi, log, config);
		// Bound to adv3, so its samples follow the private info drawn for that opponent.
		OpponentValueDistr values = new OpponentValueDistr(pid, "adv3");
		values.init(gi, log, config);
		assertEquals("adv3", values.getIdentity());
		values.updateState(dr);
		// a sale on acme earns 15 to an acme specialist and 10 to the others
		TreeSet<Double> sampled = new TreeSet<Double>();
		for (int i = 0; i < 40; i++)
			sampled.add(values.sampleValue(q));
		assertEquals(2, sampled.size());
		// Forty samples of the acme-only query must give exactly two values, in the specialist to
		// non-specialist ratio of 1.5.
		assertEquals(1.5, sampled.last() / sampled.first(), 1e-9);
	}

	@Test
	public void bidFactorLearnsFromThePricedQuerysOwnValue() {
		SimpleScalarBidPred pred = new SimpleScalarBidPred();
		pred.init(gi, log, config);
		pred.updateIdentity("adv3");
		pred.updateState(dr);
		double alpha = pred.alpha;
		// The sampled bid is alpha times q's value, so dividing by alpha recovers the value the
		// update should use.
		double value = pred.getSampleBid(q) / alpha;
		// Sampling another query must not change which value the update divides by.
		pred.getSampleBid(new Query(null, "dvd"));

		// adv3 right below us on q only, where we paid 0.6 a click
		QueryReport qr = new QueryReport();
		// Cost 6.0 over 10 clicks in position 1 means we paid 0.6 a click, which is taken as the
		// bid of adv3 just below.
		qr.addQuery(q, 1, 100, 0, 10, 6.0);
		qr.addAdvertiser(q, "adv3", 2, new Ad());
		dr.addQueryReport(qr);
		pred.updateState(dr);
		// 0.1 / 1.21 is about 0.0826, the share of the way alpha moves toward 0.6 / value.
		double rate = 0.1 / 1.1 / 1.1;
		assertEquals((1 - rate) * alpha + rate * 0.6 / value, pred.alpha, 1e-12);
	}

	@Test
	public void eachPositionSampleRanksUsAmongSevenOpponents() {
		SimplePositionEstimator est = new SimplePositionEstimator();
		est.init(gi, log, config);
		est.updateState(dr);
		// a zero bid comes last of the eight, sample after sample
		assertEquals(8, est.getPosition(q, 0.0));
		assertEquals(8, est.getPositionSample(q, 0.0));
	}
}
