// Stand-in for the process-mining host framework: what a running plug-in sees of the host.
package org.ralvovik.framework.plugin;

import java.util.concurrent.Executor;

import org.ralvovik.framework.connections.ConnectionManager;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.framework.providedobjects.ProvidedObjectManager;

public interface PluginContext {

	void log(String message);

	Progress getProgress();

	ProMFuture getFutureResult(int index);

	void addConnection(AbstractConnection connection);

	ConnectionManager getConnectionManager();

	ProvidedObjectManager getProvidedObjectManager();

	PluginManager getPluginManager();

	GlobalContext getGlobalContext();

	PluginContext getParentContext();

	Executor getExecutor();
}
