/*
 * Checks the replay statistics' time rules and their per-cohort aggregation. One test gives the
 * three time calculators a hand-built trace and a single transition firing, with no job run. The
 * other imports a stored profile, sorts its traces into two cohorts and reads the summary values
 * of the profile and of its waiting-time net.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

class StatisticsRulesTest {

	/** Queue time runs from schedule to assign, duration from start to complete, run time from the trace start to complete. */
	@Test
	void timesOfOneFiring() {
		// Event indices 0 to 4 get timestamps at minutes 0, 5, 12, 20 and 45, and the firing below
		// refers to these events only by index.
		XLogBuilder b = XLogBuilder.newInstance();
		b.startLog("log");
		b.addTrace("case1");
		for (long m : new long[] { 0, 5, 12, 20, 45 }) {
			b.addEvent("A");
			b.addAttribute("time:timestamp", new Date(m * 60000));
		}
		TraceReplayAnalyser tra = new TraceReplayAnalyser(null, b.build().get(0));
		TransitionEvent te = new TransitionEvent(new PetrinetImpl("net").addTransition("A"));
		te.setScheduleEvent(1);
		te.setAssignEvent(2);
		te.setStartEvent(3);
		te.setCompleteEvent(4);
		// Each calculator picks its own start and end event ids from the same firing: queue time
		// is 12-5=7 minutes, duration 45-20=25, and run time 45-0=45, counted from the trace's
		// first event.
		StatCalculatorTransitionTimes[] calcs = { new StatCalculatorTransitionQueueTime(), new StatCalculatorTransitionDuration(), new StatCalculatorTransitionRunTime() };
		long[] expected = { 7, 25, 45 };
		for (int i = 0; i < calcs.length; i++) {
			StatCalculatorTransitionTimes c = calcs[i];
			assertEquals(expected[i] * 60000, c.getTimeForTransitionEvent(tra, te, c.getStartId(te), c.getEndId(te)).getMilliseconds());
		}
		// An index of -1 marks the assign event as absent, and the queue time then has no value at
		// all rather than a zero.
		te.setAssignEvent(-1);
		assertEquals(null, calcs[0].getTimeForTransitionEvent(tra, te, calcs[0].getStartId(te), calcs[0].getEndId(te)));
	}

	/** Per cohort, min/mean/median/max of the imported values; the waiting-time net joins the same trace numbers. */
	@Test
	void aggregatesPerCohort() throws Exception {
		Launcher l = new Launcher();
		PerformanceStatisticsDB psen = (PerformanceStatisticsDB) l.load(new File("src/test/resources/profile.pcf"));
		PerformanceStatisticsDB wten = (PerformanceStatisticsDB) new HostPluginContext(l.getGlobalContext(), null, "test").getConnectionManager()
				.getFirstConnection(PSENConnection.class, null, psen).getWaitingTimeEnrichedNet();
		// Cohorts split the traces by concept:name, with case1 alone in first and case2 and case3
		// in later.
		CohortClassifier cc = new CohortClassifier();
		cc.addCohort(new CohortDefinitionLiteral("first", "concept:name", new HashSet<String>(Set.of("case1"))));
		cc.addCohort(new CohortDefinitionLiteral("later", "concept:name", new HashSet<String>(Set.of("case2", "case3"))));
		// The log holds only empty traces named like the profile's cases, which gives
		// setCohortsForTraces the names it classifies by.
		XLogBuilder b = XLogBuilder.newInstance();
		b.startLog("log");
		for (String name : new String[] { "case1", "case2", "case3" }) {
			b.addTrace(name);
		}
		psen.setCohortsForTraces(b.build(), cc);
		// The waiting-time net takes over the profile's trace-number maps, so its values, stored
		// under the same trace numbers, fall into the same cohorts.
		wten.keyStore.classToNum = psen.keyStore.classToNum;
		wten.keyStore.numToClass = psen.keyStore.numToClass;
		// Each database builds its summary table under its own name, and the aggregate reads below
		// depend on this step.
		psen.InitSummaryTable("tableCalcTmp");
		wten.InitSummaryTable("tableCalcTmp2");

		String a = PerformanceProfileJobsTest.id(101);
		// durations 3 and 8 minutes: the median of two values is their mean
		assertEquals(330000, psen.getValue(a, "duration_med", "later"));
		assertEquals(Map.of("first", 60000.0, "later", 330000.0), psen.getTransitionLabelValueGroups(a, "duration_med"));
		// The max of later is case3's 8 minutes, while first has a single value, so each of its
		// aggregates is case1's 1 minute.
		assertEquals(Map.of("first", 60000.0, "later", 480000.0), psen.getTransitionLabelValueGroups(a, "duration_max"));
		// Keys of this map join cohort, transition id and label with an x, and later's aligned
		// frequency is case2's 1 plus case3's 2.
		assertEquals(3.0, psen.getTransitionLabelValueGroupsOptT(a).get("laterx" + a + "xaligned_frequency"));
		String pair = PerformanceProfileJobsTest.id(105) + PerformanceProfileJobsTest.id(106);
		// Waiting-time keys put the cohort after the pair id and a dash, and later's mean comes to
		// 15 minutes.
		assertEquals(Map.of(pair + "-first", 1800000.0, pair + "-later", 900000.0), wten.getLabelValueGroups("waiting_time_mean"));
		assertEquals(Set.of("first", "later"), wten.getClassifierValuesFast());
	}
}
