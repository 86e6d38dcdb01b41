/*
 * Gives a fixed user model from hard-coded population counts and never reads the stored reports or
 * config. totalActiveUsers adds a share of the informational searchers to the focused users of the
 * query's level. proportionQuery splits that total into focused and informational fractions.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;
import edu.upenn.cis.tac.aa.agents.common.UserType;

/*
 * Fixed user distribution based on default population sizes.
 */
public class SimpleUserDistr extends AbstractUserDistrEstimator {

	
	protected int numIS = 1350;
	protected int numF0 = 2250;
	protected int numF1 = 750; // 250*3
	protected int numF2 = 250;
	/**
	 * Counts users across all queries: 1350 + 2250 + 6*750 + 9*250 = 10350.
	 */
	protected int totalSearchUsers = numIS + numF0 + 6*numF1+9*numF2;
	
	
	protected int totalActiveUsers() {
		return totalSearchUsers;
	}

	/**********************************
	 * Methods that study the user model
	 */
	public double proportion(UserType ut) {
		if (ut == UserType.F0) {
			return (double) numF0 / totalSearchUsers;
		} else if (ut == UserType.F1) {
			return (double) numF1 / totalSearchUsers;
		} else if (ut == UserType.F2) {
			return (double) numF2 / totalSearchUsers;
		}
		return (double) numIS / totalSearchUsers;
	}

	public int totalActiveUsers(Query q) {
		QueryType qt = q.getType();
		if (qt == QueryType.FOCUS_LEVEL_ZERO) {
			return numF0 + (numIS / 3);
		} else if (qt == QueryType.FOCUS_LEVEL_ONE) {
			// Integer division gives 1350/9 = 150, then 150/2 = 75, so the total is 825; level two
			// gives 250 + 50 = 300.
			return numF1 + (numIS / 9) / 2;
		} else {
			return numF2 + (numIS / 9) / 3;
		}
	}

	public double proportionQuery(UserType ut, Query q) {
		QueryType qt = q.getType();
		double totalUsers = totalActiveUsers(q);

		if (qt == QueryType.FOCUS_LEVEL_ZERO) {
			double numISF0 = totalUsers - numF0;
			if (ut == UserType.F0) {
				// Dividing by the double total keeps the fraction, for example 2250/2700 ≈ 0.833.
				return numF0 / totalUsers;
			} else if (ut == UserType.IS) {
				return numISF0 / totalUsers;
			}
		} else if (qt == QueryType.FOCUS_LEVEL_ONE) {
			double numISF1 = totalUsers - numF1;
			if (ut == UserType.F1) {
				return numF1 / totalUsers;
			} else if (ut == UserType.IS) {
				return numISF1 / totalUsers;
			}
		} else if (qt == QueryType.FOCUS_LEVEL_TWO) {
			double numISF2 = totalUsers - numF2;
			if (ut == UserType.F2) {
				return numF2 / totalUsers;
			} else if (ut == UserType.IS) {
				return numISF2 / totalUsers;
			}
		}
		// Reached when the user type does not fit the query's level, such as F1 on a level-zero
		// query.
		System.out.println("BIZARRE!!");
		return 0.0;
	}

}
