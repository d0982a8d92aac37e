// Stand-in for the process-mining host framework: the id of an object in the host's workspace.
package org.ralvovik.framework.providedobjects;

public class ProvidedObjectID {

	String label;
	Object object;

	ProvidedObjectID(String label, Object object) {
		this.label = label;
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
