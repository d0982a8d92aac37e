// Stand-in for the XES event-log library: attributes by key, in insertion order.
package org.deckfour.xes.model.impl;

import java.util.LinkedHashMap;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeMap;

public class XAttributeMapImpl extends LinkedHashMap<String, XAttribute> implements XAttributeMap {
}
