// Stand-in for the process-mining host framework: the one host session that every plug-in context shares.
package org.ralvovik.framework.plugin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.ralvovik.contexts.uitopia.model.ProMResource;
import org.ralvovik.framework.connections.ConnectionManager;
import org.ralvovik.framework.providedobjects.ProvidedObjectID;
import org.ralvovik.framework.providedobjects.ProvidedObjectManager;

public class GlobalContext {

	private final ConnectionManager connections = new ConnectionManager();
	private final ProvidedObjectManager providedObjects = new ProvidedObjectManager();
	private final PluginManager plugins = new PluginManager();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "plug-in");
			t.setDaemon(true);
			return t;
		}
	});
	/** The host's main window: none here, so dialogs have no parent. */
	public Component getUI() {
		return null;
	}

	public ConnectionManager getConnectionManager() {
		return connections;
	}

	public ProvidedObjectManager getProvidedObjectManager() {
		return providedObjects;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public PluginManager getPluginManager() {
		return plugins;
	}

	public GlobalContext getResourceManager() {
		return this;
	}

	/** The workspace objects, as the user sees them. */
	public List<ProMResource<?>> getAllResources() {
		List<ProMResource<?>> resources = new ArrayList<ProMResource<?>>();
		for (ProvidedObjectID id : providedObjects.getProvidedObjects()) {
			try {
				resources.add(new ProMResource<Object>(providedObjects.getProvidedObjectLabel(id), id.getObject()));
			} catch (Exception e) {
				// deleted meanwhile
			}
		}
		return resources;
	}
}
