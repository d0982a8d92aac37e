// Stand-in for the XES event-log library: literal attribute.
package org.deckfour.xes.model;

public interface XAttributeLiteral extends XAttribute {
	String getValue();
}
