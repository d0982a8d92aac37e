// Stand-in for the Petri-net model library of the process-mining host: a reset arc (empties the place).
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;

public class ResetArc extends PetrinetEdge<Place, Transition> {
	public ResetArc(Place source, Transition target, String label) {
		super(source, target, label);
	}
}
