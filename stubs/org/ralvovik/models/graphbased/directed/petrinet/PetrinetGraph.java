// Stand-in for the Petri-net model library of the process-mining host: a Petri net: places, transitions, arcs and groups (subnets).
package org.ralvovik.models.graphbased.directed.petrinet;

import java.util.Collection;

import org.ralvovik.models.graphbased.directed.DirectedGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

public interface PetrinetGraph extends DirectedGraph<PetrinetNode, PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode>> {
	Collection<Place> getPlaces();

	Collection<Transition> getTransitions();

	Place addPlace(String label);

	Transition addTransition(String label);

	Arc addArc(Place p, Transition t, int weight);

	Arc addArc(Transition t, Place p, int weight);

	Arc addArc(Place p, Transition t);

	Arc addArc(Transition t, Place p);

	/** The first arc from source to target, or null. */
	Arc getArc(PetrinetNode source, PetrinetNode target);

	Collection<ExpandableSubNet> getGroups();

	ExpandableSubNet addGroup(String label);

	ExpandableSubNet addGroup(String label, ExpandableSubNet parent);
}
