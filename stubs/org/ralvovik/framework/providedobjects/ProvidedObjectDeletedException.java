// Stand-in for the process-mining host framework: thrown when a workspace object was deleted.
package org.ralvovik.framework.providedobjects;

public class ProvidedObjectDeletedException extends Exception {

	private static final long serialVersionUID = 1L;
}
