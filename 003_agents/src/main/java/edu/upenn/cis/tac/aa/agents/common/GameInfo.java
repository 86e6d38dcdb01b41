package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.AdvertiserInfo;
import edu.umich.eecs.tac.props.BankStatus;
import edu.umich.eecs.tac.props.PublisherInfo;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.ReserveInfo;
import edu.umich.eecs.tac.props.RetailCatalog;
import edu.umich.eecs.tac.props.SlotInfo;
import edu.upenn.cis.tac.aa.agents.quakagent.adSelector.AdSelector;
import edu.upenn.cis.tac.aa.agents.quakagent.bidder.Bidder;

import java.util.LinkedHashSet;
import java.util.Set;

import se.sics.tasim.props.StartInfo;

/**
 * What the agent knows of the current game: the server's game info messages, the query space and
 * its own modules.
 */
public class GameInfo {
	public StartInfo startInfo;
	public AdvertiserInfo advertiserInfo;
	public PublisherInfo publisherInfo;
	public SlotInfo slotInfo;
	public ReserveInfo reserveInfo;
	public RetailCatalog retailCatalog;
	public BankStatus bankStatus;

	public Set<Query> querySpace = new LinkedHashSet<Query>();

	/** True until the first bid of a game is sent. */
	public boolean startOfGame = true;
	/** Days in a game. */
	public int numDays = 60;
	public String myName;

	public Bidder bidder;
	public AdSelector adSelector;

	/** This advertiser's own private info, with its known values fixed in init. */
	public PrivateInfoDistr myPid = new PrivateInfoDistr();
	public ContinuationProbDistr continuationProbs = new ContinuationProbDistr();

	/**
	 * Every query of the catalog: none, a manufacturer, a component, or a manufacturer and a
	 * component named.
	 */
	public void createQuerySpace() {
		querySpace.clear();
		querySpace.add(new Query(null, null));
		for (String man : retailCatalog.getManufacturers())
			querySpace.add(new Query(man, null));
		for (String comp : retailCatalog.getComponents())
			querySpace.add(new Query(null, comp));
		for (String man : retailCatalog.getManufacturers())
			for (String comp : retailCatalog.getComponents())
				querySpace.add(new Query(man, comp));
	}

	public void init(Log log, Config config) {
		myPid.init(this, log, config);
		myPid.knowManSpec(advertiserInfo.getManufacturerSpecialty());
		myPid.knowCompSpec(advertiserInfo.getComponentSpecialty());
		myPid.knowCapacity(advertiserInfo.getDistributionCapacity());
	}

	/** The account balance of the latest bank status. */
	public double getProfit() {
		if (bankStatus == null)
			return 0.0;
		return bankStatus.getAccountBalance();
	}

	public void cleanup() {
		myPid.cleanup();
	}
}
