/*
 * Ties a Petri net, an event log and a trace replay collection together under three role keys; it
 * has no getters, so callers read the objects through these role constants.
 */
package org.ralvovik.processprofiler3d.psen.connections;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

public class PSENLogReplayConnection extends AbstractConnection {

	public static final String NET = "petriNet";
	public static final String LOG = "eventLog";
	public static final String REPLAYANALYSER = "logReplayAnalyser";

	public PSENLogReplayConnection(PetrinetGraph origNet, XLog log, TraceReplayCollection lra) {
		// The label calls toString on the net and the log, so both must be non-null; the replay
		// collection is stored without any such call.
		super("PSENLogReplay connection for " + origNet.toString() + " and " + log.toString());
		this.put(NET, origNet);
		this.put(LOG, log);
		this.put(REPLAYANALYSER, lra);
	}
	
}
