package edu.upenn.cis.tac.aa.agents.common;

/**
 * An advertiser in a simulated auction: its bid and quality score. Publisher tells players apart
 * by identity of the object.
 */
public class Player {
	String identity;
	double bid;
	double qualityScore;

	public Player(String identity) {
		this.identity = identity;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getQualityScore() {
		return qualityScore;
	}

	public void setQualityScore(double qualityScore) {
		this.qualityScore = qualityScore;
	}
}
