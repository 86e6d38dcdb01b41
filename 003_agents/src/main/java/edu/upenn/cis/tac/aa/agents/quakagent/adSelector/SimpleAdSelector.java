package edu.upenn.cis.tac.aa.agents.quakagent.adSelector;

import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.Product;
import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryType;

/**
 * A simple class for selecting the ad to post for each query.
 *
 */
public class SimpleAdSelector extends AbstractAdSelector {

	/* (non-Javadoc)
	 * @see AdSelector#getAd(edu.umich.eecs.tac.props.Query)
	 */
	public Ad getAd(Query q) {

		// Every call builds a new Ad, so callers get no shared instance.
		Ad ad = null;

		// cache constants
		QueryType qt = q.getType();
		String manufacturer = q.getManufacturer();
		String component = q.getComponent();
		String manufSpecialty = gameInfo.advertiserInfo.getManufacturerSpecialty();
		String componentSpecialty = gameInfo.advertiserInfo.getComponentSpecialty();

		// check focus level, manufacturer, component
		if (qt == QueryType.FOCUS_LEVEL_ZERO) {

			// no product, generic ad
			ad = new Ad();

		} else {

			// A focus-level-one query names only one of the two, so the missing half is filled
			// with this agent's specialty. For example, a manufacturer-only query yields a product
			// with our component specialty.
			if (manufacturer == null) {
				manufacturer = manufSpecialty;
			}
			if (component == null) {
				component = componentSpecialty;
			}

			Product product = new Product(manufacturer, component);
			ad = new Ad(product);
		}

		return ad;
	}

}
