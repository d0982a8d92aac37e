// Stand-in for the process-mining host framework: a connection ties objects together under roles.
package org.ralvovik.framework.connections.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractConnection {

	private final String label;
	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();

	protected AbstractConnection(String label) {
		this.label = label;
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

	public String getLabel() {
		return label;
	}
}
