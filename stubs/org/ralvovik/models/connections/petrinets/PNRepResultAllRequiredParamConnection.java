// Stand-in for the Petri-net model library of the process-mining host: ties a net and a log to a replay result and the transition mapping it used.
// The project only looks one up; nothing here makes one.
package org.ralvovik.models.connections.petrinets;

import org.ralvovik.framework.connections.impl.AbstractConnection;

public class PNRepResultAllRequiredParamConnection extends AbstractConnection {
	private PNRepResultAllRequiredParamConnection() {
		super(null);
	}
}
