package edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.UserType;

import java.util.Properties;

/*
 * Estimate imp likelihood and num active users for exactly those queries that
 * we learned and assign default values for others
 */
public class SimpleLearnedUserDistr extends LearnedUserDistr {

	/*
	 * @par query @par type
	 *
	 * @return the proportion of fs for a user type on a given day
	 */

	public double proportionQuery(UserType ut, Query q) {
		// This ignores the latest reports; only learned values from earlier games are used, with
		// defaults when none exist.
		if ((numGamesInt == 0))
			return defaultProp;

		double learnedProportion = 0.0;
		String learnedPropStr = getLearnedStr(q, getPropProportions(q));
		if ((learnedPropStr == null) || (learnedPropStr.equals("NaN")) || (learnedPropStr.equals("")))
			return defaultProp;

		learnedProportion = Double.valueOf(learnedPropStr);

		return learnedProportion;

	}

	/*
	 * @par query @par type
	 *
	 * @return total number of active users (including all of IS) for a user type
	 */

	public int totalActiveUsers(Query q) {
		if ( (numGamesInt == 0))
			return defaultActiveUsers;


		String learnedImpressionsStr = getLearnedStr(q, getPropImpressions(q));
		if ((learnedImpressionsStr == null) || (learnedImpressionsStr.equals("NaN")) || (learnedImpressionsStr.equals("")))
			return defaultActiveUsers;

		int learnedImpressions = (int) Math.round(Double.valueOf(learnedImpressionsStr));

		return learnedImpressions;

	}

	/*
	 * @par query @par property passed @return string that has the learned value of
	 * passed prop for the day after the current day
	 */
	protected String getLearnedStr(Query query, Properties prop) {
		
		return prop.getProperty(Integer.toString(dailyReports.day + 1));
	}

	/**
	 * The parent still learns from each report, even though the estimates here do not use that
	 * learning.
	 */
	public void updateState(DailyReports dr) {

		super.updateState(dr);

	}

	/*
	 * Clear the per-game state without writing any data
	 */
	@Override
	public void cleanup() {
		// Unlike the parent, this never writes, so num_games and the learned files are left
		// unchanged.
		proportions.clear();
		impressions.clear();
	}

}
