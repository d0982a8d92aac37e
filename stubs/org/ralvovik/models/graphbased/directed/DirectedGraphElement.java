// Stand-in for the Petri-net model library of the process-mining host: anything a graph layout can place: a node, an arc or a group.
package org.ralvovik.models.graphbased.directed;

public interface DirectedGraphElement {
}
