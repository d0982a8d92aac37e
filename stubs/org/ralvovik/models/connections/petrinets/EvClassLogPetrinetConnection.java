// Stand-in for the Petri-net model library of the process-mining host: ties a net and a log to the mapping of transitions to event classes.
package org.ralvovik.models.connections.petrinets;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;

public class EvClassLogPetrinetConnection extends AbstractConnection {
	public EvClassLogPetrinetConnection(String label, PetrinetGraph net, XLog log, TransEvClassMapping mapping) {
		super(label);
		put("Net", net);
		put("Log", log);
		put("Trans2EvClassMapping", mapping);
	}
}
