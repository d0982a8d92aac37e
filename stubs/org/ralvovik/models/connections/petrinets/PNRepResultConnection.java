// Stand-in for the Petri-net model library of the process-mining host: ties a net and a log to the result of replaying the log on the net.
// The project only looks one up; nothing here makes one.
package org.ralvovik.models.connections.petrinets;

import org.ralvovik.framework.connections.impl.AbstractConnection;

public class PNRepResultConnection extends AbstractConnection {
	private PNRepResultConnection() {
		super(null);
	}
}
