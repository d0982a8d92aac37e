/*
 * Tests whether a trace's numeric attribute lies in the definition's range. Integer attributes and
 * floating-point attributes are both read as double. A trace without the attribute, or with a
 * non-numeric one, is in no such cohort.
 */
package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Collection;
import java.util.HashSet;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeContinuous;
import org.deckfour.xes.model.XAttributeDiscrete;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

/**
 * The traces whose numeric (discrete or continuous) attribute lies in a range, e.g. caseDuration
 * in milliseconds.
 */
public class ClassificationCohortIntRange extends ClassificationCohort {

	public static String classifierName = "Integer Range";

	private CohortDefinitionIntRange range;

	public ClassificationCohortIntRange(CohortDefinitionIntRange definition) {
		super(definition);
		this.range = definition;
	}

	/**
	 * The attribute choices for this classifier: the discrete trace attributes joined with the
	 * continuous ones.
	 */
	public static Collection<String> getAvailableAttributes(LogAnalyser la) {
		HashSet<String> attrs = la.getAvailableTraceAttrsDiscrete();
		attrs.addAll(la.getAvailableTraceAttrsContinuous());
		return attrs;
	}

	@Override
	public boolean isPartOfCohort(XTrace trace) {
		XAttribute att = trace.getAttributes().get(attrName);
		double v;
		if (att instanceof XAttributeDiscrete) {
			v = ((XAttributeDiscrete) att).getValue();
		} else if (att instanceof XAttributeContinuous) {
			v = ((XAttributeContinuous) att).getValue();
		} else {
			// A missing attribute or one of another type never matches.
			return false;
		}
		// With start 0, end 100, start included and end excluded, the value 0 matches and the
		// value 100 does not.
		return inRange(v, range.start, range.end, range.bInclStart, range.bInclEnd);
	}
}
