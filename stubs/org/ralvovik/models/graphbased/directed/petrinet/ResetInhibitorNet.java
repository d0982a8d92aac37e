// Stand-in for the Petri-net model library of the process-mining host: a net that also has reset and inhibitor arcs.
package org.ralvovik.models.graphbased.directed.petrinet;

import org.ralvovik.models.graphbased.directed.petrinet.elements.InhibitorArc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ResetArc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

public interface ResetInhibitorNet extends PetrinetGraph {
	ResetArc addResetArc(Place p, Transition t, String label);

	InhibitorArc addInhibitorArc(Place p, Transition t, String label);
}
