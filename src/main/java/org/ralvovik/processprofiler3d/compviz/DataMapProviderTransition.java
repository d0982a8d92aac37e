package org.ralvovik.processprofiler3d.compviz;

import java.util.HashMap;
import java.util.HashSet;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;

/**
 * Builds per-transition data maps keyed by transition id and classifier, each value with the range
 * it is drawn against. Only visible classifiers take part. The range runs from 0 to: the sum over
 * the transition's cohorts (Local Sum), the largest value of the transition (Local Max), of its
 * (sub)net (Subnet Max) or of the whole model (Global Max); One gives every value the same weight.
 */
public class DataMapProviderTransition {
	private PetriNetDataSource pnet;
	private IPerformanceStatisticsEnrichedNet psen;
	private HashSet<String> visClassifiers;

	public DataMapProviderTransition(PetriNetDataSource pnet, IPerformanceStatisticsEnrichedNet psen) {
		this.pnet = pnet;
		this.psen = psen;
		visClassifiers = psen.getClassifierValues();
	}

	public void setVisibleClassifiers(HashSet<String> vc) {
		visClassifiers = vc;
	}

	/**
	 * Keys are transition id + "-" + classifier, as in the summary table. Only a transition that
	 * has a value for a classifier gets an entry for it, and its minimum is always 0.
	 */
	public TransitionDataMapDouble getMap(String label1, DataMapNormalization mode) {
		TransitionDataMapDouble map = new TransitionDataMapDouble();
		// Like the edge provider, this needs the database's summary table.
		PerformanceStatisticsDB db = (PerformanceStatisticsDB) psen;
		HashMap<String, Double> hm = db.getLabelValueGroups(label1);

		HashMap<String, INetDataSource> nets = new HashMap<String, INetDataSource>();
		for (String localID : db.getTransitionsFast()) {
			// getNetForTransition returns null for an id that is found on no level. All such ids
			// then share the null level, so in Subnet Max they form one group.
			nets.put(localID, getNetForTransition(pnet, localID));
		}
		for (String localID : nets.keySet()) {
			double max = 0;
			double sum = 0;
			for (String other : nets.keySet()) {
				// Global Max takes every transition. Subnet Max takes those on the same level
				// object, compared by identity. Every other mode, Local Sum and Local Max
				// included, takes only the transition itself.
				boolean inRange = mode == DataMapNormalization.GlobalMax
						|| (mode == DataMapNormalization.SubnetMax ? nets.get(other) == nets.get(localID) : other.equals(localID));
				// Example with classifiers A = 3 and B = 5 on one transition: Local Sum draws both
				// against 8, and Local Max draws both against 5.
				for (String classifier : visClassifiers) {
					Double v = hm.get(other + "-" + classifier);
					if (inRange && v != null) {
						max = Math.max(max, v);
						sum += v;
					}
				}
			}
			for (String classifier : visClassifiers) {
				Double v = hm.get(localID + "-" + classifier);
				if (v == null) {
					continue;
				}
				// With One, each value and its range are both 1, so every classifier of every
				// transition is drawn the same.
				if (mode == DataMapNormalization.One) {
					map.setValue(localID, classifier, 1.0);
					map.setMax(localID, classifier, 1.0);
				} else {
					map.setValue(localID, classifier, v);
					map.setMax(localID, classifier, mode == DataMapNormalization.LocalSum ? sum : max);
				}
				map.setMin(localID, classifier, 0.0);
			}
		}
		return map;
	}

	/**
	 * The level of the net that holds the transition, the top level first, or null.
	 */
	private static INetDataSource getNetForTransition(INetDataSource nds, String tId) {
		for (Transition t : nds.getTransitions()) {
			if (t.getLocalID().toString().equals(tId)) {
				return nds;
			}
		}
		for (SubNetDataSource snds : nds.getSubnets()) {
			INetDataSource n = getNetForTransition(snds, tId);
			if (n != null) {
				return n;
			}
		}
		return null;
	}
}
