// Stand-in for the Petri-net model library of the process-mining host: a place.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.AbstractDirectedGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

public class Place extends PetrinetNode {
	/** Does not add the place to the graph; a subnet's place is added to its group instead. */
	public Place(String label, AbstractDirectedGraph<?, ?> graph, ExpandableSubNet parent) {
		// The graph and parent arguments are not kept in this stub, unlike the library's node,
		// which keeps both.
		super(label);
	}
}
