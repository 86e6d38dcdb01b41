// Stand-in for the ad game's QueryType: how many of manufacturer and component a query names.
package edu.umich.eecs.tac.props;

public enum QueryType {
	FOCUS_LEVEL_ZERO,
	FOCUS_LEVEL_ONE,
	FOCUS_LEVEL_TWO
}
