/*
 * Plays games of the QuakTAC agent against GameServer and checks the bid bundles, the game log and
 * the files the agent writes. One game uses the shipped quaktac.properties; the others switch the
 * bidder key to one bidder each. play copies the shipped config with overrides into a temporary
 * file named by the config system property, seeds the bandit and user-data files in the temporary
 * data folder, runs game 7 and checks every bundle. logged parses game7.log into numbers per day
 * and query, so bids can be compared with the values and alphas the agent logged.
 */
package edu.upenn.cis.tac.aa.agents.quakagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.umich.eecs.tac.props.BidBundle;
import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.sics.tasim.aw.GameServer;

/**
 * Games against the game server stand-in, with the shipped config and with each other bidder.
 */
public class QuakTACGameTest {
	/**
	 * Matches a line that the value estimator or any *Bidder class logs about a query, with or
	 * without a colon after Query; group 2 is the query in parentheses, such as (acme,null).
	 */
	static final Pattern LINE = Pattern.compile("^INFO (SimpleValueEstimator|\\w+Bidder)\\.\\w+: Query:? (\\(\\S*?\\)):");
	/**
	 * Each field follows ':' or ';', with optional spaces around '='. Its value runs to the next
	 * ';' and is trimmed before parsing.
	 */
	static final Pattern FIELD = Pattern.compile("[:;] (value|Id|tomorrow's conversions|alpha|bid) ?= ?([^;]+)");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String savedDataDir = Constants.logDataDir;
	QuakTAC agent;
	GameServer server;
	double balance;

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
		// Cleared so that later tests don't load this test's temporary config file.
		System.clearProperty("config");
	}

	/** Plays a game with the shipped config changed by the key=value settings; data in tmp. */
	void play(int days, String... settings) throws IOException {
		Constants.logDataDir = tmp.getRoot().getPath() + File.separator;
		Properties props = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/quaktac.properties")) {
			props.load(in);
		}
		props.setProperty("num_games", "1000");
		for (String setting : settings)
			props.setProperty(setting.split("=")[0], setting.split("=")[1]);
		File config = tmp.newFile("test.properties");
		try (OutputStream out = new FileOutputStream(config)) {
			props.store(out, "");
		}
		System.setProperty("config", config.getPath());
		// Seeds three entries at 0.5 in each mab_f file, four in mab_values and a user-data game
		// count of 0, so that rewritten can tell which files the bidder stored.
		for (String f : new String[] { "mab_f0", "mab_f1", "mab_f2" })
			write(f + ".properties", "0=0.5\n1=0.5\n2=0.5\n");
		write("mab_values.properties", "0=0.5\n1=0.5\n2=0.5\n3=0.5\n");
		write("ud_num_games.properties", "num_games=0\n");

		agent = new QuakTAC();
		server = new GameServer(agent);
		// Game 7 names the log file game7.log that logged reads.
		balance = server.playGame(7, days);

		assertEquals(days, server.getBundles().size());
		assertEquals(16, agent.gameInfo.querySpace.size());
		// A bundle without a bid gives NaN, which fails the >= 0 check. So each of the 16 queries
		// must have a finite, non-negative bid and an ad every day.
		for (BidBundle bundle : server.getBundles()) {
			for (Query query : agent.gameInfo.querySpace) {
				double bid = bundle.getBid(query);
				assertTrue(query + " bid " + bid, bid >= 0 && !Double.isInfinite(bid));
				assertNotNull(bundle.getAd(query));
			}
		}
	}

	void write(String name, String text) throws IOException {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
	}

	Properties read(String path) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * What the agent logged per "day query" (day as in its bid bundles): the value estimator's value,
	 * Id and tomorrow's conversions, and the bidder's alpha and bid.
	 */
	Map<String, Map<String, Double>> logged() throws IOException {
		Map<String, Map<String, Double>> logged = new HashMap<String, Map<String, Double>>();
		// Lines before the first "DAY: " get an empty day, so their keys start with a space.
		String day = "";
		try (BufferedReader in = Files.newBufferedReader(new File(tmp.getRoot(), "game7.log").toPath())) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.contains("DAY: "))
					day = line.substring(line.indexOf("DAY: ") + 5);
				Matcher m = LINE.matcher(line);
				if (m.find())
					for (Matcher f = FIELD.matcher(line); f.find();)
						logged.computeIfAbsent(day + " " + m.group(2), k -> new HashMap<String, Double>())
								.put(f.group(1), Double.valueOf(f.group(2).trim()));
			}
		}
		return logged;
	}

	/** True once the agent has written the file back (Properties.store starts with a comment). */
	boolean rewritten(String name) throws IOException {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath())).startsWith("#");
	}

	@Test
	public void shippedConfigGame() throws IOException {
		play(3);
		// profit.txt goes to the working directory, target/ under surefire
		assertEquals(balance, Double.parseDouble(read("profit.txt").getProperty("PROFIT")), 1e-9);
		assertTrue(new File(tmp.getRoot(), "game7.log").length() > 0);
		// ctr_num_games, which was not seeded, is created with 1; the seeded user-data count goes
		// from 0 to 1.
		assertEquals("1", read(tmp.getRoot() + "/ctr_num_games.properties").getProperty("num_games"));
		assertEquals("1", read(tmp.getRoot() + "/ud_num_games.properties").getProperty("num_games"));
		assertTrue(new File(tmp.getRoot(), "ctr_f0.properties").exists());
		// AdvancedValueBidder bids alphaDay0 of the value on day 0, then alphaF0 (alphaF0CapL at
		// capacity capL) on focus level zero; AdvancedValueEstimator expects conversions tomorrow
		Map<String, Map<String, Double>> logged = logged();
		// With capacity 300 the expected focus-zero alpha is 0.2, with any other capacity 0.3; day
		// 0 expects 0.4 of the value.
		double alphaF0 = agent.gameInfo.advertiserInfo.getDistributionCapacity() == 300 ? 0.2 : 0.3;
		assertEquals(0.4 * logged.get("0 (null,null)").get("value"), logged.get("0 (null,null)").get("bid"), 1e-9);
		assertEquals(alphaF0 * logged.get("1 (null,null)").get("value"), logged.get("1 (null,null)").get("bid"), 1e-9);
		assertTrue(logged.get("0 (null,null)").get("tomorrow's conversions") > 0);
	}

	@Test
	public void simpleBidderBidsBySpecialty() throws IOException {
		play(2, "bidder=SimpleBidder");
		String man = agent.gameInfo.advertiserInfo.getManufacturerSpecialty();
		String comp = agent.gameInfo.advertiserInfo.getComponentSpecialty();
		BidBundle bundle = server.getBundles().get(1);
		// Checks the second day's bundle. Queries naming both specialties, the manufacturer only,
		// or neither each get their own BID_VALUES entry.
		assertEquals(Constants.BID_VALUES[5], bundle.getBid(new Query(man, comp)), 0);
		assertEquals(Constants.BID_VALUES[1], bundle.getBid(new Query(man, null)), 0);
		assertEquals(Constants.BID_VALUES[0], bundle.getBid(new Query(null, null)), 0);
	}

	@Test
	public void onlineLearningBidderBidsItsExperts() throws IOException {
		play(3, "bidder=OnlineLearningBidder");
		for (BidBundle bundle : server.getBundles())
			for (Query query : agent.gameInfo.querySpace) {
				double bid = bundle.getBid(query);
				// Compared exactly, so any scaling or rounding of an expert's value fails.
				assertTrue(query + " bid " + bid, Arrays.stream(Constants.BID_VALUES).anyMatch(v -> v == bid));
			}
	}

	@Test
	public void learningValueBidderStoresItsExpertsAndUserData() throws IOException {
		play(3, "bidder=LearningValueBidder");
		for (String f : new String[] { "mab_f0", "mab_f1", "mab_f2" }) {
			// Each seeded mab_f file is stored back with its three entries, and user data for all
			// three levels, with totals, is written.
			assertTrue(rewritten(f + ".properties"));
			assertEquals(3, read(tmp.getRoot() + "/" + f + ".properties").size());
		}
		assertEquals("1", read(tmp.getRoot() + "/ud_num_games.properties").getProperty("num_games"));
		for (String f : new String[] { "ud_f0", "ud_f1", "ud_f2", "ud_f0_total", "ud_f1_total", "ud_f2_total" })
			assertTrue(f, new File(tmp.getRoot(), f + ".properties").exists());
	}

	@Test
	public void singleRewardLearningValueBidderStoresItsExperts() throws IOException {
		play(3, "bidder=SingleRewardLearningValueBidder");
		// Only mab_values is stored back, still with four entries; the mab_f files keep the seeded
		// text.
		assertTrue(rewritten("mab_values.properties"));
		assertEquals(4, read(tmp.getRoot() + "/mab_values.properties").size());
		assertFalse(rewritten("mab_f0.properties"));
	}

	@Test
	public void onlineLearningValueBidderBidsAnExpertOfTheValue() throws IOException {
		play(3, "bidder=OnlineLearningValueBidder");
		Map<String, Map<String, Double>> logged = logged();
		// 48 = 16 queries times 3 days, so every query is logged each day.
		assertEquals(48, logged.size());
		for (Map<String, Double> f : logged.values()) {
			double alpha = f.get("alpha");
			// With alpha 0.6 and Id 0.5 the bid is 0.6 - 0.4 * 0.5 = 0.4 of the value.
			assertTrue(Arrays.asList(0.2, 0.4, 0.6, 0.8).contains(alpha));
			// moved toward alphaLowValue by 1 - Id
			assertEquals((alpha + (0.2 - alpha) * (1 - f.get("Id"))) * f.get("value"), f.get("bid"), 1e-9);
		}
	}

	@Test
	public void simpleValueBidderBidsAlphaOfTheValue() throws IOException {
		play(3, "bidder=SimpleValueBidder", "alpha=0.35");
		Map<String, Map<String, Double>> logged = logged();
		assertEquals(48, logged.size());
		// A positive day-0 bid keeps the check below from passing on all-zero values.
		assertTrue(logged.get("0 (null,null)").get("bid") > 0);
		for (Map<String, Double> f : logged.values())
			assertEquals(0.35 * f.get("value"), f.get("bid"), 1e-9);
	}

	@Test
	public void profitOptimalBidderStillBidsLateInALongGame() throws IOException {
		int days = 20;
		play(days, "bidder=ProfitOptimalBidder");
		Map<String, Map<String, Double>> logged = logged();
		for (int day = 0; day < days; day++) {
			int bids = 0;
			for (Query query : agent.gameInfo.querySpace) {
				// the tenth of the value with the best sampled profit
				Map<String, Double> f = logged.get(day + " " + query);
				double alpha = f.get("alpha");
				// alpha must be a whole tenth: 0.3 times 10 gives 3, which rounds to itself.
				assertEquals(Math.round(alpha * 10), alpha * 10, 1e-9);
				assertEquals(alpha * f.get("value"), server.getBundles().get(day).getBid(query), 1e-9);
				bids += alpha > 0 ? 1 : 0;
			}
			// each sample's auction starts empty, so late estimates don't sink to nothing
			if (day >= days - 3)
				assertTrue("day " + day + ": " + bids + " bids", bids > 8);
		}
	}
}
