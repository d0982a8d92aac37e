// Stand-in for the XES event-log library: a typed attribute.
package org.deckfour.xes.model;

public interface XAttribute {
	String getKey();
}
