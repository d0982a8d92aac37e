// Stand-in for the XES event-log library: attributes by key.
package org.deckfour.xes.model;

import java.util.Map;

public interface XAttributeMap extends Map<String, XAttribute> {
}
