// Stand-in for the XES event-log library: joins the identities of its parts with "+", e.g. "A+complete".
package org.deckfour.xes.classification;

import java.util.StringJoiner;

import org.deckfour.xes.model.XEvent;

public class XEventAndClassifier implements XEventClassifier {
	private final XEventClassifier[] parts;

	public XEventAndClassifier(XEventClassifier... parts) {
		this.parts = parts;
	}

	public String getClassIdentity(XEvent event) {
		StringJoiner id = new StringJoiner("+");
		for (XEventClassifier part : parts) {
			id.add(part.getClassIdentity(event));
		}
		return id.toString();
	}
}
