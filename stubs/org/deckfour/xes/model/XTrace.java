// Stand-in for the XES event-log library: a trace, the list of its events.
package org.deckfour.xes.model;

import java.util.List;

public interface XTrace extends List<XEvent>, XAttributable {
}
