package org.ralvovik.processprofiler3d.psen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.deckfour.xes.model.XLog;
import org.junit.jupiter.api.Test;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;
import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;

/** Alignments made by the host's replayer as MyPNLogReplayer finds and runs it. */
class MyPNLogReplayerTest {

	@Test
	void alignsPlainLogOnNet() throws Exception {
		Launcher l = new Launcher();
		Petrinet net = (Petrinet) l.load(new File("src/test/resources/net.pnml"));
		XLog log = (XLog) l.load(new File("src/test/resources/plain.xes"));
		MyPNLogReplayer replayer = new MyPNLogReplayer();
		PNRepResult result = replayer.replayLog(new HostPluginContext(l.getGlobalContext(), null, "test"), net, log);

		assertEquals(4, replayer.getMapping().size());
		for (Transition t : replayer.getMapping().keySet())
			assertEquals(t.getLabel(), replayer.getMapping().get(t).toString());
		Iterator<SyncReplayResult> it = result.iterator();
		SyncReplayResult fit = it.next();
		SyncReplayResult unfit = it.next();
		assertEquals(List.of(0, 1), new ArrayList<Integer>(fit.getTraceIndex()));
		assertEquals("[LMGOOD A, MINVI split, LMGOOD B, LMGOOD C, MINVI join, LMGOOD D]", steps(fit));
		assertEquals(List.of(2), new ArrayList<Integer>(unfit.getTraceIndex()));
		assertEquals("[LMGOOD A, MINVI split, L X, LMGOOD B, LMGOOD C, MINVI join, MREAL D]", steps(unfit));
		assertEquals(true, fit.isReliable() && unfit.isReliable());
	}

	@Test
	void netWithoutMarkingsIsRefused() throws Exception {
		Launcher l = new Launcher();
		XLog log = (XLog) l.load(new File("src/test/resources/plain.xes"));
		assertThrows(ConnectionCannotBeObtained.class, () -> new MyPNLogReplayer()
				.replayLog(new HostPluginContext(l.getGlobalContext(), null, "test"), new PetrinetImpl("empty"), log));
	}

	private static String steps(SyncReplayResult r) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < r.getStepTypes().size(); i++)
			s.add(r.getStepTypes().get(i) + " " + (r.getNodeInstance().get(i) instanceof Transition
					? ((Transition) r.getNodeInstance().get(i)).getLabel() : r.getNodeInstance().get(i)));
		return s.toString();
	}
}
