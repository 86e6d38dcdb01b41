// Stand-in for the game framework's StartInfo: the id of the simulation that starts.
package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

public class StartInfo implements Transportable {
	private final int simulationID;

	public StartInfo(int simulationID) {
		this.simulationID = simulationID;
	}

	public int getSimulationID() {
		return simulationID;
	}
}
