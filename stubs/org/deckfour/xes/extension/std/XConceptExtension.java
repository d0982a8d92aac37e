// Stand-in for the XES event-log library: the concept extension (names and instances).
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributable;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;

public class XConceptExtension extends XExtension {
	public static final String KEY_NAME = "concept:name";
	private static final XConceptExtension INSTANCE = new XConceptExtension();

	private XConceptExtension() {
		super("Concept", "concept", "http://www.xes-standard.org/concept.xesext");
	}

	public static XConceptExtension instance() {
		return INSTANCE;
	}

	public String extractName(XAttributable element) {
		return extractLiteral(element, KEY_NAME);
	}

	/**
	 * The attribute carries no extension, unlike the library's, which copies the extension's
	 * defined name attribute.
	 */
	public void assignName(XAttributable element, String name) {
		element.getAttributes().put(KEY_NAME, new XAttributeLiteralImpl(KEY_NAME, name));
	}

	public String extractInstance(XEvent event) {
		return extractLiteral(event, "concept:instance");
	}
}
