// Stand-in for the Petri-net model library of the process-mining host: an inhibitor arc (place must be empty).
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;

public class InhibitorArc extends PetrinetEdge<Place, Transition> {
	public InhibitorArc(Place source, Transition target, String label) {
		super(source, target, label);
	}
}
