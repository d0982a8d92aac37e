// Stand-in for the XES event-log library: the identity is the values of the given keys joined with "+" (a missing one gives "").
package org.deckfour.xes.classification;

import java.util.StringJoiner;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;

public class XEventAttributeClassifier implements XEventClassifier {
	private final String[] keys;

	public XEventAttributeClassifier(String... keys) {
		this.keys = keys;
	}

	public String getClassIdentity(XEvent event) {
		StringJoiner id = new StringJoiner("+");
		for (String key : keys) {
			XAttribute a = event.getAttributes().get(key);
			id.add(a == null ? "" : a.toString());
		}
		return id.toString();
	}
}
