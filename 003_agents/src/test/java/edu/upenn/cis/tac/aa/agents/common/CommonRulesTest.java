/*
 * Checks shared agent rules: the eta transform and its inverse, fallbacks for unreadable input,
 * the query space built from a retail catalog and the specialties drawn from it, the two-day bid
 * memory of DailyReports, and the Publisher's ranking and price. Every test points
 * Constants.logDataDir at a fresh temporary folder before the Log is made and puts it back
 * afterward, so files written under that directory stay out of the real one.
 */
package edu.upenn.cis.tac.aa.agents.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.QueryType;
import edu.umich.eecs.tac.props.RetailCatalog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the agent's modules rest on: eta, the query space, private info draws, bid history and
 * the publisher's ranking and pricing.
 */
public class CommonRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when the test object is built, before setUp overwrites the static field, so restore
	 * puts back the value the rest of the suite expects.
	 */
	String savedDataDir = Constants.logDataDir;
	Log log;

	@Before
	public void setUp() {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		log = new Log(1);
	}

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
	}

	@Test
	public void etaAndItsInverse() {
		// 0.3 / 1.1 is 1.5 * 0.2 over 1.5 * 0.2 + (1 - 0.2), that is 0.3 / (0.3 + 0.8); a factor
		// of 1.0 returns p unchanged.
		assertEquals(0.3 / 1.1, CommonFunctions.etaFunction(0.2, 1.5), 1e-12);
		assertEquals(0.2, CommonFunctions.etaFunction(0.2, 1.0), 1e-12);
		for (double p : new double[] { 0.05, 0.3, 0.9 })
			assertEquals(p, CommonFunctions.inverseEtaFunction(1.5, CommonFunctions.etaFunction(p, 1.5)), 1e-12);
	}

	@Test
	public void unreadableInputGivesDefaults() {
		// A null string, the non-integer "1.5x" and a missing file give 0.0, 0 and an empty map
		// rather than an exception; only "2.5" parses to its value.
		assertEquals(0.0, CommonFunctions.getDoubleFromStr(null, "test", log), 0);
		assertEquals(0, CommonFunctions.getIntFromStr("1.5x", "test", log));
		assertEquals(2.5, CommonFunctions.getDoubleFromStr("2.5", "test", log), 0);
		assertTrue(CommonFunctions.getMap(tmp.getRoot() + "/missing", log).isEmpty());
	}

	@Test
	public void querySpaceAndSpecialtyDraws() {
		List<String> men = Arrays.asList("acme", "bolt");
		List<String> comps = Arrays.asList("tv", "audio", "dvd");
		GameInfo gi = new GameInfo();
		gi.retailCatalog = new RetailCatalog(men, comps);
		gi.createQuerySpace();
		// Two manufacturers and three components give 1 query naming neither, 2 + 3 naming one,
		// and 2 * 3 = 6 naming both, 12 in all.
		assertEquals(1 + 2 + 3 + 6, gi.querySpace.size());
		int[] perType = new int[3];
		for (Query q : gi.querySpace)
			perType[q.getType().ordinal()]++;
		assertEquals("[1, 5, 6]", Arrays.toString(perType));
		assertTrue(gi.querySpace.contains(new Query("bolt", "dvd")));

		PrivateInfoDistr pid = new PrivateInfoDistr();
		pid.init(gi, log, new Config(log));
		for (int i = 0; i < 20; i++) {
			PrivateInfo pi = pid.generatePI();
			assertTrue(pi.getManSpecialty(), men.contains(pi.getManSpecialty()));
			assertTrue(pi.getCompSpecialty(), comps.contains(pi.getCompSpecialty()));
		}

		gi.retailCatalog = new RetailCatalog(Arrays.asList("crest"), Arrays.asList("tv"));
		gi.createQuerySpace();
		assertEquals(4, gi.querySpace.size());
		// One manufacturer and one component give four queries, and the one naming both comes
		// fourth in iteration order.
		assertEquals(QueryType.FOCUS_LEVEL_TWO, gi.querySpace.toArray(new Query[0])[3].getType());
	}

	@Test
	public void bidsShiftToTheDayBefore() {
		DailyReports dr = new DailyReports();
		Query q = new Query("acme", null);
		assertEquals(0.0, dr.getLastDayBid(q), 0);
		assertEquals(0.0, dr.getLastDayPrConv(q), 0);
		dr.updateLastDayBid(q, 0.5);
		// The second update pushes 0.5 into the day-before slot; a query never updated reads 0.0.
		dr.updateLastDayBid(q, 0.8);
		assertEquals(0.8, dr.getLastDayBid(q), 0);
		assertEquals(0.5, dr.getDayBeforeLastBid(q), 0);
		assertEquals(0.0, dr.getDayBeforeLastBid(new Query(null, null)), 0);

		dr.addQueryReport(new QueryReport());
		dr.updateLastDayPrConv(q, 0.3);
		// cleanup drops the stored query report together with the per-query bids and conversion
		// probabilities.
		dr.cleanup();
		assertNull(dr.getLatestQueryReport());
		assertEquals(0.0, dr.getLastDayBid(q), 0);
		assertEquals(0.0, dr.getLastDayPrConv(q), 0);
	}

	Player player(double bid, double quality) {
		Player p = new Player("p" + bid);
		p.setBid(bid);
		p.setQualityScore(quality);
		return p;
	}

	@Test
	public void publisherRanksByQualityTimesBidAndChargesTheNext() {
		Publisher publisher = new Publisher();
		publisher.setSquash(1.0);
		Player a = player(1.0, 0.5), b = player(0.6, 1.0), c = player(2.0, 0.1);
		publisher.addPlayers(Arrays.asList(a, b, c));
		// With squash 1 the score is bid times quality: b 0.6, a 0.5, c 0.2. A player never added
		// ranks one past the last, at 4.
		assertEquals(1, publisher.getPosition(b));
		assertEquals(2, publisher.getPosition(a));
		assertEquals(3, publisher.getPosition(c));
		assertEquals(4, publisher.getPosition(player(5.0, 1.0)));
		// a pays c's product 0.2 over its own quality 0.5; c, last, pays nothing
		assertEquals(0.4, publisher.getPayment(a, 2), 1e-3);
		assertEquals(0.0, publisher.getPayment(c, 3), 0);

		// squash 0 ranks by bid alone
		publisher.clearPlayers();
		publisher.setSquash(0.0);
		publisher.addPlayers(Arrays.asList(a, b, c));
		// Squash 0 ranks by bid alone: c 2.0, a 1.0, b 0.6. So a now pays the next bid below it,
		// 0.6.
		assertEquals(1, publisher.getPosition(c));
		assertEquals(0.6, publisher.getPayment(a, 2), 1e-3);
	}
}
