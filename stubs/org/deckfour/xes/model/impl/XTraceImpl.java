// Stand-in for the XES event-log library: a trace; equal only to itself.
package org.deckfour.xes.model.impl;

import java.util.ArrayList;

import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;

public class XTraceImpl extends ArrayList<XEvent> implements XTrace {
	private final XAttributeMap attributes = new XAttributeMapImpl();

	public XAttributeMap getAttributes() {
		return attributes;
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public int hashCode() {
		return System.identityHashCode(this);
	}
}
