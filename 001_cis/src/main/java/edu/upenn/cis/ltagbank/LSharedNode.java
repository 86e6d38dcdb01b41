package edu.upenn.cis.ltagbank;

import java.util.Vector;

/**
 * Node of a shared derivation forest. visit makes a shared node be processed once per pass, so
 * clearVisit must run between passes.
 */
public class LSharedNode {
	public boolean visit;		// whether it has been visited
	public Vector compo = new Vector();	// the composition processes that generate the derivation
	public String root;		// the root node label of the derivation tree
	public double max;		// record the max inside probability

	public LSharedNode() {
		visit = false;
	}

	/**
	 * Clearing stops at an unvisited node. This relies on a visited node's children being visited
	 * too.
	 */
	public void clearVisit() {
		// if finds false, then all children have been cleared
		if (visit == false) return;

		visit = false;

		for (int i=0; i<compo.size(); i++) {
			LComposition c = (LComposition) compo.get(i);
			for (int j=0; j<c.childnode.length; j++) {
				if (c.childnode[j] != null)
					c.childnode[j].clearVisit();
			}
		}
	}

	public void collect() {
		if (visit) return;	// meaning it has been collected

		// collect prob feature from each composition
		for (int i=0; i<compo.size(); i++) {
			((LComposition) compo.get(i)).collect();
		}

		visit = true;
	}

	/**
	 * Post-order: children are queued before their parent, each node once, giving a bottom-up
	 * order.
	 */
	public void Thread(Vector queue) {
		if (visit) return;

		for (int i=0; i<compo.size(); i++) {
			LComposition c = (LComposition) compo.get(i);
			for (int j=0; j<c.childnode.length; j++) {
				if (c.childnode[j] != null)
					c.childnode[j].Thread(queue);
			}
		}

		queue.add(this);
		visit = true;
	}

	/**
	 * No visit guard here, so callers drive each node once, for example through the Thread queue.
	 */
	public void Inside() {
		for (int i=0; i<compo.size(); i++)
			((LComposition) compo.get(i)).Inside();
	}

	public void Outside() {
		for (int i=0; i<compo.size(); i++)
			((LComposition) compo.get(i)).Outside();
	}

	public void MaxP1(double max)
	{
		for (int i=0; i<compo.size(); i++)
			((LComposition) compo.get(i)).MaxP1(max);
	}

	public void MaxP2(double max)
	{
		for (int i=0; i<compo.size(); i++)
			((LComposition) compo.get(i)).MaxP2(max);
	}

	public void printShared() {
		if (visit) return;

		for (int i=0; i<compo.size(); i++) {
			((LComposition) compo.get(i)).printCompo();
		}

		visit = true;
	}
}
