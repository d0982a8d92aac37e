// Stand-in for the XES event-log library: the lifecycle extension (transitions, written in lower case).
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;

public class XLifecycleExtension extends XExtension {
	public static final String KEY_TRANSITION = "lifecycle:transition";
	private static final XLifecycleExtension INSTANCE = new XLifecycleExtension();

	/**
	 * OpenXES has more standard transitions, such as suspend and resume, where this stub has only
	 * four.
	 */
	public enum StandardModel {
		SCHEDULE, ASSIGN, START, COMPLETE
	}

	private XLifecycleExtension() {
		super("Lifecycle", "lifecycle", "http://www.xes-standard.org/lifecycle.xesext");
	}

	public static XLifecycleExtension instance() {
		return INSTANCE;
	}

	public String extractTransition(XEvent event) {
		return extractLiteral(event, KEY_TRANSITION);
	}

	/** Null when the transition is missing or not one of the standard ones. */
	public StandardModel extractStandardTransition(XEvent event) {
		String t = extractTransition(event);
		for (StandardModel m : StandardModel.values()) {
			if (m.name().equalsIgnoreCase(t)) {
				return m;
			}
		}
		return null;
	}

	public void assignStandardTransition(XEvent event, StandardModel transition) {
		event.getAttributes().put(KEY_TRANSITION, new XAttributeLiteralImpl(KEY_TRANSITION, transition.name().toLowerCase()));
	}
}
