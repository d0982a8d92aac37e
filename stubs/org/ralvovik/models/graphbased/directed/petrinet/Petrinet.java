// Stand-in for the Petri-net model library of the process-mining host: a place/transition net.
package org.ralvovik.models.graphbased.directed.petrinet;

public interface Petrinet extends PetrinetGraph {
}
