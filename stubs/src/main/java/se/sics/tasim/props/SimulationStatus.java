// Stand-in for the game framework's SimulationStatus: the day that starts.
package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

public class SimulationStatus implements Transportable {
	private final int currentDate;

	public SimulationStatus(int currentDate) {
		this.currentDate = currentDate;
	}

	public int getCurrentDate() {
		return currentDate;
	}
}
