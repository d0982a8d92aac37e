// Stand-in for the process-mining host framework: a connection ties objects together under roles.
package org.ralvovik.framework.connections.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractConnection {

	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();

	/** The label names the connection to the user; this host shows none. */
	protected AbstractConnection(String label) {
	}

	protected void put(String role, Object obj) {
		objects.put(role, obj);
	}

	public Object getObjectWithRole(String role) {
		return objects.get(role);
	}

	public Collection<Object> getObjects() {
		return objects.values();
	}
}
