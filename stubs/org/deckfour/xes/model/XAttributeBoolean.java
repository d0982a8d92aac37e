// Stand-in for the XES event-log library: boolean attribute.
package org.deckfour.xes.model;

public interface XAttributeBoolean extends XAttribute {
	boolean getValue();
}
