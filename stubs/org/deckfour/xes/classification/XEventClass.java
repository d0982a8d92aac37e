// Stand-in for the XES event-log library: one event class: its identity and its number.
package org.deckfour.xes.classification;

public class XEventClass {
	private final String id;
	private final int index;

	public XEventClass(String id, int index) {
		this.id = id;
		this.index = index;
	}

	public String toString() {
		return id;
	}
}
