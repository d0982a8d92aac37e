// Stand-in for the Petri-net model library of the process-mining host: the net, keeping its elements in the order added. Only nodes and arcs added
// here belong to the top level; a group's content lives in the group.
package org.ralvovik.models.graphbased.directed.petrinet.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.ralvovik.models.graphbased.directed.AbstractDirectedGraph;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/**
 * Keeps places, transitions, arcs and groups in lists in the order added and returns read-only
 * views of them. addGroup puts every group, nested ones too, in the net-wide list and also adds a
 * nested group to its parent's children. Nodes and arcs created here are never put in a group.
 * getArc compares nodes by identity and returns the earliest matching arc.
 */
public class PetrinetImpl extends AbstractDirectedGraph<PetrinetNode, PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode>>
		implements Petrinet {
	private final List<Place> places = new ArrayList<Place>();
	private final List<Transition> transitions = new ArrayList<Transition>();
	private final List<Arc> arcs = new ArrayList<Arc>();
	private final List<ExpandableSubNet> groups = new ArrayList<ExpandableSubNet>();

	public PetrinetImpl(String label) {
		super(label);
	}

	@Override
	public Collection<Place> getPlaces() {
		return Collections.unmodifiableList(places);
	}

	@Override
	public Collection<Transition> getTransitions() {
		return Collections.unmodifiableList(transitions);
	}

	@Override
	public Collection<PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode>> getEdges() {
		return Collections.unmodifiableList(arcs);
	}

	@Override
	public Place addPlace(String label) {
		Place p = new Place(label, this, null);
		places.add(p);
		return p;
	}

	@Override
	public Transition addTransition(String label) {
		Transition t = new Transition(label, this, null);
		transitions.add(t);
		return t;
	}

	private Arc add(Arc a) {
		arcs.add(a);
		return a;
	}

	@Override
	public Arc addArc(Place p, Transition t, int weight) {
		return add(new Arc(p, t, weight, null));
	}

	@Override
	public Arc addArc(Transition t, Place p, int weight) {
		return add(new Arc(t, p, weight, null));
	}

	@Override
	public Arc addArc(Place p, Transition t) {
		return addArc(p, t, 1);
	}

	@Override
	public Arc addArc(Transition t, Place p) {
		return addArc(t, p, 1);
	}

	@Override
	public Arc getArc(PetrinetNode source, PetrinetNode target) {
		for (Arc a : arcs) {
			if (a.getSource() == source && a.getTarget() == target) {
				return a;
			}
		}
		return null;
	}

	@Override
	public Collection<ExpandableSubNet> getGroups() {
		return Collections.unmodifiableList(groups);
	}

	@Override
	public ExpandableSubNet addGroup(String label) {
		return addGroup(label, null);
	}

	@Override
	public ExpandableSubNet addGroup(String label, ExpandableSubNet parent) {
		ExpandableSubNet esn = new ExpandableSubNet(label, parent);
		groups.add(esn);
		if (parent != null) {
			parent.addChild(esn);
		}
		return esn;
	}
}
