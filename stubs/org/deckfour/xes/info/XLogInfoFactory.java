// Stand-in for the XES event-log library: scans a log and groups its events into classes, numbered in order of first appearance.
package org.deckfour.xes.info;

import java.util.LinkedHashMap;
import java.util.Map;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClasses;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

public class XLogInfoFactory {
	public static XLogInfo createLogInfo(XLog log, XEventClassifier classifier) {
		Map<String, XEventClass> classes = new LinkedHashMap<String, XEventClass>();
		for (XTrace trace : log) {
			for (XEvent event : trace) {
				String id = classifier.getClassIdentity(event);
				if (!classes.containsKey(id)) {
					classes.put(id, new XEventClass(id, classes.size()));
				}
			}
		}
		return new XLogInfo(new XEventClasses(classes.values()));
	}
}
