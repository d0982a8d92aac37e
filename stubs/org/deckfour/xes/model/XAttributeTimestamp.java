// Stand-in for the XES event-log library: timestamp attribute.
package org.deckfour.xes.model;

public interface XAttributeTimestamp extends XAttribute {
	java.util.Date getValue();
}
