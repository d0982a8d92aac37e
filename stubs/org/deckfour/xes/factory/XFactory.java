// Stand-in for the XES event-log library: creates model elements.
package org.deckfour.xes.factory;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XEvent;

public interface XFactory {
	XEvent createEvent();

	XAttributeLiteral createAttributeLiteral(String key, String value, XExtension extension);
}
