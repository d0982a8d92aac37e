// Stand-in for the Petri-net model library of the process-mining host: a transition, visible or silent.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import org.ralvovik.models.graphbased.directed.AbstractDirectedGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

public class Transition extends PetrinetNode {
	private boolean invisible;

	/** Does not add the transition to the graph; a subnet's transition is added to its group instead. */
	public Transition(String label, AbstractDirectedGraph<?, ?> graph, ExpandableSubNet parent) {
		// The graph and parent arguments are not kept in this stub, unlike the library's node,
		// which keeps both.
		super(label);
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}
}
