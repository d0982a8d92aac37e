// Stand-in for the XES event-log library: continuous attribute.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeContinuous;

public class XAttributeContinuousImpl extends XAttributeImpl implements XAttributeContinuous {
	/**
	 * Final here, while the library's attribute has setValue.
	 */
	private final double value;

	public XAttributeContinuousImpl(String key, double value) {
		super(key);
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
