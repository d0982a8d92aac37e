// Stand-in for the XES event-log library: a log; equal only to itself, shown by its name.
package org.deckfour.xes.model.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

public class XLogImpl extends ArrayList<XTrace> implements XLog {
	private final XAttributeMap attributes = new XAttributeMapImpl();
	private final Set<XExtension> extensions = new LinkedHashSet<XExtension>();
	private final List<XEventClassifier> classifiers = new ArrayList<XEventClassifier>();
	private final List<XAttribute> globalTraceAttributes = new ArrayList<XAttribute>();
	private final List<XAttribute> globalEventAttributes = new ArrayList<XAttribute>();

	public XAttributeMap getAttributes() {
		return attributes;
	}

	public Set<XExtension> getExtensions() {
		return extensions;
	}

	public List<XEventClassifier> getClassifiers() {
		return classifiers;
	}

	public List<XAttribute> getGlobalTraceAttributes() {
		return globalTraceAttributes;
	}

	public List<XAttribute> getGlobalEventAttributes() {
		return globalEventAttributes;
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public int hashCode() {
		return System.identityHashCode(this);
	}

	public String toString() {
		return String.valueOf(attributes.get("concept:name"));
	}
}
