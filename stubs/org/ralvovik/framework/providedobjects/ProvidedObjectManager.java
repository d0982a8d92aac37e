// Stand-in for the process-mining host framework: the host's workspace, the objects it shows to the user, in the order they came.
package org.ralvovik.framework.providedobjects;

import java.util.ArrayList;
import java.util.List;

import org.ralvovik.framework.plugin.PluginContext;

public class ProvidedObjectManager {

	private final List<ProvidedObjectID> objects = new ArrayList<ProvidedObjectID>();
	private final List<ProvidedObjectID> deleted = new ArrayList<ProvidedObjectID>();

	public synchronized ProvidedObjectID createProvidedObject(String label, Object object, PluginContext context) {
		ProvidedObjectID id = new ProvidedObjectID(label, object);
		objects.add(id);
		return id;
	}

	public synchronized void deleteProvidedObject(ProvidedObjectID id) {
		deleted.add(id);
	}

	/** Lists a deleted object again, in its old place. */
	public synchronized void restoreProvidedObject(ProvidedObjectID id) {
		deleted.remove(id);
	}

	public synchronized List<ProvidedObjectID> getProvidedObjects() {
		List<ProvidedObjectID> listed = new ArrayList<ProvidedObjectID>(objects);
		listed.removeAll(deleted);
		return listed;
	}

	public synchronized String getProvidedObjectLabel(ProvidedObjectID id) throws ProvidedObjectDeletedException {
		if (deleted.contains(id)) {
			throw new ProvidedObjectDeletedException(id.label);
		}
		return id.label;
	}

	/** The object behind the id; the stand-in's objects are never futures, so there is nothing to wait for. */
	public synchronized Object getProvidedObjectObject(ProvidedObjectID id, boolean waitIfFuture) throws ProvidedObjectDeletedException {
		if (deleted.contains(id)) {
			throw new ProvidedObjectDeletedException(id.label);
		}
		return id.object;
	}
}
