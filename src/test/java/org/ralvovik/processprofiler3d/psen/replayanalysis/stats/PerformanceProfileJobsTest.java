package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.testing.DialogDriver;

/** Profile generation 2 and 3, run through the host launcher on a net and an aligned log. */
class PerformanceProfileJobsTest {
	/**
	 * The job number, "2" or "3", is appended to this prefix.
	 */
	static final String JOB = "Process Profiler 3D: Generate Performance Profile ";
	/**
	 * Milliseconds per minute. Values are divided by it and rounded.
	 */
	static final double MIN = 60000;

	@TempDir
	Path tmp;

	static String id(int n) {
		// Pads to twelve digits: id(101) gives "00000000-0000-0000-0000-000000000101". A pair's
		// key is the two ids joined.
		return String.format("00000000-0000-0000-0000-%012d", n);
	}

	/** The stored values of a transition (or pair) under a label, per trace, divided by unit. */
	static String values(PerformanceStatisticsDB db, String id, String label, double unit) {
		Vector<String> traces = new Vector<String>();
		Vector<Double> vals = new Vector<Double>();
		// Fills two parallel vectors, holding one trace name and one value per entry.
		db.getLabelValueGroups2(id, label, traces, vals);
		TreeMap<String, Long> m = new TreeMap<String, Long>();
		for (int i = 0; i < traces.size(); i++) {
			// Each value is rounded before a trace's values are summed. The TreeMap orders the
			// traces by name, so the string is stable.
			m.merge(traces.get(i), Math.round(vals.get(i) / unit), Long::sum);
		}
		return m.toString();
	}

	/** Runs the job on the files; returns {profile, waiting-time net}, or null when it gives no result. */
	static PerformanceStatisticsDB[] run(String job, File... files) throws Exception {
		Launcher l = new Launcher();
		for (File f : files) {
			l.load(f);
		}
		List<Object> res = l.run(JOB + job);
		// Callers such as checkFlat cannot take null; only tests that expect no result may get it.
		if (res.isEmpty()) {
			return null;
		}
		// The waiting-time net is reached through the connection attached to the profile.
		PSENConnection c = new HostPluginContext(l.getGlobalContext(), null, "test").getConnectionManager().getFirstConnection(PSENConnection.class, null, res.get(0));
		return new PerformanceStatisticsDB[] { (PerformanceStatisticsDB) res.get(0), (PerformanceStatisticsDB) c.getWaitingTimeEnrichedNet() };
	}

	static File res(String name) {
		return new File("src/test/resources/" + name);
	}

	/** Flat net, no lifecycle data: t1 fits, t2 has a log move and a model move of B, t3 does not replay. */
	@ParameterizedTest
	@ValueSource(strings = { "2", "3" })
	@Timeout(120)
	void flatNetWithoutLifecycle(String job) throws Exception {
		PerformanceStatisticsDB[] p = run(job, res("net.pnml"), res("aligned.xes"));
		checkFlat(p);
	}

	static void checkFlat(PerformanceStatisticsDB[] p) {
		PerformanceStatisticsDB psen = p[0], wten = p[1];
		assertEquals("{t1=1, t2=1, t3=1}", values(psen, id(101), "log_frequency", 1));
		// t3 counts in log frequency, but it does not replay, so it has no aligned frequency.
		assertEquals("{t1=1, t3=1}", values(psen, id(103), "log_frequency", 1));
		assertEquals("{t1=1}", values(psen, id(103), "log_frequency_filtered", 1));
		assertEquals("{t1=1, t2=1}", values(psen, id(103), "aligned_frequency", 1));
		assertEquals("{t1=1, t2=1}", values(psen, id(102), "aligned_frequency", 1));
		// Without lifecycle data a transition starts and completes at once, so every duration is
		// 0.
		assertEquals("{t1=0, t2=0}", values(psen, id(106), "duration_min", MIN));
		// from the trace start (8:00, 10:00) to D's completion (9:00, 10:40)
		assertEquals("{t1=60, t2=40}", values(psen, id(106), "run_time_min", MIN));
		// the split completes at 8:00 and 10:05, C starts at 8:10 and 10:20
		assertEquals("{t1=10, t2=15}", values(wten, id(102) + id(104), "waiting_time_min", MIN));
		// The label is spelled as the profile stores it.
		assertEquals("{t1=30, t2=20}", values(wten, id(105) + id(106), "soujourn_time_min", MIN));
		assertEquals("{t1=1, t2=1}", values(wten, id(101) + id(102), "aligned_frequency", 1));
		// The waiting-time net holds six transition pairs.
		assertEquals(6, wten.getTransitionsInclNone().size());
	}

	/** Hierarchical net, lifecycle data: the subnet S holds B and C. */
	@ParameterizedTest
	@ValueSource(strings = { "2", "3" })
	@Timeout(120)
	void hierarchicalNetWithLifecycle(String job) throws Exception {
		PerformanceStatisticsDB[] p = run(job, res("hnet.pnml"), res("aligned-lc.xes"));
		PerformanceStatisticsDB psen = p[0], wten = p[1];
		assertEquals("{h1=1}", values(psen, id(104), "log_frequency", 1));
		assertEquals("{h1=1}", values(psen, id(107), "aligned_frequency", 1));
		// B starts at 8:20 and completes at 8:30, C completes at 9:00
		assertEquals("{h1=10}", values(psen, id(103), "duration_min", MIN));
		// S runs from B's start at 8:20 to C's completion at 9:00: 40 minutes.
		assertEquals("{h1=40}", values(psen, id(107), "duration_min", MIN));
		assertEquals("{h1=60}", values(psen, id(104), "run_time_min", MIN));
		// pairs of one level: A completes at 8:05 and S starts at 8:20; S (C) completes at 9:00, D starts at 9:10
		assertEquals(List.of(id(101) + id(107), id(103) + id(104), id(107) + id(106)), List.copyOf(new TreeSet<String>(wten.getTransitionsInclNone())));
		// A completes at 8:05 and S starts at 8:20, which gives 15 minutes.
		assertEquals("{h1=15}", values(wten, id(101) + id(107), "waiting_time_min", MIN));
		// From A's completion at 8:05 to S's completion at 9:00 is 55 minutes.
		assertEquals("{h1=55}", values(wten, id(101) + id(107), "soujourn_time_min", MIN));
		assertEquals("{h1=10}", values(wten, id(107) + id(106), "waiting_time_min", MIN));
		assertEquals("{h1=10}", values(wten, id(103) + id(104), "waiting_time_min", MIN));
	}

	/** Profile 2's other two branches: the flat net with lifecycle data (complete events only), the hierarchical net without. */
	@Test
	@Timeout(120)
	void otherBranches() throws Exception {
		// Each event gets a complete lifecycle, so the profile must equal the run without
		// lifecycle data.
		String flat = Files.readString(res("aligned.xes").toPath()).replace("<string key=\"alignment:stepType\"",
				"<string key=\"lifecycle:transition\" value=\"complete\"/><string key=\"alignment:stepType\"");
		checkFlat(run("2", res("net.pnml"), write("lc.xes", flat)));

		StringBuilder hier = new StringBuilder();
		for (String line : Files.readAllLines(res("aligned-lc.xes").toPath())) {
			// Drops start and schedule events and the lifecycle extension declaration, and strips
			// the complete attributes.
			if (!line.contains("value=\"start\"") && !line.contains("value=\"schedule\"") && !line.contains("lifecycle.xesext")) {
				hier.append(line.replace("<string key=\"lifecycle:transition\" value=\"complete\"/>", "")).append('\n');
			}
		}
		PerformanceStatisticsDB[] p = run("2", res("hnet.pnml"), write("nolc.xes", hier.toString()));
		// A completes at 8:05, B at 8:30, C at 9:00
		assertEquals("{h1=30}", values(p[0], id(107), "duration_min", MIN));
		// Without start events S runs from B's completion: 9:00 − 8:30 = 30 min. A waits until
		// then: 8:30 − 8:05 = 25 min.
		assertEquals("{h1=25}", values(p[1], id(101) + id(107), "waiting_time_min", MIN));
	}

	/** Hierarchical net, a trace that starts the subnet S twice (B) and ends it once (C): the earliest B pairs with C. */
	@Test
	@Timeout(120)
	void subnetStartedMoreOftenThanEnded() throws Exception {
		String xes = Files.readString(res("aligned-lc.xes").toPath());
		// Collects every line naming B, so that the whole block of B events can be copied with
		// shifted times.
		String b = String.join("\n", xes.lines().filter(s -> s.contains("value=\"B\"")).toList());
		// B again: scheduled at 8:31, starts at 8:32, completes at 8:35
		xes = xes.replace(b, b + "\n" + b.replace("08:10", "08:31").replace("08:20", "08:32").replace("08:30", "08:35"));
		// a token on p1 from the start lets the second B fire
		String pnml = Files.readString(res("hnet.pnml").toPath());
		// String.replace does nothing when the text is absent, so this line depends on the file's
		// exact formatting.
		pnml = pnml.replace("<place id=\"p1\"><name><text>p1</text></name>", "<place id=\"p1\"><name><text>p1</text></name><initialMarking><text>1</text></initialMarking>");
		PerformanceStatisticsDB[] p = run("2", write("p1.pnml", pnml), write("twice.xes", xes));
		// the first B starts at 8:20, C completes at 9:00
		assertEquals("{h1=40}", values(p[0], id(107), "duration_min", MIN));
	}

	/** Two levels: the transition right after S's start place stands for a page of its own, which holds B (b1 -> B -> b2). */
	@Test
	@Timeout(120)
	void subnetInSubnet() throws Exception {
		// Every occurrence of id 103 becomes 109, and the nested B then takes 103, so id(103)
		// names the inner B.
		String pnml = Files.readString(res("hnet.pnml").toPath())
				.replace(id(103), id(109))
				.replace("<place id=\"s1\">", "<page id=\"tB\"><net>"
						+ "<place id=\"b1\"><name><text>b1</text></name><toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"00000000-0000-0000-0000-000000000021\"/></place>"
						+ "<place id=\"b2\"><name><text>b2</text></name><toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"00000000-0000-0000-0000-000000000022\"/></place>"
						+ "<transition id=\"tB1\"><name><text>B</text></name><toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"00000000-0000-0000-0000-000000000103\" activity=\"B\"/></transition>"
						+ "<arc id=\"b3\" source=\"b1\" target=\"tB1\"/><arc id=\"b4\" source=\"tB1\" target=\"b2\"/>"
						+ "</net></page>\n<place id=\"s1\">");
		PerformanceStatisticsDB[] p = run("2", write("nested.pnml", pnml), res("aligned-lc.xes"));
		// B starts at 8:20, C completes at 9:00
		assertEquals("{h1=40}", values(p[0], id(107), "duration_min", MIN));
	}

	File write(String name, String text) throws Exception {
		File f = tmp.resolve(name).toFile();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** The .pcf import: the profile and its waiting-time net hold the file's values. */
	@Test
	void importPerformanceComparison() throws Exception {
		Launcher l = new Launcher();
		PerformanceStatisticsDB psen = (PerformanceStatisticsDB) l.load(res("profile.pcf"));
		PerformanceStatisticsDB wten = (PerformanceStatisticsDB) new HostPluginContext(l.getGlobalContext(), null, "test").getConnectionManager()
				.getFirstConnection(PSENConnection.class, null, psen).getWaitingTimeEnrichedNet();
		// The values come straight from profile.pcf, divided by minutes.
		assertEquals("{case1=1, case2=3, case3=8}", values(psen, id(101), "duration_med", MIN));
		assertEquals("{case1=1, case2=1, case3=2}", values(psen, id(101), "aligned_frequency", 1));
		assertEquals("{case1=2}", values(psen, id(106), "duration_min", MIN));
		assertEquals("{case1=30, case2=20, case3=10}", values(wten, id(105) + id(106), "waiting_time_max", MIN));
		assertEquals(4, wten.getLabels().size());
	}

	/** A log without alignment: the job says so and gives no profile. */
	@ParameterizedTest
	@ValueSource(strings = { "2", "3" })
	@Timeout(120)
	void logNotAligned(String job) throws Exception {
		// The single answer closes the message about the log.
		Thread driver = DialogDriver.answer(DialogDriver.click("Okay"));
		assertEquals(null, run(job, res("net.pnml"), res("log.xes")));
		driver.join(5000);
		assertFalse(driver.isAlive());
	}

	/** A net without initial marking: the job creates one on the start place and gives the profile. */
	@ParameterizedTest
	@ValueSource(strings = { "2", "3" })
	@Timeout(120)
	void netWithoutInitialMarking(String job) throws Exception {
		String pnml = Files.readString(res("net.pnml").toPath());
		// Guards the replace below: if the text were absent, the net would keep its marking and
		// nothing new would be tested.
		assertTrue(pnml.contains("<initialMarking><text>1</text></initialMarking>"));
		checkFlat(run(job, write("unmarked.pnml", pnml.replace("<initialMarking><text>1</text></initialMarking>", "")), res("aligned.xes")));
	}
}
