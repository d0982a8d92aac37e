// Stand-in for the process-mining host framework: the host's workspace, the objects it shows to the user, in the order they came.
package org.ralvovik.framework.providedobjects;

import java.util.ArrayList;
import java.util.List;

import org.ralvovik.framework.plugin.PluginContext;

public class ProvidedObjectManager {

	private final List<ProvidedObjectID> objects = new ArrayList<ProvidedObjectID>();

	public synchronized ProvidedObjectID createProvidedObject(String label, Object object, PluginContext context) {
		ProvidedObjectID id = new ProvidedObjectID(label, object);
		objects.add(id);
		return id;
	}

	public synchronized List<ProvidedObjectID> getProvidedObjects() {
		return new ArrayList<ProvidedObjectID>(objects);
	}

	/** The stand-in deletes no object, so it never throws. */
	public synchronized String getProvidedObjectLabel(ProvidedObjectID id) throws ProvidedObjectDeletedException {
		return id.label;
	}

	/** The object behind the id; the stand-in's objects are never futures, so there is nothing to wait for. */
	public synchronized Object getProvidedObjectObject(ProvidedObjectID id, boolean waitIfFuture) throws ProvidedObjectDeletedException {
		return id.object;
	}
}
