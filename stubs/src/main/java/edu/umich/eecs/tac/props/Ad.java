// Stand-in for the ad game's Ad: generic, or showing one product.
package edu.umich.eecs.tac.props;

public class Ad {
	private final Product product;

	public Ad() {
		this(null);
	}

	public Ad(Product product) {
		this.product = product;
	}

	public boolean isGeneric() {
		return product == null;
	}

	public Product getProduct() {
		return product;
	}
}
