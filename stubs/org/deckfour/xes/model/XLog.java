// Stand-in for the XES event-log library: a log, the list of its traces.
package org.deckfour.xes.model;

import java.util.List;
import java.util.Set;

import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.extension.XExtension;

public interface XLog extends List<XTrace>, XAttributable {
	Set<XExtension> getExtensions();

	List<XEventClassifier> getClassifiers();

	List<XAttribute> getGlobalTraceAttributes();

	List<XAttribute> getGlobalEventAttributes();
}
