/*
 * Answers questions about one XES log: which attribute keys its traces or events carry, by value
 * type; which distinct values a key takes; whether trace names repeat; and which lifecycle
 * transitions occur. Each trace-level get… key method reads the log's declared global trace
 * attributes when there are any, and otherwise falls back to its calc… twin, which scans every
 * trace. The event-level get… key methods read only the global declarations. Each call builds a
 * new HashSet from the log, and nothing is cached, so repeated queries walk the log again.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeBoolean;
import org.deckfour.xes.model.XAttributeContinuous;
import org.deckfour.xes.model.XAttributeDiscrete;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;

public class LogAnalyser {

	/**
	 * The only state; every query reads this log, and no method here modifies it.
	 */
	private XLog log;

	/**
	 * Keeps the reference rather than a copy, so later changes to the log show up in later
	 * queries.
	 */
	public LogAnalyser(XLog xLog) {
		this.log = xLog;
	}

	/**
	 * Stops at the first concept:name seen twice; traces with no name are skipped, so an empty
	 * log, or one whose traces have no names, gives true. Example: names a, b, a returns false on
	 * the third trace.
	 */
	public boolean areTraceNamesUnique() {
		HashSet<String> lst = new HashSet<String>();
		for (XTrace trc : this.log) {
			String val = XConceptExtension.instance().extractName(trc);
			if (val != null) {
				if (lst.contains(val))
					return false;
				else
					lst.add(val);
			}
		}
		return true;
	}

	/**
	 * When the log declares any global event attributes, only the declared global event literals
	 * are consulted, so a lifecycle attribute that events carry but the log does not declare is
	 * not seen. Without such declarations every event is scanned.
	 */
	public boolean HasLifecycleData() {
		HashSet<String> lst;
		if (this.HasGlobalEventAttributes()) {
			lst = getAvailableEventAttrsLiteral();
			return lst.contains("lifecycle:transition");
		} else {
			lst = calcAvailableEventAttrsLiteral();
			return lst.contains("lifecycle:transition");

		}
	}

	/**
	 * Builds a bit code from the lifecycle values present: assign adds 1, schedule 2, start 4,
	 * complete 8. Example: a log with only start and complete events gives 4 + 8 = 12. The result
	 * is 0 either when there is no lifecycle data or when none of the four exact lowercase values
	 * occurs.
	 */
	public int getLifecycleDataType() {

		if (!HasLifecycleData()) {
			return 0;
		}

		// This scans every event, even when HasLifecycleData answered from the global declarations
		// alone.
		HashSet<String> vals = getAvailableEventAttrValuesLiteral("lifecycle:transition");

		int code = 0;
		if (vals.contains("assign"))
			code++;

		if (vals.contains("schedule"))
			code += 2;

		if (vals.contains("start"))
			code += 4;

		if (vals.contains("complete"))
			code += 8;

		return code;
	}

	/**
	 * Maps each alignment node id to the set of standard lifecycle transitions seen on its events.
	 * Events for which getLocalNodeId gives null, or whose transition extracts as null, are
	 * skipped, so a node whose events lack lifecycle data has no entry at all.
	 */
	public HashMap<String, HashSet<XLifecycleExtension.StandardModel>> getLifecyclePerAlignedTransition() {
		HashMap<String, HashSet<XLifecycleExtension.StandardModel>> lst = new HashMap<String, HashSet<XLifecycleExtension.StandardModel>>();

		for (XTrace trace : this.log) {
			for (XEvent myEvent : trace) {

				String localID = AlignedLog.getLocalNodeId(myEvent);
				if (localID != null) {
					XLifecycleExtension.StandardModel lifecycleValue = XLifecycleExtension.instance().extractStandardTransition(
							myEvent);
					if (lifecycleValue != null) {
						if (!lst.containsKey(localID)) {
							lst.put(localID, new HashSet<XLifecycleExtension.StandardModel>());
						}
						if (!lst.get(localID).contains(lifecycleValue)) {
							lst.get(localID).add(lifecycleValue);
						}
					}
				}
			}
		}
		return lst;
	}

	/**
	 * Same grouping as getLifecyclePerAlignedTransition, but keyed by the class identity that the
	 * mapping's event classifier gives each event. Example: two events of class A, one start and
	 * one complete, give A mapped to START and COMPLETE. Every event is classified, but only
	 * events with a non-null extracted transition add an entry.
	 */
	public HashMap<String, HashSet<XLifecycleExtension.StandardModel>> getLifecyclePerEventClass(TransEvClassMapping xmap) {
		HashMap<String, HashSet<XLifecycleExtension.StandardModel>> lst = new HashMap<String, HashSet<XLifecycleExtension.StandardModel>>();

		XEventClassifier xec;

		xec = xmap.getEventClassifier();
		for (XTrace trace : this.log) {
			for (XEvent myEvent : trace) {

				String evclass = xec.getClassIdentity(myEvent);
				XLifecycleExtension.StandardModel lifecycleValue = XLifecycleExtension.instance().extractStandardTransition(
						myEvent);
				if (lifecycleValue != null) {
					if (!lst.containsKey(evclass)) {
						lst.put(evclass, new HashSet<XLifecycleExtension.StandardModel>());
					}
					if (!lst.get(evclass).contains(lifecycleValue)) {
						lst.get(evclass).add(lifecycleValue);
					}
				}
			}
		}
		return lst;
	}

	/**
	 * True when the log declares at least one global trace attribute; this choice decides whether
	 * the trace get… methods read declarations or scan.
	 */
	public boolean HasGlobalTraceAttributes() {
		List<XAttribute> attrs;
		attrs = this.log.getGlobalTraceAttributes();

		return !attrs.isEmpty();
	}

	/**
	 * The event-level counterpart; HasLifecycleData uses it to pick between the declared keys and
	 * a full event scan.
	 */
	public boolean HasGlobalEventAttributes() {
		List<XAttribute> attrs;
		attrs = this.log.getGlobalEventAttributes();

		return !attrs.isEmpty();
	}

	/**
	 * When globals exist, only they are read: if some are declared but none is literal, the result
	 * is empty and no trace is scanned.
	 */
	public HashSet<String> getAvailableTraceAttrsLiteral() {
		HashSet<String> availableAttrs = new HashSet<String>();
		if (this.HasGlobalTraceAttributes()) {
			// Retrieve the global trace attributes
			List<XAttribute> attrs = this.log.getGlobalTraceAttributes();

			for (XAttribute xatt : attrs) {
				if (xatt instanceof XAttributeLiteral) {
					availableAttrs.add(xatt.getKey());
				}
			}
		} else {
			availableAttrs = this.calcAvailableTraceAttrsLiteral();
		}
		return availableAttrs;
	}

	/**
	 * A key counts if its value is literal on at least one trace, even when other traces hold a
	 * different type under the same key.
	 */
	public HashSet<String> calcAvailableTraceAttrsLiteral() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			// Each key is looked up again in the trace's attribute map to test the type of its
			// value.
			for (Iterator it = trace.getAttributes().keySet().iterator(); it.hasNext();) {
				s = (String) it.next();
				XAttribute xatt = trace.getAttributes().get(s);
				if ((xatt instanceof XAttributeLiteral) && (!availableAttrs.contains(s)))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Each of these checks rebuilds the whole key set and may scan the log, so calling one per
	 * item in a loop costs a full pass every time.
	 */
	public boolean isTraceAttrLiteral(String aName) {
		return this.getAvailableTraceAttrsLiteral().contains(aName);
	}

	public boolean isTraceAttrTimestamp(String aName) {
		return this.getAvailableTraceAttrsTimestamp().contains(aName);
	}

	public boolean isTraceAttrDiscrete(String aName) {
		return this.getAvailableTraceAttrsDiscrete().contains(aName);
	}

	public boolean isTraceAttrContinuous(String aName) {
		return this.getAvailableTraceAttrsContinuous().contains(aName);
	}

	public boolean isTraceAttrBoolean(String aName) {
		return this.getAvailableTraceAttrsBoolean().contains(aName);
	}

	/**
	 * Every trace key of any type, always found by scanning; AlignedLog.CheckLogIsAligned relies
	 * on this.
	 */
	public HashSet<String> calcAvailableTraceAttrs() {
		HashSet<String> availableAttrs = new HashSet<String>();
		for (XTrace trace : this.log) {
			for (String s : trace.getAttributes().keySet()) {
				if (!availableAttrs.contains(s))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Same declared-or-scan rule as the literal variant, keeping only timestamp-typed keys.
	 */
	public HashSet<String> getAvailableTraceAttrsTimestamp() {
		HashSet<String> availableAttrs = new HashSet<String>();
		if (this.HasGlobalTraceAttributes()) {
			// Retrieve the global trace attributes
			List<XAttribute> attrs = this.log.getGlobalTraceAttributes();
			for (XAttribute xatt : attrs) {
				if (xatt instanceof XAttributeTimestamp) {
					availableAttrs.add(xatt.getKey());
				}
			}
		} else {
			availableAttrs = this.calcAvailableTraceAttrsTimestamp();
		}

		return availableAttrs;
	}

	public HashSet<String> calcAvailableTraceAttrsTimestamp() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (Iterator it = trace.getAttributes().keySet().iterator(); it.hasNext();) {
				s = (String) it.next();
				XAttribute xatt = trace.getAttributes().get(s);
				if ((xatt instanceof XAttributeTimestamp) && (!availableAttrs.contains(s)))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Same declared-or-scan rule, keeping only discrete keys.
	 */
	public HashSet<String> getAvailableTraceAttrsDiscrete() {
		HashSet<String> availableAttrs = new HashSet<String>();
		if (this.HasGlobalTraceAttributes()) {
			// Retrieve the global trace attributes
			List<XAttribute> attrs = this.log.getGlobalTraceAttributes();
			for (XAttribute xatt : attrs) {
				if (xatt instanceof XAttributeDiscrete) {
					availableAttrs.add(xatt.getKey());
				}
			}
		} else {
			availableAttrs = this.calcAvailableTraceAttrsDiscrete();
		}
		return availableAttrs;
	}

	public HashSet<String> calcAvailableTraceAttrsDiscrete() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (Iterator it = trace.getAttributes().keySet().iterator(); it.hasNext();) {
				s = (String) it.next();
				XAttribute xatt = trace.getAttributes().get(s);
				if ((xatt instanceof XAttributeDiscrete) && (!availableAttrs.contains(s)))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Same declared-or-scan rule, keeping only continuous keys.
	 */
	public HashSet<String> getAvailableTraceAttrsContinuous() {
		HashSet<String> availableAttrs = new HashSet<String>();
		if (this.HasGlobalTraceAttributes()) {
			// Retrieve the global trace attributes
			List<XAttribute> attrs = this.log.getGlobalTraceAttributes();
			for (XAttribute xatt : attrs) {
				if (xatt instanceof XAttributeContinuous) {
					availableAttrs.add(xatt.getKey());
				}
			}
		} else {
			availableAttrs = this.calcAvailableTraceAttrsContinuous();
		}
		return availableAttrs;
	}

	public HashSet<String> calcAvailableTraceAttrsContinuous() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (Iterator it = trace.getAttributes().keySet().iterator(); it.hasNext();) {
				s = (String) it.next();
				XAttribute xatt = trace.getAttributes().get(s);
				if ((xatt instanceof XAttributeContinuous) && (!availableAttrs.contains(s)))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Same declared-or-scan rule, keeping only boolean keys.
	 */
	public HashSet<String> getAvailableTraceAttrsBoolean() {
		HashSet<String> availableAttrs = new HashSet<String>();
		if (this.HasGlobalTraceAttributes()) {
			// Retrieve the global trace attributes
			List<XAttribute> attrs = this.log.getGlobalTraceAttributes();
			for (XAttribute xatt : attrs) {
				if (xatt instanceof XAttributeBoolean) {
					availableAttrs.add(xatt.getKey());
				}
			}
		} else {
			availableAttrs = this.calcAvailableTraceAttrsBoolean();
		}
		return availableAttrs;
	}

	public HashSet<String> calcAvailableTraceAttrsBoolean() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (Iterator it = trace.getAttributes().keySet().iterator(); it.hasNext();) {
				s = (String) it.next();
				XAttribute xatt = trace.getAttributes().get(s);
				if ((xatt instanceof XAttributeBoolean) && (!availableAttrs.contains(s)))
					availableAttrs.add(s);
			}
		}
		return availableAttrs;
	}

	/**
	 * Has no scan fallback: a log without global event declarations gives an empty set, which is
	 * why HasLifecycleData calls this only when such declarations exist.
	 */
	public HashSet<String> getAvailableEventAttrsLiteral() {
		HashSet<String> availableAttrs = new HashSet<String>();
		// Retrieve the global event attributes
		List<XAttribute> attrs = this.log.getGlobalEventAttributes();
		for (XAttribute xatt : attrs) {
			if (xatt instanceof XAttributeLiteral) {
				availableAttrs.add(xatt.getKey());
			}
		}
		return availableAttrs;
	}

	/**
	 * Every event key of any type, gathered by visiting each event of each trace.
	 */
	public HashSet<String> calcAvailableEventAttrs() {
		HashSet<String> availableAttrs = new HashSet<String>();
		for (XTrace trace : this.log) {
			for (XEvent event : trace) {
				for (String s : event.getAttributes().keySet()) {
					if (!availableAttrs.contains(s))
						availableAttrs.add(s);
				}
			}
		}
		return availableAttrs;
	}

	/**
	 * A key counts if its value is literal on at least one event.
	 */
	public HashSet<String> calcAvailableEventAttrsLiteral() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (XEvent event : trace) {
				for (Iterator it = event.getAttributes().keySet().iterator(); it.hasNext();) {
					s = (String) it.next();
					XAttribute xatt = event.getAttributes().get(s);
					if ((xatt instanceof XAttributeLiteral) && (!availableAttrs.contains(s)))
						availableAttrs.add(s);
				}
			}
		}
		return availableAttrs;
	}

	/**
	 * Like getAvailableEventAttrsLiteral, this reads only the declarations, so it is empty when
	 * the log declares no global event attributes.
	 */
	public HashSet<String> getAvailableEventAttrsTimestamp() {
		HashSet<String> availableAttrs = new HashSet<String>();
		// Retrieve the global event attributes
		List<XAttribute> attrs = this.log.getGlobalEventAttributes();
		for (XAttribute xatt : attrs) {
			if (xatt instanceof XAttributeTimestamp) {
				availableAttrs.add(xatt.getKey());
			}
		}
		return availableAttrs;
	}

	public HashSet<String> calcAvailableEventAttrsTimestamp() {
		HashSet<String> availableAttrs = new HashSet<String>();
		String s;
		for (XTrace trace : this.log) {
			for (XEvent event : trace) {
				for (Iterator it = event.getAttributes().keySet().iterator(); it.hasNext();) {
					s = (String) it.next();
					XAttribute xatt = event.getAttributes().get(s);
					if ((xatt instanceof XAttributeTimestamp) && (!availableAttrs.contains(s)))
						availableAttrs.add(s);
				}
			}
		}
		return availableAttrs;
	}

	/**
	 * Distinct non-null values of a literal trace attribute; traces that lack the key or hold
	 * another type under it are skipped, so an unknown key gives an empty set.
	 */
	public HashSet<String> getAvailableTraceAttrValuesLiteral(String aName) {
		HashSet<String> availableValues = new HashSet<String>();
		for (XTrace myTrace : this.log) {
			XAttribute myAttribute = myTrace.getAttributes().get(aName);
			if (myAttribute instanceof XAttributeLiteral) {
				XAttributeLiteral myAttributeL = (XAttributeLiteral) myAttribute;
				if (myAttributeL.getValue() != null) {
					String val = myAttributeL.getValue();
					if (!availableValues.contains(val)) {
						availableValues.add(val);
					}
				}
			}
		}
		return availableValues;
	}

	/**
	 * Distinct dates stored under the key; Date equality compares the instant, so traces sharing a
	 * timestamp add one entry.
	 */
	public HashSet<Date> getAvailableTraceAttrValuesTimestamp(String aName) {
		HashSet<Date> availableValues = new HashSet<Date>();
		for (XTrace myTrace : this.log) {
			XAttribute myAttribute = myTrace.getAttributes().get(aName);
			if (myAttribute instanceof XAttributeTimestamp) {
				XAttributeTimestamp myAttributeL = (XAttributeTimestamp) myAttribute;
				if (myAttributeL.getValue() != null) {
					Date val = myAttributeL.getValue();
					if (!availableValues.contains(val)) {
						availableValues.add(val);
					}
				}
			}
		}
		return availableValues;
	}

	/**
	 * Visits each event by index; getLifecycleDataType uses this to collect the
	 * lifecycle:transition values.
	 */
	public HashSet<String> getAvailableEventAttrValuesLiteral(String aName) {
		HashSet<String> availableValues = new HashSet<String>();
		for (int i = 0; i < this.log.size(); i++) {
			for (int j = 0; j < this.log.get(i).size(); j++) {
				XEvent myEvent = this.log.get(i).get(j);
				XAttribute myAttribute = myEvent.getAttributes().get(aName);
				if (myAttribute instanceof XAttributeLiteral) {
					XAttributeLiteral myAttributeL = (XAttributeLiteral) myAttribute;
					if (myAttributeL.getValue() != null) {
						String val = myAttributeL.getValue();
						if (!availableValues.contains(val)) {
							availableValues.add(val);
						}
					}
				}
			}
		}
		return availableValues;
	}

	public HashSet<Date> getAvailableEventAttrValuesTimestamp(String aName) {
		HashSet<Date> availableValues = new HashSet<Date>();
		for (int i = 0; i < this.log.size(); i++) {
			for (int j = 0; j < this.log.get(i).size(); j++) {
				XEvent myEvent = this.log.get(i).get(j);
				XAttribute myAttribute = myEvent.getAttributes().get(aName);
				if (myAttribute instanceof XAttributeTimestamp) {
					XAttributeTimestamp myAttributeL = (XAttributeTimestamp) myAttribute;
					if (myAttributeL.getValue() != null) {
						Date val = myAttributeL.getValue();
						if (!availableValues.contains(val)) {
							availableValues.add(val);
						}
					}
				}
			}
		}
		return availableValues;
	}

	/**
	 * Does not touch the analyser's log; returns null when the key is absent, holds a non-literal
	 * value or holds a null value.
	 */
	public String getEventLiteralAttribute(XEvent ev, String aName) {
		XAttribute myAttribute = ev.getAttributes().get(aName);
		if (myAttribute instanceof XAttributeLiteral) {
			XAttributeLiteral myAttributeL = (XAttributeLiteral) myAttribute;
			if (myAttributeL.getValue() != null) {
				String val = myAttributeL.getValue();
				return val;
			}
		}
		return null;
	}

	/**
	 * Only literal and timestamp attributes are considered, and type.isInstance filters the
	 * values, so String.class collects literal values, Date.class collects timestamps, and any
	 * other class gives an empty set. The unchecked cast is guarded by that isInstance test.
	 */
	public <T> HashSet<T> getAvailableTraceAttrValues(Class<T> type, String aName) {
		HashSet<T> availableValues = new HashSet<T>();
		for (int i = 0; i < this.log.size(); i++) {
			XTrace myTrace = this.log.get(i);
			XAttribute myAttribute = myTrace.getAttributes().get(aName);
			if (myAttribute instanceof XAttributeLiteral) {
				XAttributeLiteral myAttributeL = (XAttributeLiteral) myAttribute;
				if ((myAttributeL.getValue() != null) && (type.isInstance(myAttributeL.getValue()))) {
					T val = (T) myAttributeL.getValue();
					if (!availableValues.contains(val)) {
						availableValues.add(val);
					}
				}
			} else if (myAttribute instanceof XAttributeTimestamp) {
				XAttributeTimestamp myAttributeL = (XAttributeTimestamp) myAttribute;
				if ((myAttributeL.getValue() != null) && (type.isInstance(myAttributeL.getValue()))) {
					T val = (T) myAttributeL.getValue();
					if (!availableValues.contains(val)) {
						availableValues.add(val);
					}
				}
			}
		}
		return availableValues;
	}

	/**
	 * Event-level twin of getAvailableTraceAttrValues, with the same type filter applied to every
	 * event in every trace.
	 */
	public <T> HashSet<T> getAvailableEventAttrValues(Class<T> type, String aName) {
		HashSet<T> availableValues = new HashSet<T>();
		for (int i = 0; i < this.log.size(); i++) {
			for (int j = 0; j < this.log.get(i).size(); j++) {
				XEvent myEvent = this.log.get(i).get(j);
				XAttribute myAttribute = myEvent.getAttributes().get(aName);
				if (myAttribute instanceof XAttributeLiteral) {
					XAttributeLiteral myAttributeL = (XAttributeLiteral) myAttribute;
					if ((myAttributeL.getValue() != null) && (type.isInstance(myAttributeL.getValue()))) {
						T val = (T) myAttributeL.getValue();
						if (!availableValues.contains(val)) {
							availableValues.add(val);
						}
					}
				} else if (myAttribute instanceof XAttributeTimestamp) {
					XAttributeTimestamp myAttributeL = (XAttributeTimestamp) myAttribute;
					if ((myAttributeL.getValue() != null) && (type.isInstance(myAttributeL.getValue()))) {
						T val = (T) myAttributeL.getValue();
						if (!availableValues.contains(val)) {
							availableValues.add(val);
						}
					}
				}
			}
		}
		return availableValues;
	}

}
