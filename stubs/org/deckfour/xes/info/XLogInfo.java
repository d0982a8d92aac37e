// Stand-in for the XES event-log library: summary of a log under one classifier.
package org.deckfour.xes.info;

import org.deckfour.xes.classification.XEventClasses;

public class XLogInfo {
	private final XEventClasses eventClasses;

	public XLogInfo(XEventClasses eventClasses) {
		this.eventClasses = eventClasses;
	}

	public XEventClasses getEventClasses() {
		return eventClasses;
	}
}
