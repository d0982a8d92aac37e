// Stand-in for the XES event-log library: classifies events by concept:name.
package org.deckfour.xes.classification;

public class XEventNameClassifier extends XEventAttributeClassifier {
	public XEventNameClassifier() {
		super("concept:name");
	}
}
