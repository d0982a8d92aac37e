// Stand-in for the Petri-net model library of the process-mining host: ties a net to its final marking (role "Marking").
package org.ralvovik.models.connections.petrinets.behavioral;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.semantics.petrinet.Marking;

public class FinalMarkingConnection extends AbstractConnection {
	public FinalMarkingConnection(PetrinetGraph net, Marking marking) {
		super("Final marking of " + net.getLabel());
		put("Net", net);
		put("Marking", marking);
	}
}
