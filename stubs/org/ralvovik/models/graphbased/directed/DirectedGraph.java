// Stand-in for the Petri-net model library of the process-mining host: a labelled directed graph.
package org.ralvovik.models.graphbased.directed;

import java.util.Collection;

public interface DirectedGraph<N, E> {
	String getLabel();

	Collection<E> getEdges();
}
