// Stand-in for the game framework's agent base class: the host names the agent, hands it messages
// and the start and end of each simulation, and takes the messages it sends.
package se.sics.tasim.aw;

import se.sics.isl.transport.Transportable;

public abstract class Agent {
	String name;
	GameServer server;

	public String getName() {
		return name;
	}

	protected void sendMessage(String receiver, Transportable content) {
		server.deliver(new Message(receiver, content));
	}

	protected abstract void messageReceived(Message message);

	protected abstract void simulationSetup();

	protected abstract void simulationFinished();
}
