// Stand-in for the replay result types of the process-mining host: which event class each transition stands for.
package org.ralvovik.plugins.connectionfactories.logpetrinet;

import java.util.HashMap;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClassifier;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

public class TransEvClassMapping extends HashMap<Transition, XEventClass> {
	private final XEventClassifier classifier;
	private final XEventClass dummy;

	public TransEvClassMapping(XEventClassifier classifier, XEventClass dummyClass) {
		this.classifier = classifier;
		this.dummy = dummyClass;
	}

	public XEventClassifier getEventClassifier() {
		return classifier;
	}

	/** The class of transitions that match no event. */
	public XEventClass getDummyEventClass() {
		return dummy;
	}
}
