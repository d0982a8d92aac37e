// Stand-in for the alignment replayer plug-in of the process-mining host: aligns each trace of a log with a net by token replay. An event whose
// transition can fire (after invisible transitions found by a bounded search) is a synchronous move, otherwise a log move; at the end, model
// moves found by a bounded search lead to the final marking. Traces with the same event classes share one alignment.
package org.ralvovik.plugins.replayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Predicate;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.plugin.PluginContext;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;

@Plugin(name = "Replay a Log on a Petri Net with Alignments", parameterLabels = { "Petri Net", "Event Log", "Mapping",
		"Initial Marking", "Final Marking" }, returnLabels = { "Replay Result" }, returnTypes = { PNRepResult.class })
public class PNLogReplayer {
	/** The most transitions one search may fire. */
	private static final int BOUND = 20;
	private final List<Place> places = new ArrayList<Place>();
	/** Tokens each transition takes and gives, per place index; in net order. */
	private final Map<Transition, int[]> pre = new LinkedHashMap<Transition, int[]>();
	private final Map<Transition, int[]> post = new HashMap<Transition, int[]>();
	private final List<Object> nodes = new ArrayList<Object>();
	private final List<StepTypes> types = new ArrayList<StepTypes>();

	@PluginVariant(requiredParameterLabels = { 0, 1, 2, 3, 4 })
	public PNRepResult replay(PluginContext context, PetrinetGraph net, XLog log, TransEvClassMapping mapping, Marking init,
			Marking fin) {
		places.addAll(net.getPlaces());
		for (Transition t : net.getTransitions()) {
			pre.put(t, new int[places.size()]);
			post.put(t, new int[places.size()]);
		}
		for (PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode> e : net.getEdges()) {
			int w = ((Arc) e).getWeight();
			if (e.getSource() instanceof Place) {
				pre.get(e.getTarget())[places.indexOf(e.getSource())] += w;
			} else {
				post.get(e.getSource())[places.indexOf(e.getTarget())] += w;
			}
		}
		XEventClassifier classifier = mapping.getEventClassifier();
		Map<String, XEventClass> classes = new HashMap<String, XEventClass>();
		for (XEventClass c : XLogInfoFactory.createLogInfo(log, classifier).getEventClasses().getClasses()) {
			classes.put(c.toString(), c);
		}
		int[] end = tokens(fin);
		Map<List<String>, SyncReplayResult> results = new LinkedHashMap<List<String>, SyncReplayResult>();
		for (int i = 0; i < log.size(); i++) {
			List<String> ids = new ArrayList<String>();
			for (XEvent e : log.get(i)) {
				ids.add(classifier.getClassIdentity(e));
			}
			if (results.containsKey(ids)) {
				results.get(ids).addNewCase(i);
				continue;
			}
			nodes.clear();
			types.clear();
			int[] m = tokens(init);
			for (String id : ids) {
				List<Transition> ts = new ArrayList<Transition>();
				mapping.forEach((t, c) -> {
					if (c.toString().equals(id) && pre.containsKey(t)) ts.add(t);
				});
				List<Transition> path = search(m, n -> ts.stream().anyMatch(t -> enabled(n, t)), true);
				if (path == null) {
					nodes.add(classes.get(id));
					types.add(StepTypes.L);
					continue;
				}
				int[] before = fire(m, path);
				Transition t = ts.stream().filter(x -> enabled(before, x)).findFirst().get();
				m = fire(before, List.of(t));
				nodes.add(t);
				types.add(StepTypes.LMGOOD);
			}
			List<Transition> path = search(m, n -> Arrays.equals(n, end), false);
			SyncReplayResult r = new SyncReplayResult(new ArrayList<Object>(nodes), new ArrayList<StepTypes>(types), i);
			r.setReliable(path != null);
			results.put(ids, r);
		}
		return new PNRepResult(results.values());
	}

	private int[] tokens(Marking marking) {
		int[] m = new int[places.size()];
		for (Place p : marking.baseSet()) {
			m[places.indexOf(p)] = marking.occurrences(p);
		}
		return m;
	}

	private boolean enabled(int[] m, Transition t) {
		for (int p = 0; p < m.length; p++) {
			if (m[p] < pre.get(t)[p]) return false;
		}
		return true;
	}

	/** The marking after firing the transitions in turn. */
	private int[] fire(int[] m, List<Transition> path) {
		for (Transition t : path) {
			int[] n = m.clone();
			for (int p = 0; p < n.length; p++) {
				n[p] += post.get(t)[p] - pre.get(t)[p];
			}
			m = n;
		}
		return m;
	}

	/** Breadth first from m to a marking that meets goal, through invisible transitions only or all; records the moves found as model moves. */
	private List<Transition> search(int[] m, Predicate<int[]> goal, boolean invisibleOnly) {
		Map<String, List<Transition>> seen = new HashMap<String, List<Transition>>();
		Queue<int[]> queue = new ArrayDeque<int[]>();
		seen.put(Arrays.toString(m), List.of());
		queue.add(m);
		while (!queue.isEmpty()) {
			int[] n = queue.poll();
			List<Transition> path = seen.get(Arrays.toString(n));
			if (goal.test(n)) {
				for (Transition t : path) {
					nodes.add(t);
					types.add(t.isInvisible() ? StepTypes.MINVI : StepTypes.MREAL);
				}
				return path;
			}
			for (Transition t : pre.keySet()) {
				if (path.size() < BOUND && (t.isInvisible() || !invisibleOnly) && enabled(n, t)) {
					int[] next = fire(n, List.of(t));
					List<Transition> longer = new ArrayList<Transition>(path);
					longer.add(t);
					if (seen.putIfAbsent(Arrays.toString(next), longer) == null) queue.add(next);
				}
			}
		}
		return null;
	}
}
