// Stand-in for the XES event-log library: timestamp attribute.
package org.deckfour.xes.model.impl;

import java.util.Date;

import org.deckfour.xes.model.XAttributeTimestamp;

public class XAttributeTimestampImpl extends XAttributeImpl implements XAttributeTimestamp {
	private final Date value;

	public XAttributeTimestampImpl(String key, Date value) {
		super(key);
		this.value = value;
	}

	public XAttributeTimestampImpl(String key, long millis) {
		this(key, new Date(millis));
	}

	public Date getValue() {
		return value;
	}

	/**
	 * Gives Date's own text, while the library gives the XML Schema dateTime form.
	 */
	public String toString() {
		return String.valueOf(value);
	}
}
