// Stand-in for the XES event-log library: an event.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XEvent;

public class XEventImpl implements XEvent {
	private final XAttributeMap attributes = new XAttributeMapImpl();

	public XAttributeMap getAttributes() {
		return attributes;
	}
}
