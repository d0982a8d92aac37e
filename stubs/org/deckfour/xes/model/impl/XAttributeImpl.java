// Stand-in for the XES event-log library: base of the attribute kinds.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttribute;

public abstract class XAttributeImpl implements XAttribute {
	private final String key;

	protected XAttributeImpl(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
