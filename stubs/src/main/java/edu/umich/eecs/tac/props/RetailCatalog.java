// Stand-in for the ad game's RetailCatalog: the manufacturers and components on sale.
package edu.umich.eecs.tac.props;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import se.sics.isl.transport.Transportable;

/**
 * Keeps copies of the given names, without duplicates, in first-seen order.
 */
public class RetailCatalog implements Transportable {
	private final Set<String> manufacturers;
	private final Set<String> components;

	public RetailCatalog(Collection<String> manufacturers, Collection<String> components) {
		this.manufacturers = new LinkedHashSet<String>(manufacturers);
		this.components = new LinkedHashSet<String>(components);
	}

	public Set<String> getManufacturers() {
		return manufacturers;
	}

	public Set<String> getComponents() {
		return components;
	}
}
