/*
 * Builds TransitionDataMapDouble maps that give each edge, identified by a transition-pair id, a
 * value per classifier, together with a min and max bound chosen by a DataMapNormalization mode.
 * Values come from the statistics database's label value groups, stored under keys of the form
 * "pairId-classifier". Private helpers fold these values into sums, maxima, minima or focus
 * differences per edge, per subnet or across the whole model. Every helper and every map entry
 * skips classifiers outside the visible set. A subnet is the net, or the nested subnet, whose
 * transitions include both endpoints of the pair.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;

public class DataMapProviderEdge {
	private PetriNetDataSource pnet;
	private IPerformanceStatisticsEnrichedNet pwait;
	/**
	 * Every aggregation and every map entry skips classifiers outside this set; it starts as all
	 * classifier values of the enriched net.
	 */
	private HashSet<String> visClassifiers;

	/**
	 * The set is stored by reference, so later changes the caller makes to it affect subsequent
	 * getMap calls.
	 */
	public void setVisibleClassifiers(final HashSet<String> vc) {
		visClassifiers = vc;
	}

	public DataMapProviderEdge(final PetriNetDataSource pnet, final IPerformanceStatisticsEnrichedNet wten) {
		this.pnet = pnet;
		this.pwait = wten;
		visClassifiers = pwait.getClassifierValues();
	}

	/**
	 * Writes value, min and max only for visible classifiers whose key exists in the value groups;
	 * values are truncated to long first. Mode One matches no branch, so it returns an empty map.
	 */
	public TransitionDataMapDouble getMap(final String label1, final DataMapNormalization mode) {
		final TransitionDataMapDouble map = new TransitionDataMapDouble();
		// The cast throws ClassCastException if the enriched net is some other implementation.
		final PerformanceStatisticsDB db = (PerformanceStatisticsDB) pwait;

		final HashMap<String, Double> hm = db.getLabelValueGroups(label1);
		final Set<String> transitions = db.getTransitionsFast();
		final HashSet<String> classifiers = db.getClassifierValuesFast();

		// This is only a console warning: with an empty visible set every entry is skipped and the
		// map comes back empty.
		if (visClassifiers.isEmpty()) {
			System.out.println("No visible classifiers in DataMapProviderEdge!");
		}

		if (mode == DataMapNormalization.LocalSum) {
			for (final String localID : transitions) {
				// Bounds each value by the edge total: with visible values 3 and 5 on one edge,
				// both get min 0 and max 8.
				final Double max = (double) GetSumPerEdge(localID, hm, classifiers, true);
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						// longValue drops the fraction, so 2.7 becomes 2; doubles outside the long
						// range, including infinities, saturate to Long.MIN_VALUE or
						// Long.MAX_VALUE, which the two checks report.
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, 0.0);
						map.setMax(localID, classifier, max);
					}
				}
			}
		} else if (mode == DataMapNormalization.LocalMax) {
			for (final String localID : transitions) {
				// With visible values 4, 9 and 6 on the edge, min is 4 and max is 9. An edge with
				// no visible entry gets Long.MAX_VALUE and 0, but then nothing is written for it.
				final Double min = (double) GetMinPerEdge(localID, hm, classifiers, true);
				final Double max = (double) GetMaxPerEdge(localID, hm, classifiers, true);
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		} else if (mode == DataMapNormalization.SubnetMax) {
			// Each edge's subnet is resolved once up front so the helpers can group edges by
			// reference identity; edges that resolve to no subnet all share the null group.
			final HashMap<String, INetDataSource> hm2 = new HashMap<>();
			for (final String localID : transitions) {
				hm2.put(localID, getSubnetForTransitionPair(localID));
			}
			for (final String localID : transitions) {
				final INetDataSource nds = hm2.get(localID);
				// These bounds are recomputed for every edge, and each call scans all transitions.
				final Double min = (double) GetMinPerSubnet(hm, transitions, classifiers, true, nds, hm2);
				final Double max = (double) GetMaxPerSubnet(hm, transitions, classifiers, true, nds, hm2);
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		} else if (mode == DataMapNormalization.GlobalMax) {
			// These bounds are computed once and shared by every entry in the model.
			final Double min = (double) GetMinPerModel(hm, transitions, classifiers, true);
			final Double max = (double) GetMaxPerModel(hm, transitions, classifiers, true);
			for (final String localID : transitions) {
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		}
		return map;
	}

	/**
	 * Centers each edge's bounds on its focus-classifier value, widened by the largest absolute
	 * gap to any visible classifier. Example: focus 10 and others 7 and 14 give a gap of 4, so min
	 * is 6 and max is 14. Edges without a focus entry are skipped, and mode One also yields an
	 * empty map.
	 */
	public TransitionDataMapDouble getMap(final String label1, final String focusclassifier,
	        final DataMapNormalization mode) {
		final TransitionDataMapDouble map = new TransitionDataMapDouble();
		final PerformanceStatisticsDB db = (PerformanceStatisticsDB) pwait;

		final HashMap<String, Double> hm = db.getLabelValueGroups(label1);
		final Set<String> transitions = db.getTransitionsFast();
		final HashSet<String> classifiers = db.getClassifierValuesFast();

		if (visClassifiers.isEmpty()) {
			System.out.println("No visible classifiers in DataMapProviderEdge!");
		}

		if (mode == DataMapNormalization.LocalSum) {
			// local sum is not supported with a focus classifier; the map stays empty
		} else if (mode == DataMapNormalization.LocalMax) {
			for (final String localID : transitions) {
				final String fidx = localID + "-" + focusclassifier;
				if (!hm.containsKey(fidx)) {
					continue;
				}
				// The center keeps the focus value's fraction, while the gap is computed from
				// truncated longs.
				final Double focusVal = hm.get(fidx);
				final Double diff = (double) GetMaxDiffPerEdge(localID, hm, classifiers, focusclassifier, true);

				final Double min = focusVal - diff;
				final Double max = focusVal + diff;
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		} else if (mode == DataMapNormalization.SubnetMax) {
			final HashMap<String, INetDataSource> hm2 = new HashMap<>();
			for (final String localID : transitions) {
				hm2.put(localID, getSubnetForTransitionPair(localID));
			}
			for (final String localID : transitions) {
				final String fidx = localID + "-" + focusclassifier;
				if (!hm.containsKey(fidx)) {
					continue;
				}
				final INetDataSource nds = hm2.get(localID);
				final Double focusVal = hm.get(fidx);
				// The gap is the largest per-edge gap among the edges that share this subnet and
				// have a focus entry.
				final Double diff = (double) GetMaxDiffPerSubnet(hm, transitions, classifiers, focusclassifier, true,
				        nds, hm2);

				final Double min = focusVal - diff;
				final Double max = focusVal + diff;
				for (final String classifier : classifiers) {
					if (!visClassifiers.contains(classifier)) {
						continue;
					}
					final String idx = localID + "-" + classifier;
					if (hm.containsKey(idx)) {
						final Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE) {
							System.out.println("DataMapProviderEdge: MinValue");
						}
						if (valL == Long.MAX_VALUE) {
							System.out.println("DataMapProviderEdge: MaxValue");
						}
						final Double val = (double) valL;
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		} else if (mode == DataMapNormalization.GlobalMax) {
			// One gap is used for the whole model, but each edge's bounds are still centered on
			// its own focus value.
			final Double diff = (double) GetMaxDiffPerModel(hm, transitions, classifiers, focusclassifier, true);
			for (final String localID : transitions) {
				final String fidx = localID + "-" + focusclassifier;
				if (hm.containsKey(fidx)) {
					final Double focusVal = hm.get(fidx).doubleValue();
					final Double min = focusVal - diff;
					final Double max = focusVal + diff;
					for (final String classifier : classifiers) {
						if (!visClassifiers.contains(classifier)) {
							continue;
						}
						final String idx = localID + "-" + classifier;
						if (hm.containsKey(idx)) {
							final Long valL = hm.get(idx).longValue();
							if (valL == Long.MIN_VALUE) {
								System.out.println("DataMapProviderEdge: MinValue");
							}
							if (valL == Long.MAX_VALUE) {
								System.out.println("DataMapProviderEdge: MaxValue");
							}
							final Double val = (double) valL;
							map.setValue(localID, classifier, val);
							map.setMin(localID, classifier, min);
							map.setMax(localID, classifier, max);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Callers must ensure the focus key exists; otherwise get returns null and longValue throws.
	 * The result starts at 0 and is never negative, and the focus classifier does not need to be
	 * visible.
	 */
	private Long GetMaxDiffPerEdge(final String localID, final HashMap<String, Double> hm,
	        final Set<String> classifiers, final String focusClassifier, final boolean bExcludeInvis) {
		final String fidx = localID + "-" + focusClassifier;
		final Long focusVal = hm.get(fidx).longValue();
		Long max = 0L;
		for (final String classifier : classifiers) {
			if (bExcludeInvis && !visClassifiers.contains(classifier)) {
				continue;
			}
			final String idx = localID + "-" + classifier;
			if (hm.containsKey(idx)) {
				final Long val1 = hm.get(idx).longValue();
				final Long nval = Math.abs(focusVal - val1);
				max = Math.max(max, nval);
			}
		}
		return max;
	}

	/**
	 * Considers only edges whose resolved subnet is the same object as nds.
	 */
	private Long GetMaxDiffPerSubnet(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final String focusClassifier, final boolean bExcludeInvis,
	        final INetDataSource nds, final HashMap<String, INetDataSource> hm2) {
		Long max1 = 0L;
		for (final String localID : transitions) {
			final INetDataSource snds = hm2.get(localID);
			if (snds != nds) {
				continue;
			}

			final String fidx = localID + "-" + focusClassifier;
			if (hm.containsKey(fidx)) {
				final Long val1 = GetMaxDiffPerEdge(localID, hm, classifiers, focusClassifier, bExcludeInvis);
				max1 = Math.max(max1, val1);
			}
		}
		return max1;
	}

	private Long GetMaxDiffPerModel(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final String focusClassifier, final boolean bExcludeInvis) {
		Long max1 = 0L;
		for (final String localID : transitions) {
			final String fidx = localID + "-" + focusClassifier;
			if (hm.containsKey(fidx)) {
				final Long val1 = GetMaxDiffPerEdge(localID, hm, classifiers, focusClassifier, bExcludeInvis);
				max1 = Math.max(max1, val1);
			}
		}
		return max1;
	}

	/**
	 * Returns 0 when the edge has no visible entry.
	 */
	private Long GetSumPerEdge(final String localID, final HashMap<String, Double> hm, final Set<String> classifiers,
	        final boolean bExcludeInvis) {
		Long sum1 = 0L;
		for (final String classifier : classifiers) {
			if (bExcludeInvis && !visClassifiers.contains(classifier)) {
				continue;
			}
			final String idx = localID + "-" + classifier;
			if (hm.containsKey(idx)) {
				final Long val1 = hm.get(idx).longValue();
				sum1 = sum1 + val1;
			}
		}
		return sum1;
	}

	/**
	 * Because it starts at 0, negative values never lower it: values -5 and -2 give 0.
	 */
	private Long GetMaxPerEdge(final String localID, final HashMap<String, Double> hm, final Set<String> classifiers,
	        final boolean bExcludeInvis) {
		Long max1 = 0L;
		for (final String classifier : classifiers) {
			if (bExcludeInvis && !visClassifiers.contains(classifier)) {
				continue;
			}
			final String idx = localID + "-" + classifier;
			if (hm.containsKey(idx)) {
				final Long val1 = hm.get(idx).longValue();
				max1 = Math.max(max1, val1);
			}
		}
		return max1;
	}

	/**
	 * Returns Long.MAX_VALUE when the edge has no visible entry.
	 */
	private Long GetMinPerEdge(final String localID, final HashMap<String, Double> hm, final Set<String> classifiers,
	        final boolean bExcludeInvis) {
		Long min1 = Long.MAX_VALUE;
		for (final String classifier : classifiers) {
			if (bExcludeInvis && !visClassifiers.contains(classifier)) {
				continue;
			}
			final String idx = localID + "-" + classifier;
			if (hm.containsKey(idx)) {
				final Long val1 = hm.get(idx).longValue();
				min1 = Math.min(min1, val1);
			}
		}
		return min1;
	}

	/**
	 * Takes the largest per-edge maximum among edges in the same subnet, compared by reference;
	 * the result is 0 if there are none.
	 */
	private Long GetMaxPerSubnet(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final boolean bExcludeInvis, final INetDataSource nds,
	        final HashMap<String, INetDataSource> hm2) {
		Long max1 = 0L;
		for (final String localID : transitions) {
			final INetDataSource snds = hm2.get(localID);
			if (snds != nds) {
				continue;
			}
			final Long val1 = GetMaxPerEdge(localID, hm, classifiers, bExcludeInvis);
			max1 = Math.max(max1, val1);
		}
		return max1;
	}

	/**
	 * An edge with no visible entry contributes Long.MAX_VALUE, which does not lower the minimum.
	 */
	private Long GetMinPerSubnet(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final boolean bExcludeInvis, final INetDataSource nds,
	        final HashMap<String, INetDataSource> hm2) {
		Long min1 = Long.MAX_VALUE;
		for (final String localID : transitions) {
			final INetDataSource snds = hm2.get(localID);
			if (snds != nds) {
				continue;
			}
			final Long val1 = GetMinPerEdge(localID, hm, classifiers, bExcludeInvis);
			min1 = Math.min(min1, val1);
		}
		return min1;
	}

	/**
	 * Takes the largest per-edge maximum over every transition pair; the result is never below 0.
	 */
	private Long GetMaxPerModel(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final boolean bExcludeInvis) {
		Long max1 = 0L;
		for (final String localID : transitions) {
			final Long val1 = GetMaxPerEdge(localID, hm, classifiers, bExcludeInvis);
			max1 = Math.max(max1, val1);
		}
		return max1;
	}

	/**
	 * Takes the smallest per-edge minimum over every transition pair; the result is Long.MAX_VALUE
	 * if no edge has a visible entry.
	 */
	private Long GetMinPerModel(final HashMap<String, Double> hm, final Set<String> transitions,
	        final Set<String> classifiers, final boolean bExcludeInvis) {
		Long min1 = Long.MAX_VALUE;
		for (final String localID : transitions) {
			final Long val1 = GetMinPerEdge(localID, hm, classifiers, bExcludeInvis);
			min1 = Math.min(min1, val1);
		}
		return min1;
	}

	/**
	 * Splits the pair id into source and target transition ids. It returns the top net if its own
	 * transitions contain both, otherwise the first subnet found by a depth-first search, or null
	 * if none matches.
	 */
	private INetDataSource getSubnetForTransitionPair(final String tId) {
		final String tIdStart = TransitionPair.getSourceId(tId);
		final String tIdEnd = TransitionPair.getTargetId(tId);

		boolean hasStart = false;
		boolean hasEnd = false;
		for (final Transition t : pnet.getTransitions()) {
			if (t.getLocalID().toString().equals(tIdStart)) {
				hasStart = true;
			}
			if (t.getLocalID().toString().equals(tIdEnd)) {
				hasEnd = true;
			}
			// The test sits inside the loop, so the scan stops at the first transition that
			// completes the pair.
			if (hasStart && hasEnd) {
				return pnet;
			}
		}
		// Subnets are searched in the order getSubnets returns them, and the first match wins.
		for (final SubNetDataSource snds : pnet.getSubnets()) {
			final SubNetDataSource snr = getSubnetForTransitionPairHelper(snds, tIdStart, tIdEnd);
			if (snr != null) {
				return snr;
			}
		}

		return null;
	}

	/**
	 * Checks this subnet's own transitions before its children, so a parent that holds both
	 * endpoints is returned ahead of any nested subnet.
	 */
	private SubNetDataSource getSubnetForTransitionPairHelper(final SubNetDataSource snds, final String tIdStart,
	        final String tIdEnd) {
		boolean hasStart = false;
		boolean hasEnd = false;
		for (final Transition t : snds.getTransitions()) {
			if (t.getLocalID().toString().equals(tIdStart)) {
				hasStart = true;
			}
			if (t.getLocalID().toString().equals(tIdEnd)) {
				hasEnd = true;
			}
			if (hasStart && hasEnd) {
				return snds;
			}
		}
		// Recursion descends one subnet level per call and returns null once a branch is
		// exhausted.
		for (final SubNetDataSource sndsc : snds.getSubnets()) {
			final SubNetDataSource snr = getSubnetForTransitionPairHelper(sndsc, tIdStart, tIdEnd);
			if (snr != null) {
				return snr;
			}
		}
		return null;
	}
}
