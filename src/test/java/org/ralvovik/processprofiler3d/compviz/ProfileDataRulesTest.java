/*
 * Loads net.pnml and profile.pcf through the launcher and splits three traces, known only by name,
 * into the cohorts gold and silver. The tests then check the normalized values of transition data
 * maps and the significance map per transition. load returns the data source and the statistics
 * database in an Object array, which each test casts back. A separate test computes Kruskal-Wallis
 * p-values on fixed rank groups.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XTraceImpl;
import org.junit.jupiter.api.Test;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;

/** The value ranges of the transition data maps and the significance test, on the imported profile in two cohorts. */
class ProfileDataRulesTest {
	/**
	 * Transition identifiers that the maps are keyed by; the tests' comments call them A and D.
	 */
	static final String A = "00000000-0000-0000-0000-000000000101", D = "00000000-0000-0000-0000-000000000106";

	/** The profile of net.pnml with case1 and case3 in cohort gold, case2 in silver. */
	static Object[] load() throws Exception {
		Launcher l = new Launcher();
		Petrinet net = (Petrinet) l.load(new File("src/test/resources/net.pnml"));
		PerformanceStatisticsDB psen = (PerformanceStatisticsDB) l.load(new File("src/test/resources/profile.pcf"));
		Vector<XTrace> traces = new Vector<XTrace>();
		// Each trace carries only its concept:name, which is the attribute the literal cohort
		// definitions match on.
		for (String name : List.of("case1", "case2", "case3")) {
			XTrace t = new XTraceImpl();
			XConceptExtension.instance().assignName(t, name);
			traces.add(t);
		}
		CohortClassifier cc = new CohortClassifier();
		cc.addCohort(new CohortDefinitionLiteral("gold", XConceptExtension.KEY_NAME, new HashSet<String>(Set.of("case1", "case3"))));
		cc.addCohort(new CohortDefinitionLiteral("silver", XConceptExtension.KEY_NAME, new HashSet<String>(Set.of("case2"))));
		psen.setCohortsForTraces(traces, cc);
		psen.InitSummaryTable("tableRulesTmp");
		return new Object[] { new PetriNetDataSource(net), psen };
	}

	static String valuesR(TransitionDataMapDouble m) {
		// String.format uses the default locale, so a locale with a decimal comma would not match
		// the expected strings.
		return String.format("A gold %.3f, A silver %.3f, D gold %.3f", m.getValueR(A, "gold"), m.getValueR(A, "silver"), m.getValueR(D, "gold"));
	}

	@Test
	void rangesPerNormalization() throws Exception {
		Object[] p = load();
		DataMapProviderTransition mp = new DataMapProviderTransition((PetriNetDataSource) p[0], (PerformanceStatisticsDB) p[1]);
		// mean durations: A gold 4.5 min, A silver 3, D gold 2 (D has no silver value)
		assertEquals("A gold 0.600, A silver 0.400, D gold 1.000", valuesR(mp.getMap("duration_mean", DataMapNormalization.LocalSum)));
		// LocalMax divides by the transition's largest value: 3 / 4.5 = 0.667.
		assertEquals("A gold 1.000, A silver 0.667, D gold 1.000", valuesR(mp.getMap("duration_mean", DataMapNormalization.LocalMax)));
		// GlobalMax divides every value by 4.5, the largest of all, so D gold becomes 2 / 4.5 =
		// 0.444.
		assertEquals("A gold 1.000, A silver 0.667, D gold 0.444", valuesR(mp.getMap("duration_mean", DataMapNormalization.GlobalMax)));
		assertEquals("A gold 1.000, A silver 1.000, D gold 1.000", valuesR(mp.getMap("duration_mean", DataMapNormalization.One)));
		// a hidden cohort leaves the map and the ranges
		mp.setVisibleClassifiers(new HashSet<String>(Set.of("silver")));
		// With gold hidden, A's only value is silver's 3, and LocalSum gives 3 / 3 = 1.000.
		TransitionDataMapDouble m = mp.getMap("duration_mean", DataMapNormalization.LocalSum);
		assertEquals("false 1.000 false", m.hasValue(A, "gold") + String.format(" %.3f ", m.getValueR(A, "silver")) + m.hasValue(D, "gold"));
	}

	@Test
	void significanceNeedsTwoCohortsAndSmallP() throws Exception {
		Object[] p = load();
		SignificanceProviderTransition sp = new SignificanceProviderTransition((PetriNetDataSource) p[0], (PerformanceStatisticsDB) p[1]);
		sp.pLevel = 0.05;
		// A: gold {1, 8} min, silver {3}: no difference; D has values of gold only
		HashMap<String, Boolean> map = sp.getMap("duration_mean");
		// D has no entry because only one cohort has values for it, and A is false.
		assertEquals("{" + A + "=false}", map.toString());
		// ranks 1..5 against 6..10: H = 6.82, p = 0.009 (chi-square, 1 degree of freedom)
		Vector<Vector<Double>> groups = new Vector<Vector<Double>>();
		groups.add(new Vector<Double>(List.of(1.0, 2.0, 3.0, 4.0, 5.0)));
		groups.add(new Vector<Double>(List.of(6.0, 7.0, 8.0, 9.0, 10.0)));
		// H = 12 / (10 · 11) · (15² / 5 + 40² / 5) − 3 · 11 = 0.10909 · 365 − 33 = 6.82.
		assertEquals(0.009, SignificanceProviderTransition.KruskalWallisP(groups), 0.001);
		groups.set(1, new Vector<Double>(List.of(5.0, 4.0, 3.0, 2.0, 1.0)));
		// Both groups now hold 1 to 5, so their rank sums are equal, H is 0 and p is 1.
		assertEquals(1.0, SignificanceProviderTransition.KruskalWallisP(groups), 0.001);
	}
}
