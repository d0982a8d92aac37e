// Stand-in for the Petri-net model library of the process-mining host: a reset arc (empties the place).
// The project only checks whether an arc is one; nothing here makes one.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;

public class ResetArc extends PetrinetEdge<Place, Transition> {
	private ResetArc() {
		super(null, null, null);
	}
}
