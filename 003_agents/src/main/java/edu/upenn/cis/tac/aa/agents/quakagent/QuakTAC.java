/*
 * Runs a bidding agent for a sponsored-search simulation: messageReceived routes each incoming
 * report or info object to a handler that stores it in gameInfo or dailyReports. A StartInfo
 * triggers setup, which builds the logger, config, bidder and ad selector. A SimulationStatus sets
 * the day and triggers sendBidAndAds, which initialises every module on the first round of a game,
 * then asks the bidder and ad selector for a bid and ad per query. After each simulation the
 * profit is written to a file and the modules are cleaned up, and the process exits once the
 * configured game count runs out.
 */
package edu.upenn.cis.tac.aa.agents.quakagent;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.AdvertiserInfo;
import edu.umich.eecs.tac.props.BankStatus;
import edu.umich.eecs.tac.props.BidBundle;
import edu.umich.eecs.tac.props.PublisherInfo;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.ReserveInfo;
import edu.umich.eecs.tac.props.RetailCatalog;
import edu.umich.eecs.tac.props.SalesReport;
import edu.umich.eecs.tac.props.SlotInfo;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;
import edu.upenn.cis.tac.aa.agents.quakagent.adSelector.AdSelector;
import edu.upenn.cis.tac.aa.agents.quakagent.bidder.Bidder;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.LearnedPositionCTREst;
import edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator.PositionCTREst;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import se.sics.isl.transport.Transportable;
import se.sics.tasim.aw.Agent;
import se.sics.tasim.aw.Message;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;

public class QuakTAC extends Agent {

	// game, day info
	GameInfo gameInfo;
	DailyReports dailyReports;

	// important modules
	Bidder bidder;
	AdSelector adSelector;
	int currentDay; // the day we are bidding for

	int firstBidDay; // first day the Agent makes non-zero bids
	Random random;
	double alpha;

	// logging and config
	Log logger;
	Config config;
	
	SalesReport latestSalesReport;
	QueryReport latestQueryReport;
	int numGames;
	 PositionCTREst pctrEst;
	 
	/**
	 * numGames starts at -1 so simulationFinished knows it must still read the game count from
	 * config.
	 */
	public QuakTAC() {
		pctrEst = new LearnedPositionCTREst();
		gameInfo = new GameInfo();
		dailyReports = new DailyReports();
		currentDay = 0;
		random = new Random();
		
		numGames = -1;
	}

	// ////////////////////// INITIALIZATION /////////////////

	/**
	 * Create data structures and bidder, etc., in Agent initialization.
	 * 
	 * @param gameID
	 */
	protected void setup(int gameID) {

		// setup runs on each StartInfo, so the logger, config, bidder and ad selector are rebuilt
		// for every game, while gameInfo and dailyReports carry over from the constructor.
		logger = new Log( gameID );
		config = new Config(logger);
						
		bidder = config.getBidder();
		adSelector = config.getAdSelector();

		gameInfo.adSelector = adSelector;
		gameInfo.bidder = bidder;
		
		gameInfo.myName = getName();
		
		firstBidDay = 0;

		// Reserve prices are fixed here rather than read from a message; messageReceived has no
		// ReserveInfo branch, so these values stay in force.
		ReserveInfo reserveInfo = new ReserveInfo();
		reserveInfo.setRegularReserve(.125);
		reserveInfo.setPromotedReserve(1.5);
		handleReserveInfo(reserveInfo);
		
	}

	/**
	 * Logs the estimated CTR of a query against the actual CTR of the
	 * previous day.
	 * 
	 * @param query
	 */
	protected void testCTREst(Query query) {

		QueryReport qr = dailyReports.getLatestQueryReport();
		// The position is truncated to an int before the estimator is asked for its CTR; for
		// example, an average of 2.7 becomes 2.
		int position = (int)qr.getPosition( query );
		Ad ad = adSelector.getAd( query );
		
		PrivateInfo pi = gameInfo.myPid.generatePI( query );
		double ctrEst = pctrEst.getCTR(pi, query, position, ad, dailyReports.getDayBeforeLastBid( query ) );
		
		double impressions = dailyReports.getLatestQueryReport().getImpressions(query);
		double clicks = dailyReports.getLatestQueryReport().getClicks(query);
		double ctr = 0.0;
		// A query with no impressions logs an actual CTR of 0 instead of dividing by zero; 30
		// clicks over 600 impressions logs 0.05.
		if( impressions > 0.0 ) {		
			ctr = clicks / impressions;
		}	
		
		String logTestMessage = "Query=" + query.toString() + ": ";
		logTestMessage += "position=" + position + "; ";
		logTestMessage += "actual CTR=" + ctr + "; ";
		logTestMessage += "est CTR=" + ctrEst;
		logger.info("QuakTAC", "testCTREst", logTestMessage);
	}

	protected void printLastDayInfo() {
		logger.info("QuakTAC", "printLastDayInfo", "DAY: " + currentDay);
		logger.info("QuakTAC", "printLastDayInfo", "Last Day Info: ");
		// Before the first query report arrives there is nothing to list, so only the day header
		// is logged.
		if( dailyReports == null || dailyReports.getLatestQueryReport() == null ) {
			return;
		}
		String logMessage = "\n";
		for( Query q : gameInfo.querySpace ) {
			String manQ = q.getManufacturer();
			String compQ = q.getComponent();
			logMessage +=  "Query (" + manQ + "," + compQ + "):";
			logMessage +=  " # impressions=" + dailyReports.getLatestQueryReport().getImpressions(q);
			logMessage += "; # clicks=" + dailyReports.getLatestQueryReport().getClicks(q);
			logMessage += "; #conversions=" + dailyReports.getLatestSalesReport().getConversions(q);
			logMessage += "; position=" + dailyReports.getLatestQueryReport().getPosition(q);
			logMessage += "; price=" + dailyReports.getLatestQueryReport().getCPC(q);
			logMessage += "\n";
		}
		logger.info("QuakTAC", "printLastDayInfo", logMessage);		
	}
	
	// ///////////////////// SIMULATION MESSAGES /////////////////////

	/**
	 * Process sales, query, etc. reports and bank status.
	 * 
	 * @param message
	 */
	protected void messageReceived(Message message) {
		// Content of any type not matched below is dropped without effect.
		Transportable content = message.getContent();

		if (content instanceof QueryReport) {
			handleQueryReport((QueryReport) content);

		} else if (content instanceof SalesReport) {
			handleSalesReport((SalesReport) content);

		} else if (content instanceof SimulationStatus) {
			handleSimulationStatus((SimulationStatus) content);

		} else if (content instanceof PublisherInfo) {
			handlePublisherInfo((PublisherInfo) content);

		} else if (content instanceof SlotInfo) {
			handleSlotInfo((SlotInfo) content);

		} else if (content instanceof RetailCatalog) {
			handleRetailCatalog((RetailCatalog) content);

		} else if (content instanceof AdvertiserInfo) {
			handleAdvertiserInfo((AdvertiserInfo) content);

		} else if (content instanceof StartInfo) {
			handleStartInfo((StartInfo) content);

		} else if (content instanceof BankStatus) {
			handleBankStatus((BankStatus) content);

		}
	}

	protected void sendBidAndAds() {
		printLastDayInfo();
		// no bids are sent from day 60 on
		if( currentDay == 60 ) {
			// Only day 60 exactly is skipped; handleSimulationStatus already stops any day at or
			// past gameInfo.numDays.
			return;
		}
			
		BidBundle bidBundle = new BidBundle();

		// startOfGame is set by simulationSetup and cleared by handleSimulationStatus after this
		// call, so this block runs only on the first bid round of each game, and each query starts
		// with a recorded previous bid of 0.
		if( gameInfo.startOfGame ) {			
			gameInfo.init(logger, config);
			dailyReports.init(logger, config);
			gameInfo.continuationProbs.init(gameInfo, logger, config);		
			pctrEst.init(gameInfo, logger, config);	
			bidder.init(gameInfo, logger, config);
			adSelector.init(gameInfo, logger, config);
		
			for( Query query : gameInfo.querySpace ) {	
				dailyReports.updateLastDayBid(query, 0.0);
			}
		}
		String publisherAddress = gameInfo.advertiserInfo.getPublisherId();
		
		// The modules refresh from the reports before any bid or ad is requested, so getBid and
		// getAd work from the latest day's data.
		bidder.updateState(dailyReports);
		
		adSelector.updateState(dailyReports);

		pctrEst.updateState(dailyReports);
		
		// This runs after pctrEst.updateState, so the advertiser effects it records come from the
		// refreshed estimator.
		updateQualityScore();

		Map<Query, Double> bids = new HashMap<Query, Double>();
		for (Query query : gameInfo.querySpace) {
			testCTREst( query ); //just for logging/testing

			double bid = bidder.getBid( query );

			// Before firstBidDay every bid is forced to 0; setup sets firstBidDay to 0, so no day
			// falls below it.
			if (currentDay < firstBidDay) {
				bid = 0.0;
			}

			// The bids are kept in a map so the values actually placed, including any that were
			// zeroed, can be recorded as the last-day bids after sending.
			bids.put(query, bid);

			Ad ad = adSelector.getAd(query);
			
			double spendLimit = Double.NaN;
			
			//TODO include daily spend limit
			bidBundle.addQuery(query, bid, ad);
			bidBundle.setDailyLimit(query, spendLimit );
		}

		double campaignSpendLimit = Double.NaN;
		bidBundle.setCampaignDailySpendLimit( campaignSpendLimit );
		
		// Without a publisher id the bundle is not sent, yet the bids are still recorded as the
		// last-day bids below.
		if (publisherAddress != null) {
			sendMessage(publisherAddress, bidBundle);
		}

		for (Query query : gameInfo.querySpace) {
			dailyReports.updateLastDayBid(query, bids.get(query));
		}
	}

	protected void handleQueryReport(QueryReport queryReport) {
		dailyReports.addQueryReport(queryReport);
		latestQueryReport = queryReport;
	}
	
	protected void updateQualityScore() {
		for( Query query : gameInfo.querySpace ) {
			// The effect is looked up for the ad currently chosen for each query; a value of 0 or
			// less leaves whatever effect myPid already holds.
			double effect = pctrEst.getAdvEffect( adSelector.getAd( query ), query );
			//only record new effects we have information on
			if( effect > 0.0 ) {
				gameInfo.myPid.knowAdvEffect(query, effect);
			}
		}
	}

	protected void handleSalesReport(SalesReport salesReport) {		
		dailyReports.addSalesReport(salesReport);
		latestSalesReport = salesReport;
	}

	protected void handleBankStatus(BankStatus bankStatus) {
		logger.info("QuakTAC", "handleBankStatus", "balance=" + bankStatus.getAccountBalance());
		gameInfo.bankStatus = bankStatus;
	}

	protected void handleReserveInfo(ReserveInfo reserveInfo) {
		gameInfo.reserveInfo = reserveInfo;
	}

	protected void handleSimulationStatus(SimulationStatus simulationStatus) {
		currentDay = simulationStatus.getCurrentDate();
		// Days at or past gameInfo.numDays get no bids, and startOfGame is left unchanged for
		// them.
		if (currentDay >= gameInfo.numDays) {
			return;
		}

		// The day is set on dailyReports before sendBidAndAds, so the modules that update from it
		// see the current day.
		dailyReports.day = currentDay;
		
		sendBidAndAds();
		
		// The flag is cleared only after the first bid round, so the init block in sendBidAndAds
		// runs once per game.
		gameInfo.startOfGame = false;
	}

	protected void handlePublisherInfo(PublisherInfo publisherInfo) {
		gameInfo.publisherInfo = publisherInfo;
	}

	protected void handleSlotInfo(SlotInfo slotInfo) {
		gameInfo.slotInfo = slotInfo;
	}

	protected void handleRetailCatalog(RetailCatalog retailCatalog) {
		gameInfo.retailCatalog = retailCatalog;
		// The query space is rebuilt from the catalog, and sendBidAndAds bids only on the queries
		// it holds.
		gameInfo.createQuerySpace();
	}

	protected void handleAdvertiserInfo(AdvertiserInfo advertiserInfo) {
		gameInfo.advertiserInfo = advertiserInfo;
	}

	protected void handleStartInfo(StartInfo startInfo) {
		gameInfo.startInfo = startInfo;
		setup(startInfo.getSimulationID());
	}

	/**
	 * Marks the start of a new simulation.
	 */
	protected void simulationSetup() {
		// Together with the reset in handleSimulationStatus, this flag makes the next bid round
		// initialise every module.
		gameInfo.startOfGame = true;
	}
	
	/**
	 * Writes the profit and cleans up the modules at the end of each
	 * simulation; exits once no games are left.
	 */
	protected void simulationFinished() {
		// The profit is written first, before dailyReports, the modules or gameInfo are cleaned
		// up.
		writeProfit();
		
		dailyReports.cleanup();
		bidder.cleanup();
		pctrEst.cleanup();
		gameInfo.cleanup();
		
		// The game count is read once, after the first finished simulation; if reading or parsing
		// num_games fails, the unchanged count of -1 is printed and the process exits with status
		// 1.
		if( numGames < 0 ) {
			try {
				numGames = Integer.valueOf( config.getProperty( "num_games" ) );
			}
			catch (Exception e) {
				System.out.println("games left=" + numGames);
				System.exit( 1 );
			}
		}
		numGames--;
		
		// For example, num_games=3 counts down to 2, then 1, then 0 after the third game, which
		// exits; a value of 1 or less exits after the first game.
		if( numGames <= 0 ) {
			System.out.println( "Configuration set to instant quit.  Exiting...");
			System.exit( 1 );
		}
	}
	
	private void writeProfit() {
		// A single PROFIT property is stored in profit.txt in the working directory, overwriting
		// any earlier file.
		Properties profitProps = new Properties();
			
		profitProps.setProperty("PROFIT", Double.toString(gameInfo.getProfit()));
	 
		FileOutputStream fos = null;
		try {
		  fos = new FileOutputStream("profit.txt");
		} catch (Exception e) {
			logger.severe("QuakTAC", "writeProfit", "Failed to open output stream." + e.getMessage());
			System.out.println("Failed to open output stream" + e.getMessage());
		}
		
		// If opening failed, fos is null and store throws, which is caught and logged the same way
		// as a write failure.
		try {
		  profitProps.store(fos, "");
		  fos.close();
		} catch (Exception e) {
			logger.severe("QuakTAC", "writeProfit", "Failed to store profit data." + e.getMessage());
			System.out.println("Failed to store profit data.");
		}
	  }
}
