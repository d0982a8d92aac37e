package org.ralvovik.processprofiler3d.compviz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/**
 * One level of a hierarchical net: its own places, transitions and arcs; the levels below are
 * reached through getSubnets, each standing for one transition of this level.
 */
public interface INetDataSource {
	Collection<Place> getPlaces();

	Collection<Transition> getTransitions();

	Collection<Arc> getEdges();

	Vector<SubNetDataSource> getSubnets();

	/**
	 * Arc ends are compared by identity, so the node must be the same object the arc holds. Each
	 * call scans every arc of this level.
	 */
	default Collection<Arc> getInEdges(PetrinetNode node) {
		Collection<Arc> lst = new ArrayList<Arc>();
		for (Arc a : getEdges()) {
			if (a.getTarget() == node) lst.add(a);
		}
		return lst;
	}

	default Collection<Arc> getOutEdges(PetrinetNode node) {
		Collection<Arc> lst = new ArrayList<Arc>();
		for (Arc a : getEdges()) {
			if (a.getSource() == node) lst.add(a);
		}
		return lst;
	}

	/** The first place of this level without incoming arc, or null. */
	default Place getStartPlace() {
		for (Place p : getPlaces()) {
			if (getInEdges(p).isEmpty()) return p;
		}
		return null;
	}

	/** The first place of this level without outgoing arc, or null. */
	default Place getEndPlace() {
		for (Place p : getPlaces()) {
			if (getOutEdges(p).isEmpty()) return p;
		}
		return null;
	}

	/** The transition whose "PNMLSubnetId" is the subnet's page id, or null. */
	default Transition getTransitionForSubnet(SubNetDataSource sn) {
		for (Transition t : getTransitions()) {
			// A transition without the attribute never matches.
			if (sn.getLabel().equals(t.getAttributeMap().get("PNMLSubnetId"))) return t;
		}
		return null;
	}

	default SubNetDataSource getSubnetForTransition(Transition t) {
		for (SubNetDataSource sn : getSubnets()) {
			// Matching is by identity with the transition found for each subnet.
			if (getTransitionForSubnet(sn) == t) return sn;
		}
		return null;
	}

	default boolean hasSubnet(Transition t) {
		return getSubnetForTransition(t) != null;
	}

	/** The transitions of this level and of every level below. */
	default Collection<Transition> getAllTransitions() {
		// A new list, filled depth-first: this level first, then each subnet with its own levels
		// below it.
		Collection<Transition> lst = new ArrayList<Transition>(getTransitions());
		for (SubNetDataSource sn : getSubnets()) {
			lst.addAll(sn.getAllTransitions());
		}
		return lst;
	}
}
