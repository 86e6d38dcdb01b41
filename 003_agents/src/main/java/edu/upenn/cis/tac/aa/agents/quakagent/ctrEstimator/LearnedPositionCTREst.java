/*
 * Estimates click-through rate by query and ad position, blending this game's observed CTRs with
 * averages learned in earlier games. For each query it keeps, per position, a running sum of daily
 * CTRs and a sample count. Past averages come from three property files, one per focus level, plus
 * a file counting finished games, all under Constants.logDataDir. getCTR mixes the two sources
 * with weight ctr_learning_w. When pctr_upd is 1, cleanup folds this game's per-level averages
 * into the files and raises the game count. init must run before getCTR or updateState, because it
 * creates the per-query arrays.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.Constants;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.PrivateInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LearnedPositionCTREst extends AbstractPositionCTREst {

	/**
	 * Set from pctr_upd; only 1 makes cleanup write the files.
	 */
	int pctrUpdate;
	double weight;
	/**
	 * Stored averages for focus levels zero, one and two, keyed by the 1-based position as a
	 * string.
	 */
	Properties f0map;
	Properties f1map;
	Properties f2map;

	/**
	 * Map from Queries to an array which keeps the running sum of CTRs for each
	 * position.
	 */
	Map<Query, Double[]> positionCTRs;
	Map<Query, Integer[]> numSamples;
	protected Properties numGames;
	/**
	 * Number of games already folded into the files; while 0, getCTR uses only this game's data.
	 */
	int numGamesInt;

	/**
	 * Replaced in init by num_pos; array index i holds position i + 1.
	 */
	int NUM_POS = 5;

	public LearnedPositionCTREst() {

		positionCTRs = new HashMap<Query, Double[]>();
		numSamples = new HashMap<Query, Integer[]>();
	}

	@Override
	public double getCTR(PrivateInfo pi, Query query, int position, Ad ad,
			double bid) {
		if (position == 0)
			return 0d;
		// Bids of 0.25 or less, like positions past NUM_POS, are estimated at 0.
		if (bid <= 0.25)
			return 0d;
		if (NUM_POS == 0) {
			System.out
					.println("PROBLEM: specify the number of positions in the config file.");
			System.exit(1);
		}
		if (position > NUM_POS)
			return 0.d;

		double runningCtrs = 0d;
		if (numSamples.get(query)[position - 1] > 0) {
			runningCtrs = positionCTRs.get(query)[position - 1]
					/ numSamples.get(query)[position - 1];
		}

		if (numGamesInt == 0)
			return runningCtrs;
		// The stored value comes from the file of the query's focus level, keyed by the 1-based
		// position.
		Properties fmap = f0map;
		if (query.getType() == QueryType.FOCUS_LEVEL_ONE)
			fmap = f1map;
		else if (query.getType() == QueryType.FOCUS_LEVEL_TWO)
			fmap = f2map;
		String learnedPosStr = fmap.getProperty(Integer.toString(position));
		double learnedPosCtr = CommonFunctions.getDoubleFromStr(learnedPosStr,
				"LearnedPositionCTREst::ctrEst", log);
		// A stored 0 falls back to the running average, and with no running average the stored
		// value is used alone; e.g. weight 0.3, running 0.1 and learned 0.2 give 0.7 * 0.1 + 0.3 *
		// 0.2 = 0.13.
		if (learnedPosCtr == 0d)
			return runningCtrs;
		if (runningCtrs==0d)
			return learnedPosCtr;
		return ((1.0d - weight) * runningCtrs + weight * learnedPosCtr);
	}

	@Override
	public void init(GameInfo gameInfo, Log log, Config config) {
		super.init(gameInfo, log, config);
		// The files are read before num_pos is parsed, and the arrays are then sized by NUM_POS
		// and zero-filled for each query in querySpace.
		readData();
		String str = config.getProperty("num_pos");
		NUM_POS = CommonFunctions.getIntFromStr(str,
				"LearnedPositionCTREst::init", log);

		for (Query query : gameInfo.querySpace) {
			positionCTRs.put(query, new Double[NUM_POS]);
			numSamples.put(query, new Integer[NUM_POS]);
			for (int i = 0; i < NUM_POS; i++) {
				positionCTRs.get(query)[i] = 0d;
				numSamples.get(query)[i] = 0;
			}
		}
		weight = Double.valueOf(config.getProperty("ctr_learning_w"));
	}

	protected void readData() {
		String f0fname = config.getProperty("f0_ctr_filename");
		String f1fname = config.getProperty("f1_ctr_filename");
		String f2fname = config.getProperty("f2_ctr_filename");
		String ngamesfname = config.getProperty("num_games_ctr_filename");
		String f0path = Constants.logDataDir + f0fname;
		String f1path = Constants.logDataDir + f1fname;
		String f2path = Constants.logDataDir + f2fname;
		String numgamesPath = Constants.logDataDir + ngamesfname;
		// parse the files
		f0map = getMap(f0path);
		f1map = getMap(f1path);
		f2map = getMap(f2path);
		numGames = getMap(numgamesPath);
		String numGamesStr = numGames.getProperty("num_games");
		String pctrUpd = config.getProperty("pctr_upd");
		// A missing or empty count means no earlier games; the property is set to "0" so that it
		// is written back later.
		if (numGamesStr != null && !numGamesStr.equals("")) {
			numGamesInt = Integer.valueOf(numGamesStr);
		} else {
			numGamesInt = 0;
			numGames.setProperty("num_games", "0");
		}
		// pctr_upd must be an integer string, or Integer.valueOf throws NumberFormatException and
		// init fails.
		pctrUpdate = Integer.valueOf(pctrUpd);
	}

	protected Properties getMap(String path) {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (Exception e) {
			log.severe("LearnedPositionCTREst", "getMap","Failed to read Fl file " + path);
			System.out.println("Failed to read Fl file " + path);
		}
		// If opening failed, fis is null and load throws, which is caught, so a missing file
		// yields an empty Properties with both failures logged.
		try {
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			log.severe("LearnedPositionCTREst", "getMap","Failed to load Fl file properties " + path + ": " + e.getMessage());
			System.out.println("Failed to load Fl file properties " + path
					+ ".");
		}
		return props;
	}

	protected void writeData() {
		// The maps are merged before updateNumGames, so updateProperty weighs stored values by the
		// count of earlier games, not counting this one.
		updateMaps();
		String f0fname = config.getProperty("f0_ctr_filename");
		String f1fname = config.getProperty("f1_ctr_filename");
		String f2fname = config.getProperty("f2_ctr_filename");
		String ngamesfname = config.getProperty("num_games_ctr_filename");
		String f0path = Constants.logDataDir + f0fname;
		String f1path = Constants.logDataDir + f1fname;
		String f2path = Constants.logDataDir + f2fname;
		String numgamesPath = Constants.logDataDir + ngamesfname;
		storeData(f0path, f0map);
		storeData(f1path, f1map);
		storeData(f2path, f2map);
		updateNumGames();
		storeData(numgamesPath, numGames);
	}

	protected void updateNumGames() {
		numGamesInt += 1;
		numGames.setProperty("num_games", Integer.toString(numGamesInt));
	}

	protected void storeData(String path, Properties prop) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
		} catch (Exception e) {
			log.severe("LearnedPositionCTREst", "storeData", "Failed to open output stream." + e.getMessage());
			System.out.println("Failed to open output stream" + e.getMessage());
		}
		try {
			// Overwrites the file at path; if opening failed, the throw from storing to a null
			// stream is caught and logged.
			prop.store(fos, "");
			fos.close();
		} catch (Exception e) {
			log.severe("LearnedPositionCTREst", "storeData", "Failed to store Fl data." + e.getMessage());
			System.out.println("Failed to store Fl data.");
		}
	}

	@Override
	public void updateState(DailyReports dr) {
		super.updateState(dr);
		if (dailyReports.day == 0)
			return;
		for (Query q : gameInfo.querySpace) {
			int position = (int) dailyReports.getLatestQueryReport()
					.getPosition(q);
			double impressions = dailyReports.getLatestQueryReport()
					.getImpressions(q);
			double clicks = dailyReports.getLatestQueryReport().getClicks(q);

			if (position == 0)
				continue;

			// positions beyond the tracked range are skipped
			if (position > NUM_POS) {
				continue;
			}
			if (impressions == Double.NaN)
				impressions = 0d;
			if (clicks == Double.NaN)
				clicks = 0d;

			// A day with no impressions adds no sample; every other day adds its CTR as one
			// sample, whatever its impression volume.
			if (impressions == 0d)
				continue;
			double ctr = clicks / impressions;

			positionCTRs.get(q)[position - 1] += ctr;
			numSamples.get(q)[position - 1]++;
		}
	}

	protected void updateMaps() {
		double[] positionCTRF0 = new double[NUM_POS];
		double[] positionCTRF1 = new double[NUM_POS];
		double[] positionCTRF2 = new double[NUM_POS];
		int[] numSamplesF0 = new int[NUM_POS];
		int[] numSamplesF1 = new int[NUM_POS];
		int[] numSamplesF2 = new int[NUM_POS];

		for (Query query : gameInfo.querySpace) {
			double[] pos;
			int[] ns;
			// Queries are pooled by focus level, and any type other than zero or one counts as
			// level two.
			if (query.getType() == QueryType.FOCUS_LEVEL_ZERO) {
				pos = positionCTRF0;
				ns = numSamplesF0;
			} else if (query.getType() == QueryType.FOCUS_LEVEL_ONE) {
				pos = positionCTRF1;
				ns = numSamplesF1;
			} else {
				pos = positionCTRF2;
				ns = numSamplesF2;
			}
			for (int i = 0; i < NUM_POS; i++) {
				pos[i] += positionCTRs.get(query)[i];
				ns[i] += numSamples.get(query)[i];
			}
		}

		for (int i = 0; i < NUM_POS; i++) {
			// prevent divide by zero error
			if (numSamplesF0[i] == 0) {
				numSamplesF0[i] = 1;
				positionCTRF0[i] = 0d;
			}

			if (numSamplesF1[i] == 0) {
				numSamplesF1[i] = 1;
				positionCTRF1[i] = 0d;
			}
			if (numSamplesF2[i] == 0) {
				numSamplesF2[i] = 1;
				positionCTRF2[i] = 0d;
			}
			updateProperty(i + 1, positionCTRF0[i] / numSamplesF0[i], f0map);
			updateProperty(i + 1, positionCTRF1[i] / numSamplesF1[i], f1map);
			updateProperty(i + 1, positionCTRF2[i] / numSamplesF2[i], f2map);
		}
	}

	/**
	 * Update the property from file and the current pctr computed in this game.
	 */
	protected void updateProperty(int position, double curValue, Properties prop) {
		String oldProp = prop.getProperty(Integer.toString(position));
		double newValue = curValue;
		// if a stored value from earlier games exists, average it with the
		// current value
		if(oldProp!=null && !oldProp.equals("") && !oldProp.equals("NaN") && numGamesInt !=0){
			if (curValue>0d){
				newValue += numGamesInt * Double.valueOf(oldProp);
				newValue /= (numGamesInt + 1);
			}
			// if the new value is zero, use the old prop instead
			else
			{
				newValue = Double.valueOf(oldProp);
			}			
		}
		prop.setProperty(Integer.toString(position), Double.toString(newValue));
	}

	@Override
	public void cleanup() {
		System.out.println("Cleaning up");
		// Any value other than 1 leaves the files untouched.
		if (pctrUpdate == 1) {
			System.out.println("Writing data.");
			writeData();
		}
	}
}
