// Stand-in for the ad game's BankStatus: the advertiser's balance.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class BankStatus implements Transportable {
	private final double accountBalance;

	public BankStatus(double accountBalance) {
		this.accountBalance = accountBalance;
	}

	public double getAccountBalance() {
		return accountBalance;
	}
}
