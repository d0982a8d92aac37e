// Stand-in for the XES event-log library: an element that carries attributes.
package org.deckfour.xes.model;

public interface XAttributable {
	XAttributeMap getAttributes();
}
