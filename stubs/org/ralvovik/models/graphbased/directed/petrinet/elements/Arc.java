// Stand-in for the Petri-net model library of the process-mining host: an arc moving weight tokens; its label is the weight.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

public class Arc extends PetrinetEdge<PetrinetNode, PetrinetNode> {
	private final int weight;

	public Arc(PetrinetNode source, PetrinetNode target, int weight, ExpandableSubNet parent) {
		// The parent is not kept in this stub, unlike the library's arc.
		super(source, target, String.valueOf(weight));
		this.weight = weight;
	}

	public int getWeight() {
		return weight;
	}
}
