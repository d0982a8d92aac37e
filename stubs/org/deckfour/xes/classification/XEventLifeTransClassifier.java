// Stand-in for the XES event-log library: classifies events by lifecycle:transition.
package org.deckfour.xes.classification;

public class XEventLifeTransClassifier extends XEventAttributeClassifier {
	public XEventLifeTransClassifier() {
		super("lifecycle:transition");
	}
}
