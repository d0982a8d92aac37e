// Stand-in for the XES event-log library: the factory of the plain in-memory model.
package org.deckfour.xes.factory;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XEventImpl;

public class XFactoryNaiveImpl implements XFactory {
	public XEvent createEvent() {
		return new XEventImpl();
	}

	public XAttributeLiteral createAttributeLiteral(String key, String value, XExtension extension) {
		// The extension is dropped here, whereas OpenXES keeps it on the attribute.
		return new XAttributeLiteralImpl(key, value);
	}
}
