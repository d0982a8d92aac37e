// Stand-in for the Petri-net model library of the process-mining host: the identity of a node or arc, a UUID kept across copies and files.
package org.ralvovik.models.graphbased;

import java.util.UUID;

public class LocalNodeID {
	private final UUID id;

	public LocalNodeID() {
		this(UUID.randomUUID());
	}

	public LocalNodeID(UUID id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
