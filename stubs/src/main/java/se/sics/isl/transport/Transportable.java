// Stand-in for the game framework's Transportable: marks what can travel in a message.
package se.sics.isl.transport;

public interface Transportable {
}
