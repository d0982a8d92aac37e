/*
 * Tests whether a trace's literal attribute has one of the definition's values. A missing
 * attribute, or one that is not literal, never matches.
 */
package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Collection;
import java.util.HashSet;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

/**
 * The traces whose literal attribute has one of the definition's values.
 */
public class ClassificationCohortLiteral extends ClassificationCohort {

	public static String classifierName = "Literal";

	/**
	 * The definition's own set, not a copy, so values added to the definition later also match
	 * here.
	 */
	private HashSet<String> values;

	public ClassificationCohortLiteral(CohortDefinitionLiteral definition) {
		super(definition);
		this.values = definition.values;
	}

	public static Collection<String> getAvailableAttributes(LogAnalyser la) {
		return la.getAvailableTraceAttrsLiteral();
	}

	public boolean containsValue(String value) {
		return values.contains(value);
	}

	@Override
	public boolean isPartOfCohort(XTrace trace) {
		XAttribute att = trace.getAttributes().get(attrName);
		// The comparison is exact string equality, so "Gold" and "gold" are different values.
		return att instanceof XAttributeLiteral && containsValue(((XAttributeLiteral) att).getValue());
	}
}
