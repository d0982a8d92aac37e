// Stand-in for the XES event-log library: an attribute extension declared by a log.
package org.deckfour.xes.extension;

import org.deckfour.xes.model.XAttributable;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeLiteral;

public class XExtension {
	private final String name;
	private final String prefix;
	private final String uri;

	/**
	 * The URI is kept here as a plain string, while the library's constructor takes a
	 * java.net.URI.
	 */
	public XExtension(String name, String prefix, String uri) {
		this.name = name;
		this.prefix = prefix;
		this.uri = uri;
	}

	protected static String extractLiteral(XAttributable element, String key) {
		XAttribute a = element.getAttributes().get(key);
		return a instanceof XAttributeLiteral ? ((XAttributeLiteral) a).getValue() : null;
	}

	public String toString() {
		return name + " (" + prefix + ": " + uri + ")";
	}
}
