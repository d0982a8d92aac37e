// Stand-in for the XES event-log library: literal attribute.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeLiteral;

public class XAttributeLiteralImpl extends XAttributeImpl implements XAttributeLiteral {
	/**
	 * Final here, while the library's attribute has setValue.
	 */
	private final String value;

	public XAttributeLiteralImpl(String key, String value) {
		super(key);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
