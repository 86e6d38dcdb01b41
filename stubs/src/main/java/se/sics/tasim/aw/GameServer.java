// Stand-in for the game's server, which is not rebuilt: it plays one advertiser agent, named "adv1",
// through games of a few days of a simple ranked search-ad auction against 7 opponents with
// fixed strategies, and prints each day's bids and the agent's balance. The bid bundle the agent
// sends on day d's status is played in day d+1's auction, so day 0 runs without the agent's bids.
// Usage: GameServer <agent class> [days, default 5] [games, default 1]
package se.sics.tasim.aw;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.AdvertiserInfo;
import edu.umich.eecs.tac.props.BankStatus;
import edu.umich.eecs.tac.props.BidBundle;
import edu.umich.eecs.tac.props.Product;
import edu.umich.eecs.tac.props.PublisherInfo;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.RetailCatalog;
import edu.umich.eecs.tac.props.SalesReport;
import edu.umich.eecs.tac.props.SlotInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import se.sics.isl.transport.Transportable;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;

/**
 * Calls the agent directly on the caller's thread: send hands each message straight to
 * messageReceived, and sendMessage reaches deliver, which keeps only bid bundles addressed to the
 * publisher and drops every other message, where the game's server carries messages between
 * separate parties over the network.
 */
public class GameServer {
	static final String[] MANUFACTURERS = { "acme", "bolt", "crest" };
	static final String[] COMPONENTS = { "tv", "audio", "dvd" };
	static final String PUBLISHER = "publisher";
	static final int OPPONENTS = 7;
	static final int SLOTS = 5;
	static final int PROMOTED_SLOTS = 1;
	static final double PROMOTED_BONUS = 0.5;
	static final double SQUASH = 0.5;
	static final double REGULAR_RESERVE = 0.125;
	static final double PROMOTED_RESERVE = 1.5;
	static final double CONTINUATION = 0.8;
	static final double BASE_REVENUE = 10.0;
	static final double MANUFACTURER_BONUS = 0.5;
	static final double COMPONENT_BONUS = 0.5;
	static final int WINDOW = 5;
	static final double DISCOUNTER = 0.995;
	static final int[] CAPACITIES = { 300, 400, 500 };
	// by focus level
	static final int[] SEARCHES = { 300, 100, 50 };
	static final double[] CONVERSION = { 0.1, 0.2, 0.3 };
	static final double[] EFFECT_LB = { 0.2, 0.3, 0.4 };
	static final double[] EFFECT_UB = { 0.3, 0.4, 0.5 };

	Agent agent;
	Random random = new Random();
	List<Query> queries = new ArrayList<Query>();
	List<BidBundle> bundles = new ArrayList<BidBundle>();
	// the bundle played today, and the one sent on today's status for tomorrow
	BidBundle bundle;
	BidBundle nextBundle;
	AdvertiserInfo advertiserInfo;
	double balance;
	List<Integer> sales = new ArrayList<Integer>();

	// per advertiser (0 is the agent): specialties, advertiser effect per focus level, bid scale
	String[] names = new String[OPPONENTS + 1];
	String[] manSpec = new String[OPPONENTS + 1];
	String[] compSpec = new String[OPPONENTS + 1];
	double[][] effects = new double[OPPONENTS + 1][3];
	double[] scale = new double[OPPONENTS + 1];

	public GameServer(Agent agent) {
		this.agent = agent;
		agent.name = "adv1";
		agent.server = this;
		queries.add(new Query(null, null));
		for (String m : MANUFACTURERS)
			queries.add(new Query(m, null));
		for (String c : COMPONENTS)
			queries.add(new Query(null, c));
		for (String m : MANUFACTURERS)
			for (String c : COMPONENTS)
				queries.add(new Query(m, c));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: GameServer <agent class> [days] [games]");
			return;
		}
		Agent agent = (Agent) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// Games here default to 5 days, where a game of the ad competition runs 60.
		int days = args.length > 1 ? Integer.parseInt(args[1]) : 5;
		int games = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		GameServer server = new GameServer(agent);
		for (int game = 1; game <= games; game++)
			server.playGame(game, days);
	}

	/** The bid bundles received from the agent, in order. */
	public List<BidBundle> getBundles() {
		return bundles;
	}

	/** Plays one game and returns the agent's final balance. */
	public double playGame(int simulationID, int days) {
		balance = 0;
		sales.clear();
		nextBundle = null;
		for (int a = 0; a <= OPPONENTS; a++) {
			names[a] = "adv" + (a + 1);
			manSpec[a] = MANUFACTURERS[random.nextInt(MANUFACTURERS.length)];
			compSpec[a] = COMPONENTS[random.nextInt(COMPONENTS.length)];
			for (int level = 0; level < 3; level++)
				effects[a][level] = EFFECT_LB[level] + random.nextDouble() * (EFFECT_UB[level] - EFFECT_LB[level]);
			scale[a] = 0.2 + 0.6 * random.nextDouble();
		}
		advertiserInfo = new AdvertiserInfo(PUBLISHER, manSpec[0], compSpec[0], MANUFACTURER_BONUS,
				COMPONENT_BONUS, CAPACITIES[random.nextInt(CAPACITIES.length)], WINDOW, DISCOUNTER);

		agent.simulationSetup();
		send(new StartInfo(simulationID));
		send(advertiserInfo);
		send(new RetailCatalog(Arrays.asList(MANUFACTURERS), Arrays.asList(COMPONENTS)));
		send(new SlotInfo(PROMOTED_SLOTS, PROMOTED_BONUS));
		send(new PublisherInfo(SQUASH));
		System.out.println("game " + simulationID + ": adv1 specialties " + manSpec[0] + "/" + compSpec[0]
				+ ", capacity " + advertiserInfo.getDistributionCapacity());

		QueryReport queryReport = new QueryReport();
		SalesReport salesReport = new SalesReport();
		for (int day = 0; day < days; day++) {
			send(queryReport);
			send(salesReport);
			send(new BankStatus(balance));
			bundle = nextBundle;
			nextBundle = null;
			send(new SimulationStatus(day));

			queryReport = new QueryReport();
			salesReport = new SalesReport();
			runDay(queryReport, salesReport);
			printDay(day, queryReport, salesReport);
		}
		send(queryReport);
		send(salesReport);
		send(new BankStatus(balance));
		System.out.println("game " + simulationID + " over: balance " + String.format("%.2f", balance));
		agent.simulationFinished();
		return balance;
	}

	void send(Transportable content) {
		agent.messageReceived(new Message(agent.getName(), content));
	}

	void deliver(Message message) {
		if (PUBLISHER.equals(message.getReceiver()) && message.getContent() instanceof BidBundle) {
			nextBundle = (BidBundle) message.getContent();
			bundles.add(nextBundle);
		}
	}

	/** Runs each query's auction and fills the agent's reports for the day. */
	void runDay(QueryReport queryReport, SalesReport salesReport) {
		int pastSales = 0;
		for (int i = Math.max(0, sales.size() - (WINDOW - 1)); i < sales.size(); i++)
			pastSales += sales.get(i);
		double capacityDiscount = Math.pow(DISCOUNTER, Math.max(0, pastSales - advertiserInfo.getDistributionCapacity()));
		int todaySales = 0;

		for (Query query : queries) {
			int level = query.getType().ordinal();
			double[] bids = new double[OPPONENTS + 1];
			Ad[] ads = new Ad[OPPONENTS + 1];
			double[] scores = new double[OPPONENTS + 1];
			List<Integer> ranked = new ArrayList<Integer>();
			for (int a = 0; a <= OPPONENTS; a++) {
				if (a == 0) {
					// Only the bid and ad are read from the bundle, and its spend limits are never
					// applied, unlike the game's publisher, which stops showing an advertiser's
					// ads once a limit is reached.
					bids[a] = bundle == null ? Double.NaN : bundle.getBid(query);
					ads[a] = bundle == null ? null : bundle.getAd(query);
				} else {
					bids[a] = opponentBid(a, query);
					ads[a] = opponentAd(a, query);
				}
				if (ads[a] == null)
					ads[a] = new Ad();
				scores[a] = Math.pow(effects[a][level], SQUASH) * bids[a];
				if (bids[a] >= REGULAR_RESERVE)
					ranked.add(a);
			}
			ranked.sort((x, y) -> Double.compare(scores[y], scores[x]));

			// Searches per query come from a fixed count per focus level with up to 20% noise
			// either way, not from a simulated population of users moving between states as in the
			// game.
			double viewers = Math.round(SEARCHES[level] * (0.8 + 0.4 * random.nextDouble()));
			for (int slot = 0; slot < Math.min(SLOTS, ranked.size()); slot++) {
				int a = ranked.get(slot);
				queryReport.addAdvertiser(query, names[a], slot + 1, ads[a]);
				boolean promoted = slot < PROMOTED_SLOTS && bids[a] >= PROMOTED_RESERVE;
				double ctr = eta(effects[a][level], targetEffect(ads[a], query) * (promoted ? 1 + PROMOTED_BONUS : 1));
				int impressions = (int) Math.round(viewers);
				int clicks = (int) Math.round(viewers * ctr);
				viewers = viewers * (1 - ctr) * CONTINUATION;
				if (a != 0)
					continue;

				// generalized second price: the score of the next advertiser over our own quality
				double reserve = promoted ? PROMOTED_RESERVE : REGULAR_RESERVE;
				double cpc = reserve;
				if (slot + 1 < ranked.size())
					cpc = Math.max(reserve, scores[ranked.get(slot + 1)] / Math.pow(effects[a][level], SQUASH));
				cpc = Math.min(cpc, bids[a]);
				double cost = clicks * cpc;

				double conversionRate = CONVERSION[level] * capacityDiscount;
				if (compSpec[0].equals(query.getComponent()))
					conversionRate = eta(conversionRate, 1 + COMPONENT_BONUS);
				int conversions = (int) Math.round(clicks * conversionRate);
				double revenue = conversions * BASE_REVENUE
						* (manSpec[0].equals(query.getManufacturer()) ? 1 + MANUFACTURER_BONUS : 1);

				queryReport.addQuery(query, slot + 1, impressions, promoted ? impressions : 0, clicks, cost);
				salesReport.addQuery(query, conversions, revenue);
				balance += revenue - cost;
				todaySales += conversions;
			}
		}
		sales.add(todaySales);
	}

	/** An opponent bids its scale, more on queries naming its specialties, with some noise. */
	double opponentBid(int a, Query query) {
		double bid = scale[a];
		if (manSpec[a].equals(query.getManufacturer()))
			bid *= 1.3;
		if (compSpec[a].equals(query.getComponent()))
			bid *= 1.3;
		return bid * (0.9 + 0.2 * random.nextDouble());
	}

	Ad opponentAd(int a, Query query) {
		if (query.getManufacturer() == null && query.getComponent() == null)
			return new Ad();
		String m = query.getManufacturer() == null ? manSpec[a] : query.getManufacturer();
		String c = query.getComponent() == null ? compSpec[a] : query.getComponent();
		return new Ad(new Product(m, c));
	}

	/** 1 for a generic ad, 1.5 when the ad's product fits every part the query names, else 0.5. */
	static double targetEffect(Ad ad, Query query) {
		if (ad.isGeneric())
			return 1.0;
		Product p = ad.getProduct();
		boolean fits = (query.getManufacturer() == null || query.getManufacturer().equals(p.getManufacturer()))
				&& (query.getComponent() == null || query.getComponent().equals(p.getComponent()));
		return fits ? 1.5 : 0.5;
	}

	/** Raises a probability p by a factor x in odds: p*x/(p*x + 1 - p). */
	static double eta(double p, double x) {
		return p * x / (p * x + 1 - p);
	}

	void printDay(int day, QueryReport queryReport, SalesReport salesReport) {
		StringBuilder sb = new StringBuilder("day " + day + " bids:");
		int clicks = 0, conversions = 0;
		for (Query query : queries) {
			sb.append(String.format(" %s=%.3f", query, bundle == null ? Double.NaN : bundle.getBid(query)));
			clicks += queryReport.getClicks(query);
			conversions += salesReport.getConversions(query);
		}
		System.out.println(sb);
		System.out.println("day " + day + ": clicks " + clicks + ", conversions " + conversions + ", balance "
				+ String.format("%.2f", balance));
	}
}
