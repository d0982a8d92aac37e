// Stand-in for the XES event-log library: discrete attribute.
package org.deckfour.xes.model;

public interface XAttributeDiscrete extends XAttribute {
	long getValue();
}
