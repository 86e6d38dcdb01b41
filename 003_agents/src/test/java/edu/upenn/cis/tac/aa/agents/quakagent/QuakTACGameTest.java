package edu.upenn.cis.tac.aa.agents.quakagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.umich.eecs.tac.props.BidBundle;
import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.sics.tasim.aw.GameServer;

/**
 * Games against the game server stand-in, with the shipped config and with each other bidder.
 */
public class QuakTACGameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String savedDataDir = Constants.logDataDir;
	QuakTAC agent;
	GameServer server;
	double balance;

	@After
	public void restore() {
		Constants.logDataDir = savedDataDir;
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
		for (String f : new String[] { "mab_f0", "mab_f1", "mab_f2" })
			write(f + ".properties", "0=0.5\n1=0.5\n2=0.5\n");
		write("mab_values.properties", "0=0.5\n1=0.5\n2=0.5\n3=0.5\n");
		write("ud_num_games.properties", "num_games=0\n");

		agent = new QuakTAC();
		server = new GameServer(agent);
		balance = server.playGame(7, days);

		assertEquals(days, server.getBundles().size());
		assertEquals(16, agent.gameInfo.querySpace.size());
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
		assertEquals("1", read(tmp.getRoot() + "/ctr_num_games.properties").getProperty("num_games"));
		assertEquals("1", read(tmp.getRoot() + "/ud_num_games.properties").getProperty("num_games"));
		assertTrue(new File(tmp.getRoot(), "ctr_f0.properties").exists());
	}

	@Test
	public void simpleBidderBidsBySpecialty() throws IOException {
		play(2, "bidder=SimpleBidder");
		String man = agent.gameInfo.advertiserInfo.getManufacturerSpecialty();
		String comp = agent.gameInfo.advertiserInfo.getComponentSpecialty();
		BidBundle bundle = server.getBundles().get(1);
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
				assertTrue(query + " bid " + bid, Arrays.stream(Constants.BID_VALUES).anyMatch(v -> v == bid));
			}
	}

	@Test
	public void learningValueBidderStoresItsExperts() throws IOException {
		play(3, "bidder=LearningValueBidder");
		for (String f : new String[] { "mab_f0", "mab_f1", "mab_f2" }) {
			assertTrue(rewritten(f + ".properties"));
			assertEquals(3, read(tmp.getRoot() + "/" + f + ".properties").size());
		}
	}

	@Test
	public void singleRewardLearningValueBidderStoresItsExperts() throws IOException {
		play(3, "bidder=SingleRewardLearningValueBidder");
		assertTrue(rewritten("mab_values.properties"));
		assertEquals(4, read(tmp.getRoot() + "/mab_values.properties").size());
		assertFalse(rewritten("mab_f0.properties"));
	}

	@Test
	public void onlineLearningValueBidderGame() throws IOException {
		play(3, "bidder=OnlineLearningValueBidder");
	}

	@Test
	public void simpleValueBidderGame() throws IOException {
		play(3, "bidder=SimpleValueBidder");
	}

	@Test
	public void profitOptimalBidderGame() throws IOException {
		play(2, "bidder=ProfitOptimalBidder");
	}

	@Test
	public void advancedValueBidderWithSimpleValueEstimator() throws IOException {
		play(3, "valueEstimator=SimpleValueEstimator");
	}
}
