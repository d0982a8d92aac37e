// Stand-in for the Petri-net model library of the process-mining host: ties a net and a log to the result of replaying the log on the net.
package org.ralvovik.models.connections.petrinets;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

public class PNRepResultConnection extends AbstractConnection {
	public PNRepResultConnection(String label, PetrinetGraph net, XLog log, PNRepResult result) {
		super(label);
		put("Net", net);
		put("Log", log);
		put("PNReplayResult", result);
	}
}
