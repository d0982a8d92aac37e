// Stand-in for the host's log utilities: builds a log step by step; attributes go to the element
// opened last (event, else trace, else log) and replace an attribute of the same key.
package org.ralvovik.log.utils;

import java.util.Date;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XAttributable;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeBooleanImpl;
import org.deckfour.xes.model.impl.XAttributeContinuousImpl;
import org.deckfour.xes.model.impl.XAttributeDiscreteImpl;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XAttributeTimestampImpl;
import org.deckfour.xes.model.impl.XEventImpl;
import org.deckfour.xes.model.impl.XLogImpl;
import org.deckfour.xes.model.impl.XTraceImpl;

/**
 * Builds a log in call order: startLog, then addTrace, then addEvent. Each of these makes its new
 * element the target of later addAttribute calls. Calling addTrace before startLog, or addEvent
 * before addTrace, throws.
 */
public class XLogBuilder {
	private XLog log;
	private XTrace trace;
	private XAttributable current;

	public static XLogBuilder newInstance() {
		return new XLogBuilder();
	}

	public void startLog(String name) {
		log = new XLogImpl();
		open(log, name);
	}

	public void addTrace(String name) {
		trace = new XTraceImpl();
		log.add(trace);
		open(trace, name);
	}

	public void addEvent(String name) {
		XEventImpl event = new XEventImpl();
		trace.add(event);
		open(event, name);
	}

	private void open(XAttributable element, String name) {
		current = element;
		if (name != null) {
			XConceptExtension.instance().assignName(element, name);
		}
	}

	private void put(XAttribute attribute) {
		current.getAttributes().put(attribute.getKey(), attribute);
	}

	public void addAttribute(String key, String value) {
		put(new XAttributeLiteralImpl(key, value));
	}

	public void addAttribute(String key, Date value) {
		put(new XAttributeTimestampImpl(key, value));
	}

	public void addAttribute(String key, long value) {
		put(new XAttributeDiscreteImpl(key, value));
	}

	public void addAttribute(String key, double value) {
		put(new XAttributeContinuousImpl(key, value));
	}

	public void addAttribute(String key, boolean value) {
		put(new XAttributeBooleanImpl(key, value));
	}

	public XLog build() {
		return log;
	}
}
