// Stand-in for the ad game's Product: a manufacturer and a component.
package edu.umich.eecs.tac.props;

public class Product {
	private final String manufacturer;
	private final String component;

	public Product(String manufacturer, String component) {
		this.manufacturer = manufacturer;
		this.component = component;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getComponent() {
		return component;
	}
}
