// Stand-in for the Petri-net model library of the process-mining host: base of the graph implementations; nodes name the graph they belong to.
package org.ralvovik.models.graphbased.directed;

public abstract class AbstractDirectedGraph<N, E> implements DirectedGraph<N, E> {
	private final String label;

	protected AbstractDirectedGraph(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
