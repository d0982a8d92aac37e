// Stand-in for the XES event-log library: sorts events into classes by an identity string.
package org.deckfour.xes.classification;

import org.deckfour.xes.model.XEvent;

public interface XEventClassifier {
	String getClassIdentity(XEvent event);
}
