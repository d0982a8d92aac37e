/*
 * Exposes a PetrinetGraph as the top level of INetDataSource. Places and transitions are read from
 * the graph on every call. Arcs and subnets are collected once in the constructor, so later
 * changes to the graph's edges or groups are not seen. Each top-level group becomes a
 * SubNetDataSource with this source as its parent.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/**
 * The top level of a net; its subnets are built once, so the same objects are returned on each
 * call.
 */
public class PetriNetDataSource implements INetDataSource {
	private PetrinetGraph net;
	/**
	 * Only edges that are Arc instances are kept, so the default in/out-edge, start-place and
	 * end-place lookups see only those.
	 */
	private Collection<Arc> arcs = new ArrayList<Arc>();
	private Vector<SubNetDataSource> subnets = new Vector<SubNetDataSource>();

	public PetriNetDataSource(PetrinetGraph net) {
		this.net = net;
		for (PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode> e : net.getEdges()) {
			if (e instanceof Arc) arcs.add((Arc) e);
		}
		for (ExpandableSubNet esn : net.getGroups()) {
			// Groups that have a parent are not added at this level; only groups without one start
			// a subnet here.
			if (esn.getParent() == null) subnets.add(new SubNetDataSource(esn, this));
		}
	}

	public Collection<Place> getPlaces() {
		return net.getPlaces();
	}

	public Collection<Transition> getTransitions() {
		return net.getTransitions();
	}

	public Collection<Arc> getEdges() {
		return arcs;
	}

	public Vector<SubNetDataSource> getSubnets() {
		return subnets;
	}
}
