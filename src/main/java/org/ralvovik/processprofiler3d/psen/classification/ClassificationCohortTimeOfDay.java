/*
 * Tests whether a trace's timestamp attribute falls in a window of the day. The time is converted
 * to a fractional hour in the default time zone and then checked against the definition's start
 * and end hours.
 */
package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Calendar;
import java.util.Collection;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

/**
 * The traces whose timestamp attribute falls into a range of hours of the day (0 to 24, local
 * time); 13:30 is hour 13.5.
 */
public class ClassificationCohortTimeOfDay extends ClassificationCohort {

	public static String classifierName = "Time of Day";

	private CohortDefinitionTimeOfDay range;

	public ClassificationCohortTimeOfDay(CohortDefinitionTimeOfDay definition) {
		super(definition);
		this.range = definition;
	}

	/**
	 * Builds the definition from whole hours, for example 9 to 17.
	 */
	public ClassificationCohortTimeOfDay(String name, String attr, int startHour, int endHour, boolean inclStart, boolean inclEnd) {
		this(new CohortDefinitionTimeOfDay(name, attr, startHour, endHour, inclStart, inclEnd));
	}

	public static Collection<String> getAvailableAttributes(LogAnalyser la) {
		return la.getAvailableTraceAttrsTimestamp();
	}

	public static boolean isValidAttribute(LogAnalyser la, String attr) {
		return getAvailableAttributes(la).contains(attr);
	}

	@Override
	public boolean isPartOfCohort(XTrace trace) {
		XAttribute att = trace.getAttributes().get(attrName);
		// A missing attribute, a non-timestamp attribute or a null date never matches.
		if (!(att instanceof XAttributeTimestamp) || ((XAttributeTimestamp) att).getValue() == null) {
			return false;
		}
		// Uses the JVM's default time zone, so the same timestamp can give a different hour on
		// another machine.
		Calendar c = Calendar.getInstance();
		c.setTime(((XAttributeTimestamp) att).getValue());
		// Minutes, seconds and milliseconds become a fraction of an hour: 13:30:15.500 gives 13 +
		// 1815500 / 3600000 = 13.504.
		double hour = c.get(Calendar.HOUR_OF_DAY) + (c.get(Calendar.MINUTE) * 60000 + c.get(Calendar.SECOND) * 1000
				+ c.get(Calendar.MILLISECOND)) / 3600000.0;
		// Needs start ≤ end. A window such as 22 to 6 that crosses midnight matches no trace.
		return inRange(hour, range.startTime, range.endTime, range.bInclStart, range.bInclEnd);
	}
}
