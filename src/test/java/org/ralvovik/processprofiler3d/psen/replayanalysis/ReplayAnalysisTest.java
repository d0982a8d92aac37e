/*
 * Tests replay analysis on the sample nets and logs. A log replay analyser builds per-trace
 * replays whose transition events carry schedule, assign, start and complete ids and parent
 * events, and these are compared as strings. One test checks that the hierarchical net, its
 * flattened form and its lifecycle-expanded form projected back all yield the same events. Others
 * rebuild an aligned trace from an original trace and a replay result, list a net's structure
 * problems, and check where the simplifier puts the layout in 3D. Files load through one launcher
 * per test instance, whose connections supply markings and layout.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeTimestampImpl;
import org.junit.jupiter.api.Test;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetrinetSimplifier;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.plugins.ModelFlattenLayer;
import org.ralvovik.processprofiler3d.psen.plugins.ModelLifecycleExpansionLayer;
import org.ralvovik.processprofiler3d.psen.plugins.ModelStructureChecker;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;

class ReplayAnalysisTest {
	/**
	 * One launcher per test instance; files loaded through it register their marking and layout
	 * connections, which marking() and the simplifier test read back.
	 */
	private final Launcher host = new Launcher();
	private final UIPluginContext context = new HostPluginContext(host.getGlobalContext(), null, "test");

	private Object load(String file) throws Exception {
		return host.load(new File("src/test/resources/" + file));
	}

	private Marking marking(Class<? extends AbstractConnection> type, Petrinet net) throws Exception {
		return (Marking) context.getConnectionManager().getFirstConnection(type, context, net).getObjectWithRole("Marking");
	}

	/** The replay of ModelComparison3.GenerateTraceReplayCollection: on the net as given, plus subnet events. */
	private static TraceReplayCollection generate(PetriNetDataSource pnds, Marking init, XLog log) {
		// The trc field of the analysis result holds the trace replays; subnet events are added
		// afterwards, so a transition that stands for a subnet, such as S, gets an event spanning
		// its subnet's events.
		TraceReplayCollection trc = new LogReplayAnalyser(pnds, false, init, log).AnalyseLogReplay(null).trc;
		trc.addSubNetEvents(pnds);
		return trc;
	}

	/** Each event as label[schedule,assign,start,complete][parents]. */
	private static List<String> describe(TraceReplayAnalyser tra) {
		// Parents go through a TreeSet, so they print sorted whatever their list order, as in
		// "join[-1,-1,4,4][B, C]".
		return tra.getAllTransitionEvents().stream()
				.map(te -> te.getTransition().getLabel() + "[" + te.getScheduleId() + "," + te.getAssignId() + "," + te.getStartId() + ","
						+ te.getCompleteId() + "]" + te.getParents().stream().map(p -> p.getTransition().getLabel()).collect(Collectors.toCollection(TreeSet::new)))
				.collect(Collectors.toList());
	}

	private static TransitionEvent find(TraceReplayAnalyser tra, String label) {
		// Returns the first event with that label; get() throws when none has it.
		return tra.getAllTransitionEvents().stream().filter(te -> te.getTransition().getLabel().equals(label)).findFirst().get();
	}

	@Test
	void parallelBranchesMeetInTheJoin() throws Exception {
		Petrinet net = (Petrinet) load("net.pnml");
		TraceReplayCollection trc = generate(new PetriNetDataSource(net), marking(InitialMarkingConnection.class, net), (XLog) load("aligned.xes"));

		// t3 fires B without the split, so it is replayed but not valid
		assertEquals(3, trc.getTraceAlignments().size());
		// Only t1 and t2 count as valid, in log order.
		Vector<TraceReplayAnalyser> valid = trc.getValidTraceReplays();
		assertEquals(List.of("t1", "t2"), valid.stream().map(t -> XConceptExtension.instance().extractName(t.getTrace())).collect(Collectors.toList()));

		TraceReplayAnalyser t1 = valid.get(0);
		assertEquals(List.of("A[-1,-1,0,0][]", "split[-1,-1,1,1][A]", "C[-1,-1,2,2][split]", "B[-1,-1,3,3][split]", "join[-1,-1,4,4][B, C]",
				"D[-1,-1,5,5][join]"), describe(t1));
		// C completes at 8:10, B at 8:30, D starts at 9:00
		assertEquals(20 * 60000, find(t1, "join").getSyncTime(t1.getTrace()).getMilliseconds());
		// The join's 20 min is B's completion at 8:30 minus C's at 8:10; D's 30 min wait runs from
		// that 8:30 to D's start at 9:00.
		assertEquals(30 * 60000, find(t1, "D").getWaitingTime(t1.getTrace()).getMilliseconds());
		// the log move X fires nothing, the model move fires B
		assertEquals(List.of("A[-1,-1,0,0][]", "split[-1,-1,2,2][A]", "B[-1,-1,3,3][split]", "C[-1,-1,4,4][split]", "join[-1,-1,5,5][B, C]",
				"D[-1,-1,6,6][join]"), describe(valid.get(1)));
	}

	@Test
	void subnetAndLifecycleEventsAgreeOnHierarchicalFlatAndExpandedNet() throws Exception {
		Petrinet hnet = (Petrinet) load("hnet.pnml");
		XLog log = (XLog) load("aligned-lc.xes");
		PetriNetDataSource hier = new PetriNetDataSource(hnet);
		// Shared by all three routes below: S spans start id 3, which is B's start, to complete id
		// 6, which is C's, and takes B's schedule id 2.
		List<String> expected = List.of("A[-1,-1,0,1][]", "B[2,-1,3,4][A]", "C[-1,-1,5,6][B]", "D[-1,-1,7,8][C]", "S[2,-1,3,6][A]");

		TraceReplayAnalyser h1 = generate(hier, marking(InitialMarkingConnection.class, hnet), log).getValidTraceReplays().get(0);
		assertEquals(expected, describe(h1));
		// C's levelUp is the very event added for S, not just an equal one.
		assertSame(find(h1, "S"), find(h1, "C").levelUp);
		// A completes at 8:05, B starts at 8:20
		assertEquals(15 * 60000, find(h1, "B").getWaitingTime(h1.getTrace()).getMilliseconds());

		// Flattens the hierarchical net; its replay takes subnet events from hier, since the flat
		// net has no subnet of its own.
		ModelFlattenLayer mfl = new ModelFlattenLayer(context, hnet, marking(InitialMarkingConnection.class, hnet), marking(FinalMarkingConnection.class, hnet));
		TraceReplayCollection flat = new LogReplayAnalyser(new PetriNetDataSource(mfl.getNet()), false, mfl.getInitMarking(), log).AnalyseLogReplay(null).trc;
		flat.addSubNetEvents(hier);
		assertEquals(expected, describe(flat.getValidTraceReplays().get(0)));

		// Expands the flat net by lifecycle; the log is projected through the same mapping so its
		// events match the expanded transitions.
		ModelLifecycleExpansionLayer mlel = new ModelLifecycleExpansionLayer(context, mfl.getNet(), mfl.getInitMarking(), mfl.getFinalMarking(), log, true);
		XLog rlog = ReplayToLogConverter.Project(log, mlel.getMapping());
		TraceReplayCollection expanded = new LogReplayAnalyser(new PetriNetDataSource(mlel.getNet()), true, mlel.getInitMarking(), rlog).AnalyseLogReplay(null).trc;
		// The expanded replay holds nine events, and ProjectBack maps them onto the flat net's
		// transitions so the description matches the other two routes.
		assertEquals(9, expanded.getValidTraceReplays().get(0).getAllTransitionEvents().size());
		TraceReplayCollection back = expanded.ProjectBack(mfl.getNet(), mlel.getMapping(), log);
		back.addSubNetEvents(hier);
		assertEquals(expected, describe(back.getValidTraceReplays().get(0)));
	}

	/** Each event as name, step type, node id and time. */
	private static List<String> describe(XTrace trace) {
		// Step type, local node id and timestamp are read through AlignedLog and the XES
		// extensions.
		return trace.stream().map(e -> XConceptExtension.instance().extractName(e) + " " + AlignedLog.getStepType(e) + " "
				+ AlignedLog.getLocalNodeId(e) + " " + XTimeExtension.instance().extractTimestamp(e)).collect(Collectors.toList());
	}

	@Test
	void alignmentOfAnOriginalTraceBecomesTheAlignedTrace() throws Exception {
		Petrinet net = (Petrinet) load("net.pnml");
		XTrace aligned = ((XLog) load("aligned.xes")).get(1);
		PetriNetIndexed idx = new PetriNetIndexed(net);
		List<Object> nodes = new ArrayList<Object>();
		List<StepTypes> steps = new ArrayList<StepTypes>();
		XLogBuilder original = XLogBuilder.newInstance();
		original.startLog("log");
		original.addTrace("t2");
		// Rebuilds the original trace: L and LMGOOD steps become events with their name and time,
		// other steps do not. Each step's node is the event name for L and, otherwise, the
		// transition found by local node id.
		for (XEvent e : aligned) {
			StepTypes st = AlignedLog.getStepType(e);
			steps.add(st);
			nodes.add(st == StepTypes.L ? XConceptExtension.instance().extractName(e) : idx.getTransition(AlignedLog.getLocalNodeId(e)));
			if (st == StepTypes.L || st == StepTypes.LMGOOD) {
				original.addEvent(XConceptExtension.instance().extractName(e));
				original.addAttribute("time:timestamp", XTimeExtension.instance().extractTimestamp(e));
			}
		}
		XLog log = original.build();
		log.getGlobalEventAttributes().add(new XAttributeTimestampImpl("time:timestamp", 0L));
		// Nodes and step types are paired by position, and the result is marked reliable.
		SyncReplayResult srr = new SyncReplayResult(nodes, steps, 0);
		srr.setReliable(true);

		XLog converted = new ReplayToLogConverter(net, marking(InitialMarkingConnection.class, net), log, new PNRepResult(List.of(srr))).ConvertLogReplay();
		// model moves take the time of the last log event before them
		assertEquals(describe(aligned), describe(converted.get(0)));
		assertEquals("false", LPPAction.getAttributeValueLiteral(converted.get(0), AlignedLog.ATT_NAME_IS_BROKEN));
	}

	@Test
	void structureCheckerListsEachProblem() throws Exception {
		assertTrue(new ModelStructureChecker(new PetriNetDataSource((Petrinet) load("hnet.pnml"))).isStructureCompliant());

		PetrinetImpl net = new PetrinetImpl("two inputs, no output");
		Transition t = net.addTransition("t");
		// p and q both feed t, and t has no output place; the checker reports two problems for
		// this net.
		net.addArc(net.addPlace("p"), t);
		net.addArc(net.addPlace("q"), t);
		ModelStructureChecker msc = new ModelStructureChecker(new PetriNetDataSource(net));
		assertFalse(msc.isStructureCompliant());
		assertEquals(2, msc.problemList.size());
	}

	@Test
	void simplifierPutsTheLayoutOnTheGroundPlane() throws Exception {
		Petrinet net = (Petrinet) load("net.pnml");
		PetrinetSimplifier ps = new PetrinetSimplifier(new PetriNetDataSource(net),
				context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, net), 0);
		Transition split = net.getTransitions().stream().filter(t -> t.getLabel().equals("split")).findFirst().get();
		// Layout x goes to x and layout y goes to z, with y set to 0.
		assertEquals(List.of(225.0, 0.0, 100.0), List.of(ps.getPosition(split).getX(), ps.getPosition(split).getY(), ps.getPosition(split).getZ()));
		List<Double> bends = new ArrayList<Double>();
		for (int i = 0; i < ps.getNumEdges(); i++) {
			if (ps.getEdgeSource(i) == split)
				bends.add(ps.getEdgePoints(i).get(0).getZ());
		}
		// These are the bend points (250,50) and (250,150) of split's arcs listed in the PNML
		// import test, their layout y turned into z, in edge order.
		assertEquals(List.of(50.0, 150.0), bends);
	}
}
