// Stand-in for the XES event-log library: discrete attribute.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeDiscrete;

public class XAttributeDiscreteImpl extends XAttributeImpl implements XAttributeDiscrete {
	/**
	 * Final here, while the library's attribute has setValue.
	 */
	private final long value;

	public XAttributeDiscreteImpl(String key, long value) {
		super(key);
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
