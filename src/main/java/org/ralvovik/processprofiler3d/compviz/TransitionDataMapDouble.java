package org.ralvovik.processprofiler3d.compviz;

import java.util.LinkedHashMap;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/**
 * Value, min and max per entry; an entry is a transition (or pair) id joined with a classifier.
 * getValueR gives the value relative to its range.
 */
public class TransitionDataMapDouble {

	/**
	 * Each array is { value, min, max }; the linked map keeps getEntryIds in insertion order.
	 */
	private LinkedHashMap<String, double[]> entries = new LinkedHashMap<String, double[]>();

	private static String entryId(String id, String classifier) {
		// The id "t1" with the classifier "A" gives "t1-A".
		return id + "-" + classifier;
	}

	/**
	 * Any setter creates the entry with zeros, so setting only min or max already makes hasValue
	 * true with value 0.
	 */
	private double[] entry(String entryId) {
		if (!entries.containsKey(entryId)) {
			entries.put(entryId, new double[3]);
		}
		return entries.get(entryId);
	}

	public Iterable<String> getEntryIds() {
		return entries.keySet();
	}

	public void setValue(String entryId, double v) {
		entry(entryId)[0] = v;
	}

	public void setMin(String entryId, double v) {
		entry(entryId)[1] = v;
	}

	public void setMax(String entryId, double v) {
		entry(entryId)[2] = v;
	}

	/**
	 * A null value is unboxed and throws NullPointerException.
	 */
	public void setValue(String id, String classifier, Double v) {
		setValue(entryId(id, classifier), v);
	}

	public void setMin(String id, String classifier, Double v) {
		setMin(entryId(id, classifier), v);
	}

	public void setMax(String id, String classifier, Double v) {
		setMax(entryId(id, classifier), v);
	}

	public boolean hasValue(String entryId) {
		return entries.containsKey(entryId);
	}

	public boolean hasValue(String id, String classifier) {
		return hasValue(entryId(id, classifier));
	}

	public boolean hasValue(Transition t, String classifier) {
		return hasValue(t.getLocalID().toString(), classifier);
	}

	/**
	 * A missing entry throws NullPointerException here and in getMax.
	 */
	public double getMin(String entryId) {
		return entries.get(entryId)[1];
	}

	public double getMax(String entryId) {
		return entries.get(entryId)[2];
	}

	/**
	 * (value - min) / (max - min); when min equals max, 1 for a value and 0 for none.
	 */
	public double getValueR(String entryId) {
		double[] e = entries.get(entryId);
		// Value 15 in [10, 30] gives 0.25. The result is not clamped, so a value outside the range
		// gives less than 0 or more than 1.
		return e[1] == e[2] ? (e[0] == 0 ? 0 : 1) : (e[0] - e[1]) / (e[2] - e[1]);
	}

	public Double getValueR(String id, String classifier) {
		// Unlike the other overloads, this one answers null for a missing entry instead of
		// throwing.
		return hasValue(id, classifier) ? getValueR(entryId(id, classifier)) : null;
	}

	public double getValueR(Transition t, String classifier) {
		return getValueR(entryId(t.getLocalID().toString(), classifier));
	}

	/**
	 * Blends value, min and max linearly from a (factor 0) to b (factor 1); an entry of only one
	 * map is taken as it is.
	 */
	public static TransitionDataMapDouble interpolate(TransitionDataMapDouble a, TransitionDataMapDouble b, float factor) {
		TransitionDataMapDouble m = new TransitionDataMapDouble();
		// Entries only in a keep a's own arrays, so setters on the result also change a.
		m.entries.putAll(a.entries);
		for (String id : b.entries.keySet()) {
			double[] eb = b.entries.get(id);
			double[] ea = a.entries.containsKey(id) ? a.entries.get(id) : eb;
			// With factor 0.25, a value of 10 in a and 20 in b gives 12.5; an entry only in b
			// blends with itself and stays as it is.
			m.entries.put(id, new double[] { ea[0] + (eb[0] - ea[0]) * factor, ea[1] + (eb[1] - ea[1]) * factor, ea[2] + (eb[2] - ea[2]) * factor });
		}
		return m;
	}
}
