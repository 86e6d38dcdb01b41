// Stand-in for the ad game's Query: a manufacturer and a component, either of them null when
// the search does not name it.
package edu.umich.eecs.tac.props;

import java.util.Objects;

public class Query {
	private final String manufacturer;
	private final String component;

	public Query(String manufacturer, String component) {
		this.manufacturer = manufacturer;
		this.component = component;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getComponent() {
		return component;
	}

	public QueryType getType() {
		if (manufacturer == null && component == null)
			return QueryType.FOCUS_LEVEL_ZERO;
		if (manufacturer == null || component == null)
			return QueryType.FOCUS_LEVEL_ONE;
		return QueryType.FOCUS_LEVEL_TWO;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Query))
			return false;
		Query q = (Query) o;
		return Objects.equals(manufacturer, q.manufacturer) && Objects.equals(component, q.component);
	}

	public int hashCode() {
		return Objects.hash(manufacturer, component);
	}

	public String toString() {
		return "(" + manufacturer + "," + component + ")";
	}
}
