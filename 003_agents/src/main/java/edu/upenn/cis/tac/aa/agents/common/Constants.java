package edu.upenn.cis.tac.aa.agents.common;

/**
 * Values shared by the agent's modules.
 */
public class Constants {

	/**
	 * Candidate bids, ascending. SimpleBidder and ConstantBidPred read indexes 0, 1 and 5, and
	 * OnlineLearningBidder makes one expert of each.
	 */
	public static final double[] BID_VALUES = { 0.1, 0.3, 0.5, 0.7, 0.9, 1.2, 1.5, 2.0 };

	/**
	 * Folder of the learned data files and the game logs, ending with a separator. Set with
	 * -DlogDataDir=...; the default is relative to the repository root.
	 */
	public static String logDataDir = System.getProperty("logDataDir", "003_agents/data/");
}
