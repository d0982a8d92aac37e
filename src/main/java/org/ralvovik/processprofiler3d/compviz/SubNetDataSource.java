/*
 * Wraps one expandable subnet as a net data source. The constructor sorts the subnet's direct
 * children into places, transitions and arcs, and wraps each nested subnet in a new instance whose
 * parent is this one, so building the outermost instance builds the whole tree of subnets at once.
 * Children of any other type are dropped. The getters return the stored collections themselves, so
 * a caller's changes show in later calls.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.DirectedGraphElement;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/** One subnet (group) of a net: the group's own children, and the groups nested in it. */
public class SubNetDataSource implements INetDataSource {
	private ExpandableSubNet esn;
	private INetDataSource parent;
	private Collection<Place> places = new ArrayList<Place>();
	private Collection<Transition> transitions = new ArrayList<Transition>();
	private Collection<Arc> arcs = new ArrayList<Arc>();
	private Vector<SubNetDataSource> subnets = new Vector<SubNetDataSource>();

	public SubNetDataSource(ExpandableSubNet esn, INetDataSource parent) {
		this.esn = esn;
		this.parent = parent;
		// Each child lands in the first branch whose type matches; recursion depth follows the
		// nesting depth of the subnets.
		for (DirectedGraphElement e : esn.getChildren()) {
			if (e instanceof Place) places.add((Place) e);
			else if (e instanceof Transition) transitions.add((Transition) e);
			else if (e instanceof Arc) arcs.add((Arc) e);
			else if (e instanceof ExpandableSubNet) subnets.add(new SubNetDataSource((ExpandableSubNet) e, this));
		}
	}

	/** The page id of the subnet. */
	public String getLabel() {
		return esn.getLabel();
	}

	public INetDataSource getParent() {
		return parent;
	}

	public Collection<Place> getPlaces() {
		return places;
	}

	public Collection<Transition> getTransitions() {
		return transitions;
	}

	public Collection<Arc> getEdges() {
		return arcs;
	}

	public Vector<SubNetDataSource> getSubnets() {
		return subnets;
	}
}
