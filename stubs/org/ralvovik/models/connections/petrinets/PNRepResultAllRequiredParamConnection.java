// Stand-in for the Petri-net model library of the process-mining host: ties a net and a log to a replay result and the transition mapping it used.
package org.ralvovik.models.connections.petrinets;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

public class PNRepResultAllRequiredParamConnection extends AbstractConnection {
	public PNRepResultAllRequiredParamConnection(String label, PetrinetGraph net, XLog log, TransEvClassMapping mapping,
			PNRepResult result) {
		super(label);
		put("Net", net);
		put("Log", log);
		put("Trans2EventClassMapping", mapping);
		put("PNReplayResult", result);
	}
}
