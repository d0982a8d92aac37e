package org.ralvovik.processprofiler3d.psen.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

/** Profile generation 1 on a net and a plain log, through the host launcher. */
class ModelComparisonJobTest {
	static final String PROFILE1 = "Process Profiler 3D: Generate Performance Profile 1";
	static final String PROFILE2 = "Process Profiler 3D: Generate Performance Profile 2";

	/** Every trace ends with D: the one that does not fit gets it as a model move (in plain.xes besides the log move of X). */
	@ParameterizedTest
	@CsvSource({ "net.pnml, plain.xes, 3, 1", "hnet.pnml, plain.xes, 3, 1", "net.pnml, plain-lc.xes, 2, 0", "hnet.pnml, plain-lc.xes, 2, 0" })
	void profile1(String net, String log, double traces, int logMovesExpected) throws Exception {
		// The parameters are the net, the log, D's expected aligned frequency, and the expected
		// count of log moves. The plain-lc logs have no unfitting log move.
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/" + net));
		l.load(new File("src/test/resources/" + log));
		List<Object> out = l.run(PROFILE1);
		// The job's results, in order: the profile, the replay result and the aligned log.
		assertEquals(3, out.size());
		assertTrue(out.get(1) instanceof PNRepResult);
		XLog aligned = (XLog) out.get(2);
		assertEquals(logMovesExpected, logMoves(aligned));
		TreeMap<String, Double> s1 = stats((IPerformanceStatisticsEnrichedNet) out.get(0), aligned);
		assertEquals(traces, s1.get("106 aligned_frequency"));
		// One trace has D only as a model move, so D's log frequency is one below its aligned
		// frequency.
		assertEquals(traces - 1, s1.get("106 log_frequency"));
		// Profile 2 on the same launcher must give exactly the same statistics as profile 1.
		assertEquals(s1, stats((IPerformanceStatisticsEnrichedNet) l.run(PROFILE2).get(0), aligned));
	}

	/** A log that declares a trace global but no event globals: its events' lifecycle data is still found, so no event is left as a log move. */
	@Test
	void lifecycleDataOfALogWithTraceGlobalsOnly() throws Exception {
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/hnet.pnml"));
		XLog log = (XLog) l.load(new File("src/test/resources/plain-lc.xes"));
		// With the event globals cleared, the lifecycle data can only be found on the events
		// themselves.
		log.getGlobalEventAttributes().clear();
		log.getGlobalTraceAttributes().add(new XAttributeLiteralImpl("concept:name", ""));
		assertEquals(0, logMoves((XLog) l.run(PROFILE1).get(2)));
	}

	static int logMoves(XLog aligned) {
		int logMoves = 0;
		for (XTrace t : aligned)
			for (XEvent e : t)
				if (e.getAttributes().get("alignment:stepType").toString().equals("L")) logMoves++;
		return logMoves;
	}

	/** A trace that lacks C in its middle: C becomes a model move and D, after it, synchronous moves whose duration reaches the profile. */
	@Test
	void traceLackingAnActivity() throws Exception {
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/net.pnml"));
		XLog log = (XLog) l.load(new File("src/test/resources/plain-lc.xes"));
		// The subList view is cleared through, so the two events are removed from the trace
		// itself.
		log.get(0).subList(4, 6).clear(); // c1 without the start and complete of C
		List<Object> out = l.run(PROFILE1);
		List<String> steps = new ArrayList<String>();
		for (XEvent e : ((XLog) out.get(2)).get(0))
			steps.add(e.getAttributes().get("concept:name") + " " + e.getAttributes().get("alignment:stepType"));
		// The duration check below compares with 10 × 60000 = 600000 ms, the ten minutes D takes.
		assertEquals("[A LMGOOD, A LMGOOD, split MINVI, B LMGOOD, B LMGOOD, C MREAL, join MINVI, D LMGOOD, D LMGOOD]", steps.toString());
		// D starts at 8:50 and completes at 9:00
		assertEquals(10 * 60000.0, stats((IPerformanceStatisticsEnrichedNet) out.get(0), (XLog) out.get(2)).get("106 duration_max"));
	}

	/** Per transition (last digits of its id) and label, the value over all traces. */
	private static TreeMap<String, Double> stats(IPerformanceStatisticsEnrichedNet psen, XLog log) {
		TreeMap<String, Double> s = new TreeMap<String, Double>();
		// Cohorts are assigned before the values are read, and the values are read for the cohort
		// "None".
		psen.setCohortsForTraces(log, new CohortClassifier());
		for (String t : psen.getTransitionsInclNone())
			for (PSENLabel lb : psen.getLabels())
				if (psen.hasValue(t, lb.getLabelName(), "None"))
					s.put(t.substring(33) + " " + lb.getLabelName(), psen.getValue(t, lb.getLabelName(), "None"));
		return s;
	}
}
