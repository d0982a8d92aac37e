// Stand-in for the XES event-log library: boolean attribute.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeBoolean;

public class XAttributeBooleanImpl extends XAttributeImpl implements XAttributeBoolean {
	/**
	 * Final here, while the library's attribute has setValue.
	 */
	private final boolean value;

	public XAttributeBooleanImpl(String key, boolean value) {
		super(key);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
