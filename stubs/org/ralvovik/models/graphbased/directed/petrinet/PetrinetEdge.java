// Stand-in for the Petri-net model library of the process-mining host: an arc between two nodes; equal only to itself.
package org.ralvovik.models.graphbased.directed.petrinet;

import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.DirectedGraphElement;

public abstract class PetrinetEdge<S extends PetrinetNode, T extends PetrinetNode> implements DirectedGraphElement {
	private final S source;
	private final T target;
	private final String label;
	private LocalNodeID localID = new LocalNodeID();

	protected PetrinetEdge(S source, T target, String label) {
		this.source = source;
		this.target = target;
		this.label = label;
	}

	public S getSource() {
		return source;
	}

	public T getTarget() {
		return target;
	}

	public String getLabel() {
		return label;
	}

	public LocalNodeID getLocalID() {
		return localID;
	}

	public void setLocalID(LocalNodeID localID) {
		this.localID = localID;
	}
}
