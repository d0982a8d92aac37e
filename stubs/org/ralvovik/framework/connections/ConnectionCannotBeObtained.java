// Stand-in for the process-mining host framework: thrown when no registered connection holds the requested objects.
package org.ralvovik.framework.connections;

public class ConnectionCannotBeObtained extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionCannotBeObtained(String message) {
		super(message);
	}
}
