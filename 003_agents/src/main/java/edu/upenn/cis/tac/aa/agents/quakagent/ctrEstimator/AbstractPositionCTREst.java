/*
 * Base class for position-based click-through estimators built on the eta function in
 * CommonFunctions. getBaselineCTR applies that function to an advertiser effect and to the product
 * of targeting effect and promotion bonus. getAdvEffect inverts it from yesterday's observed CTR
 * when the private info does not already know the effect. updateState must have supplied reports
 * before getAdvEffect falls back to them.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.ctrEstimator;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Product;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

public abstract class AbstractPositionCTREst implements PositionCTREst {
	/**
	 * Holds information about the game.
	 */
	protected GameInfo gameInfo;

	/**
	 * Holds information about previous days.
	 */
	protected DailyReports dailyReports;
	/**
	 * Object responsible for logging info.
	 */
	Log log;

	/**
	 * Configuration data loaded from file.
	 */
	Config config;

	public void init(GameInfo gi, Log lg, Config conf) {
		this.gameInfo = gi;
		this.log = lg;
		this.config = conf;
	}

	/**
	 * Called at the end of each day to update the latest reports about the
	 * previous day.
	 * 
	 * @param dr
	 *            Reports about the previous day.
	 */
	public void updateState(DailyReports dr) {
		dailyReports = dr;
	}

	public double getAdvEffect(Ad ad, Query query) {
		if (gameInfo.myPid.knowAdvEffect(query)) {
			return gameInfo.myPid.getAdvEffect(query);
		}
		QueryReport qr = dailyReports.getLatestQueryReport();
		// Only position 1 or no position (0) is used to infer the effect; any lower position
		// returns 0.
		int position = (int) qr.getPosition(query);
		if (position > 1)
			return 0.0d;
		int numPromoted = qr.getPromotedImpressions(query);
		// Just under the promoted reserve the bonus is 1; after promoted impressions the reserve
		// itself earns the promoted bonus for position 1, if at least one promoted slot exists.
		double bid = gameInfo.reserveInfo.getPromotedReserve() - 0.01d;
		if (numPromoted > 0)
			bid = gameInfo.reserveInfo.getPromotedReserve();
		int impressions = dailyReports.getLatestQueryReport().getImpressions(
				query);
		int clicks = dailyReports.getLatestQueryReport().getClicks(query);
		// With no impressions there is no observed CTR, so 0 is returned instead of dividing by
		// zero.
		if (impressions == 0)
			return 0.0d;
		double actualCtr = (double) clicks / impressions;
		double TE = getTargetEffect(ad, query);
		double pro = getPromotionBonus(1, bid);
		return CommonFunctions.inverseEtaFunction(TE * pro, actualCtr);
	}

	public double getBaselineCTR(Ad ad, double advEffect, Query query,
			int position, double bid) {
		double TE = getTargetEffect(ad, query);
		double pro = getPromotionBonus(position, bid);
		double baselineCTR = CommonFunctions.etaFunction(advEffect, TE * pro);
		return baselineCTR;
	}

	protected double getTargetEffect(Ad ad, Query query) {
		// special case is the ad is generic
		if (ad.isGeneric())
			return 1.0d;
		Product adProduct = ad.getProduct();
		String manAd = adProduct.getManufacturer();
		String compAd = adProduct.getComponent();
		String manQ = query.getManufacturer();
		String compQ = query.getComponent();
		double TE = 1.0d;
		if (ad.isGeneric()) {
			return 1.0;
		}
		// An exact match on both manufacturer and component gives 1.5, and every other non-generic
		// ad ends with 0.6666666666666666.
		if (manAd.equals(manQ) && compAd.equals(compQ)) {
			// ad matches the query exactly
			TE = 1.5;
		}

		else if (manAd.equals(manQ) && compAd.equals(compQ)) {
			if (manQ == null) {
				if (compAd.equals(compQ)) {
					TE = 0.0;
				}
			} else {
				if (manAd.equals(manQ)) {
					TE = 0.0;
				}
			}
		} else {
			TE = 0.6666666666666666;
		}
		return TE;
	}

	protected double getPromotionBonus(int position, double bid) {
		double pro = 1.0d;
		// if bid doesn't reach promoted level, promotion bonus is 1
		if (bid < gameInfo.reserveInfo.getPromotedReserve())
			return pro;
		int numProSlots = gameInfo.slotInfo.getPromotedSlots();
		double bonus = gameInfo.slotInfo.getPromotedSlotBonus();
		// Positions count from 1; e.g. with 2 promoted slots and a bonus of 0.5, positions 1 and 2
		// get 1.5 and position 3 gets 1.
		if (position <= numProSlots) {
			pro = 1 + bonus;
		}
		return pro;
	}
	
	public void cleanup(){
		return;
	}
}
