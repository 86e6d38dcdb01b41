package edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.UserType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*
 * An implementation of the User model that learns the user distribution using report data
 */
public class LearnedUserDistr extends AbstractUserDistrEstimator {

	protected double defaultProp = 0.5;
	protected int defaultActiveUsers = 300;

	/**
	 * A value of 1 makes cleanup() write the learned files back. It is read from ud_upd only when
	 * num_games is present; otherwise it is 0.
	 */
	protected int udUpdate;

	// properties for each focus type and each day
	protected Properties f0map;
	// concat to access the right day

	protected Properties f1map;

	protected Properties f2map;

	// totals per focus;concat to access the right day

	protected Properties f0total;

	protected Properties f1total;

	protected Properties f2total;

	// number of games processed, the iteration number
	protected Properties numGames;
	/**
	 * Number of earlier games folded into the learned values. A value of 0 means learned values
	 * are never consulted.
	 */
	int numGamesInt;

	// we read the reports here
	protected Map<Query, Double> proportions;

	protected Map<Query, Double> impressions;
	/**
	 * Weight of the learned value against the latest report, read from ud_learning_w.
	 */
	protected double weight;

	/*
	 * @par query @par type
	 *
	 * @return the proportion of fs for a user type on a given day
	 */

	public double proportionQuery(UserType ut, Query q) {
		// With no learned games and no report from a previous day, there is nothing to estimate
		// from, so the default is used.
		if ((numGamesInt == 0) && (dailyReports.day <= 1))
			return defaultProp;

		double histProportion = 0.0;
		// Report values are only used from day 2 on.
		if (dailyReports.day > 1) {
			if (proportions.get(q) != null) {
				// The stored value is the focused share, and any other user type gets 1 minus it.
				// For example, a stored 0.3 gives 0.7.
				if ((ut == UserType.F0) || (ut == UserType.F1) || (ut == UserType.F2))
					histProportion = proportions.get(q);
				else
					histProportion = 1.0 - proportions.get(q);
			}
		}
		if (numGamesInt == 0)
			return histProportion;

		double learnedProportion = 0.0;
		// Learned values are looked up under the key for the day after the current one.
		String learnedPropStr = getLearnedStr(q, getPropProportions(q));
		if ((learnedPropStr == null) || (learnedPropStr.equals("NaN")) || (learnedPropStr.equals("")))
			return histProportion;

		learnedProportion = Double.valueOf(learnedPropStr);

		// Blend example: with weight 0.4, learned 0.5 and report 0.3, the result is 0.4*0.5 +
		// 0.6*0.3 = 0.38.
		if (dailyReports.day <= 1)
			return learnedProportion;
		else
			return weight * learnedProportion + (1.0 - weight) * histProportion;

	}

	/*
	 * @par query @par type
	 *
	 * @return total number of active users (including all of IS) for a user type
	 */

	public int totalActiveUsers(Query q) {
		// The same fallback order as proportionQuery: default, then report, then learned value,
		// then a rounded blend.
		if ((numGamesInt == 0) && (dailyReports.day <= 1))
			return defaultActiveUsers;

		int histImpressions = 0;
		if (dailyReports.day > 1)
			if (impressions.get(q) != null)
				histImpressions = (int) Math.round((double) impressions.get(q));
		if (numGamesInt == 0)
			return histImpressions;

		String learnedImpressionsStr = getLearnedStr(q, getPropImpressions(q));
		if ((learnedImpressionsStr == null) || (learnedImpressionsStr.equals("NaN")) || (learnedImpressionsStr.equals("")))
			return histImpressions;

		int learnedImpressions = (int) Math.round(Double.valueOf(learnedImpressionsStr));
		if (dailyReports.day <= 1)
			return learnedImpressions;
		else
			return (int) Math.round(weight * learnedImpressions + (1.0 - weight) * histImpressions);

	}

	/*
	 * @par query @par property passed @return string that has the learned value of
	 * passed prop for the day after the current day
	 */
	protected String getLearnedStr(Query query, Properties prop) {
		// Keys are day numbers as strings. The query is not used, because prop already selects the
		// focus level.
		return prop.getProperty(Integer.toString(dailyReports.day + 1));

	}

	/*
	 * @par query @return returns the properties for total impressions based on query focus
	 */
	protected Properties getPropImpressions(Query query) {
		// Any query type other than focus level zero or one is treated as focus level two.
		if (query.getType() == QueryType.FOCUS_LEVEL_ZERO)
			return f0total;
		else if (query.getType() == QueryType.FOCUS_LEVEL_ONE)
			return f1total;
		else
			return f2total;
	}

	/*
	 * @par query @return returns the appropriate properties based on the focus level of
	 * the query
	 */
	protected Properties getPropProportions(Query query) {
		if (query.getType() == QueryType.FOCUS_LEVEL_ZERO)
			return f0map;
		else if (query.getType() == QueryType.FOCUS_LEVEL_ONE)
			return f1map;
		else
			return f2map;
	}

	/*
	 * Initialize data structures and read from the files
	 */
	@Override
	public void init(GameInfo gameInfo, Log log, Config config) {
		// super.init must come first, because readData uses config and log.
		super.init(gameInfo, log, config);
		proportions = new HashMap<Query, Double>();
		impressions = new HashMap<Query, Double>();
		readData();
		// ud_learning_w must be present and numeric, or Double.valueOf throws.
		weight = Double.valueOf(config.getProperty("ud_learning_w"));
		log.info("LearnedUserDistr", "init", "initialized ud");
	}

	/*
	 * Read from the files storing the model data. (past data for Fl proportion for
	 * each day + total number of Fl impressions for each day) Also read from a file
	 * for keeping track of the number of games we have played
	 */
	protected void readData() {
		String f0fname = config.getProperty("f0_filename");
		String f1fname = config.getProperty("f1_filename");
		String f2fname = config.getProperty("f2_filename");
		String f0tot_fname = config.getProperty("f0_tot_filename");
		String f1tot_fname = config.getProperty("f1_tot_filename");
		String f2tot_fname = config.getProperty("f2_tot_filename");
		String ngamesfname = config.getProperty("num_games_filename");

		String f0path = Constants.logDataDir + f0fname;
		String f1path = Constants.logDataDir + f1fname;
		String f2path = Constants.logDataDir + f2fname;
		String f0totalPath = Constants.logDataDir + f0tot_fname;
		String f1totalPath = Constants.logDataDir + f1tot_fname;
		String f2totalPath = Constants.logDataDir + f2tot_fname;
		String numgamesPath = Constants.logDataDir + ngamesfname;

		// read the data from storage files
		f0map = getMap(f0path);
		f1map = getMap(f1path);
		f2map = getMap(f2path);

		f0total = getMap(f0totalPath);
		f1total = getMap(f1totalPath);
		f2total = getMap(f2totalPath);

		// num_games file read
		numGames = getMap(numgamesPath);
		String numGamesStr = numGames.getProperty("num_games");
		String udUpd = config.getProperty("ud_upd");
		// if this is the first time, set values to default
		if ((numGamesStr == null) || (numGamesStr.equals(""))) {
			numGamesInt = 0;
			numGames.setProperty("num_games", "0");
			udUpdate = 0;

			log.warning("LearnedUserDistr", "readData", "problem reading num_games");

		} else {
			// ud_upd is parsed only here, so it must then be present and an integer.
			numGamesInt = Integer.valueOf(numGamesStr);
			udUpdate = Integer.valueOf(udUpd);

		}
		log.info("LearnedUserDistr", "readData", "ud_upd=" + udUpdate);
	}

	/*
	 * Given a file with a Properties map in it, get the map and return as
	 * a Properties object
	 * 
	 * @par file name
	 * 
	 * @return Properties object loaded with the file data.
	 */
	protected Properties getMap(String path) {
		// If the file is missing or unreadable, this returns an empty Properties, so every lookup
		// misses and callers fall back to defaults or reports.
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (Exception e) {
			log.severe("LearnedUserDistr", "getMap", "Failed to read Fl file " + path);
			System.out.println("Failed to read Fl file " + path);
		}
		try {
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			log.severe("LearnedUserDistr", "getMap", "Failed to load Fl file properties " + path + ": " + e.getMessage());
			System.out.println("Failed to load Fl file properties " + path + ".");
		}
		return props;
	}

	/*
	 * Store the data into model files
	 */
	protected void writeData() {
		String f0fname = config.getProperty("f0_filename");
		String f1fname = config.getProperty("f1_filename");
		String f2fname = config.getProperty("f2_filename");
		String f0tot_fname = config.getProperty("f0_tot_filename");
		String f1tot_fname = config.getProperty("f1_tot_filename");
		String f2tot_fname = config.getProperty("f2_tot_filename");
		String ngamesfname = config.getProperty("num_games_filename");

		String f0path = Constants.logDataDir + f0fname;
		String f1path = Constants.logDataDir + f1fname;
		String f2path = Constants.logDataDir + f2fname;
		String f0totalPath = Constants.logDataDir + f0tot_fname;
		String f1totalPath = Constants.logDataDir + f1tot_fname;
		String f2totalPath = Constants.logDataDir + f2tot_fname;
		String numgamesPath = Constants.logDataDir + ngamesfname;

		// write the data to storage files

		storeData(f0path, f0map);
		storeData(f1path, f1map);
		storeData(f2path, f2map);

		// num_games is only incremented when data is written, so it counts games whose data has
		// been folded in.
		updateNumGames();
		storeData(numgamesPath, numGames);

		storeData(f0totalPath, f0total);
		storeData(f1totalPath, f1total);
		storeData(f2totalPath, f2total);

	}

	protected void updateNumGames() {
		numGamesInt += 1;
		numGames.setProperty("num_games", Integer.toString(numGamesInt));

	}

	/*
	 * Store data 'prop' into file with path 'path'
	 */
	protected void storeData(String path, Properties prop) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);

		} catch (Exception e) {
			log.severe("LearnedUserDistr", "storeData", "Failed to open output stream." + e.getMessage());
			System.out.println("Failed to open output stream" + e.getMessage());
		}
		try {
			prop.store(fos, "");
			fos.close();
		} catch (Exception e) {
			log.severe("LearnedUserDistr", "storeData", "Failed to store Fl data." + e.getMessage());
			System.out.println("Failed to store Fl data.");
		}
	}

	/*
	 * Learn Fl proportions and impressions from the latest day's reports.
	 */
	@Override
	public void updateState(DailyReports dr) {

		super.updateState(dr);
		// Day 0 has no reports to learn from.
		if (dailyReports.day == 0)
			return;

		// get conversions, impressions, clicks for each query from the reports,
		// and divide the actual conversion rate by the conversion rate we predicted
		// to get the Fl proportion, then update
		// (depending how many games we've played)
		// the properties that keep track of it
		double f0convRate = 0.0, f1convRate = 0.0, f2convRate = 0.0;
		double f0clicks = 0.0, f1clicks = 0.0, f2clicks = 0.0;
		double f0impressions = 0.0, f1impressions = 0.0, f2impressions = 0.0;
		double impressions, clicks, conversions;
		// update proportions for each query
		for (Query q : gameInfo.querySpace) {
			impressions = dailyReports.getLatestQueryReport().getImpressions(q);
			conversions = dailyReports.getLatestSalesReport().getConversions(q);
			clicks = dailyReports.getLatestQueryReport().getClicks(q);

			if (Double.isNaN(impressions))
				impressions = 0;

			if (Double.isNaN(conversions))
				conversions = 0;

			if (Double.isNaN(clicks))
				clicks = 0;
			// Queries with no clicks or no predicted conversion rate are skipped so the divisions
			// below stay finite. Their entries in the maps keep earlier values.
			if ((clicks == 0) || (dailyReports.getLastDayPrConv(q) == 0))
				continue;

			double actualConvRate = conversions / clicks;
			// The ratio of actual to predicted conversion rate is taken as the focused share. For
			// example, 3 conversions over 20 clicks is 0.15, and against a predicted 0.3 that
			// gives 0.5.
			double proportionFocused = actualConvRate / dailyReports.getLastDayPrConv(q);

			proportions.put(q, proportionFocused);
			this.impressions.put(q, impressions);
			if (q.getType() == QueryType.FOCUS_LEVEL_ZERO) {
				// This is a click-weighted sum; dividing by total clicks after the loop gives a
				// click-weighted mean.
				f0convRate += clicks * proportionFocused;
				f0impressions += impressions;
				f0clicks += clicks;
			} else {
				if (q.getType() == QueryType.FOCUS_LEVEL_ONE) {
					f1convRate += clicks * proportionFocused;
					f1impressions += impressions;
					f1clicks += clicks;
				} else { // F2
					f2convRate += clicks * proportionFocused;
					f2impressions += impressions;
					f2clicks += clicks;
				}
			}
		}
		// If a level had no counted clicks, this is 0/0, which gives NaN.
		f0convRate /= f0clicks;
		f1convRate /= f1clicks;
		f2convRate /= f2clicks;

		// update the stats for proportions
		updateProperty(filterConvRate(f0convRate), f0map);
		updateProperty(filterConvRate(f1convRate), f1map);
		updateProperty(filterConvRate(f2convRate), f2map);

		// update number of impressions, averaged over the 6 F1 and 9 F2 queries
		f1impressions /= 6.0;
		f2impressions /= 9.0;
		updateProperty(f0impressions, f0total);
		updateProperty(f1impressions, f1total);
		updateProperty(f2impressions, f2total);

	}

	/*
	 * Replace estimates greater than 1 (for conv>1 error) with 0.9
	 */
	protected double filterConvRate(double convRate) {
		// Values above 1 are capped at 0.9; a value of exactly 1 passes through.
		if (convRate <= 1)
			return convRate;
		else
			return 0.9;
	}

	/*
	 * Update the learned value of 'prop' for the element with the day=previous day
	 */
	protected void updateProperty(double curValue, Properties prop) {
		// Values are stored under day - 1, while readers look up day + 1.
		String oldProp = prop.getProperty(Integer.toString(dailyReports.day - 1));
		double newValue;
		// With no usable earlier value, or no earlier games, today's value is taken as is.
		// Otherwise a value of zero or less, or NaN, keeps the old one.
		if ((oldProp == null) || (oldProp.equals("")) || (oldProp.equals("NaN")) || (numGamesInt == 0))
			newValue = curValue;
		else {
			// if the new value is not 0, then combine the two
			if (curValue > 0) {
				// Running mean over games. For example, with 2 earlier games at 0.4 and today 0.7,
				// the result is (0.7 + 2*0.4)/3 = 0.5.
				newValue = curValue + numGamesInt * Double.valueOf(oldProp);
				newValue /= (double) (numGamesInt + 1);
			} else
				// if the new value is 0, then new value = old value
				newValue = Double.valueOf(oldProp);
		}
		prop.setProperty(Integer.toString(dailyReports.day - 1), Double.toString(newValue));

	}

	/*
	 * Call writeData() if we're supposed to be updating
	 */
	@Override
	public void cleanup() {
		log.info("LearnedUserDistr", "cleanup", "cleaning up");

		// Data is only written back when ud_upd was 1.
		if (udUpdate == 1) {
			log.info("LearnedUserDistr", "cleanup", "writing ud data");
			writeData();
		}
		// These maps are cleared so the next game does not see this game's report values.
		proportions.clear();
		impressions.clear();
	}

	

}
