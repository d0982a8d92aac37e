// Stand-in for the process-mining host framework: the registry of connections, one for all contexts.
package org.ralvovik.framework.connections;

import java.util.ArrayList;
import java.util.List;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.framework.plugin.PluginContext;

public class ConnectionManager {

	private final List<AbstractConnection> connections = new ArrayList<AbstractConnection>();

	public synchronized void addConnection(AbstractConnection connection) {
		connections.add(connection);
	}

	/**
	 * The first connection, in the order of registration, of the given class that holds every given object
	 * (compared by identity).
	 */
	public synchronized <T> T getFirstConnection(Class<T> type, PluginContext context, Object... objects)
			throws ConnectionCannotBeObtained {
		for (AbstractConnection c : connections) {
			if (type.isInstance(c) && holdsAll(c, objects)) {
				return type.cast(c);
			}
		}
		throw new ConnectionCannotBeObtained("No " + type.getSimpleName() + " for the given objects");
	}

	private static boolean holdsAll(AbstractConnection c, Object[] objects) {
		for (Object o : objects) {
			boolean found = false;
			for (Object held : c.getObjects()) {
				found |= held == o;
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
