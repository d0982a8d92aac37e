// Stand-in for the XES event-log library: the event classes of a log under one classifier.
package org.deckfour.xes.classification;

import java.util.Collection;

public class XEventClasses {
	private final Collection<XEventClass> classes;

	public XEventClasses(Collection<XEventClass> classes) {
		this.classes = classes;
	}

	public Collection<XEventClass> getClasses() {
		return classes;
	}
}
