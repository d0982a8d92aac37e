// Stand-in for the XES event-log library: continuous attribute.
package org.deckfour.xes.model;

public interface XAttributeContinuous extends XAttribute {
	double getValue();
}
