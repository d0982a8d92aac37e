// Stand-in for the Petri-net model library of the process-mining host: an inhibitor arc (place must be empty).
// The project only checks whether an arc is one; nothing here makes one.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;

public class InhibitorArc extends PetrinetEdge<Place, Transition> {
	private InhibitorArc() {
		super(null, null, null);
	}
}
