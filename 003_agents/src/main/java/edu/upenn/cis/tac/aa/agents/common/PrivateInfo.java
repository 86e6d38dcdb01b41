package edu.upenn.cis.tac.aa.agents.common;

import edu.umich.eecs.tac.props.Query;

import java.util.HashMap;
import java.util.Map;

/**
 * One draw of an advertiser's private information. It keeps its own copy of the effects, since
 * PrivateInfoDistr hands the same map to every draw.
 */
public class PrivateInfo {
	String manSpecialty;
	String compSpecialty;
	int capacity;
	Map<Query, Double> advEffects;

	public PrivateInfo(String man, String comp, int capacity, Map<Query, Double> effects) {
		manSpecialty = man;
		compSpecialty = comp;
		this.capacity = capacity;
		advEffects = new HashMap<Query, Double>(effects);
	}

	public String getManSpecialty() {
		return manSpecialty;
	}

	public String getCompSpecialty() {
		return compSpecialty;
	}

	public int getCapacity() {
		return capacity;
	}

	/**
	 * 0 for a query without an effect.
	 */
	public double getAdvEffect(Query query) {
		Double effect = advEffects.get(query);
		return effect == null ? 0.0 : effect;
	}

	public void cleanup() {
		advEffects.clear();
	}
}
