// Stand-in for the alignment replayer plug-in of the process-mining host: finds for each trace a cheapest alignment between the trace and a
// firing sequence from the initial to the final marking, by a shortest-path search over (events consumed, marking). A synchronous move (the
// event's mapped transition fires) costs 0, a log move 1, a model move 1, or 0 for an invisible transition; ties go to fewer moves. A trace
// whose search visits BOUND states or finds no path gets log moves only and is not reliable. Traces with the same event classes share one
// alignment.
package org.ralvovik.plugins.replayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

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
	/** The most states one search may visit. */
	private static final int BOUND = 100000;
	/** Cheaper first, then fewer moves. */
	private static final Comparator<Move> ORDER = new Comparator<Move>() {
		public int compare(Move a, Move b) {
			return a.cost != b.cost ? a.cost - b.cost : a.moves - b.moves;
		}
	};
	private final List<Place> places = new ArrayList<Place>();
	/** Tokens each transition takes and gives, per place index; in net order. */
	private final Map<Transition, int[]> pre = new LinkedHashMap<Transition, int[]>();
	private final Map<Transition, int[]> post = new HashMap<Transition, int[]>();
	private final Map<String, XEventClass> classes = new HashMap<String, XEventClass>();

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
		for (XEventClass c : XLogInfoFactory.createLogInfo(log, classifier).getEventClasses().getClasses()) {
			classes.put(c.toString(), c);
		}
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
			List<Object> nodes = new ArrayList<Object>();
			List<StepTypes> types = new ArrayList<StepTypes>();
			Move last = align(ids, mapping, tokens(init), tokens(fin));
			for (Move s = last; s != null && s.prev != null; s = s.prev) {
				nodes.add(0, s.node);
				types.add(0, s.type);
			}
			if (last == null) {
				for (String id : ids) {
					nodes.add(classes.get(id));
					types.add(StepTypes.L);
				}
			}
			// The info map stays empty in this stub, while the library's replayer fills it with
			// the alignment's cost and fitness values.
			SyncReplayResult r = new SyncReplayResult(nodes, types, i);
			r.setReliable(last != null);
			results.put(ids, r);
		}
		return new PNRepResult(results.values());
	}

	/** Cheapest first from (no event, init) to (all events, end); the last move of the path, or null when there is none within BOUND states. */
	private Move align(List<String> ids, TransEvClassMapping mapping, int[] init, int[] end) {
		Map<String, Move> best = new HashMap<String, Move>();
		Queue<Move> queue = new PriorityQueue<Move>(ORDER);
		offer(best, queue, new Move(null, 0, init, 0, null, null));
		for (int visited = 0; !queue.isEmpty() && visited < BOUND; visited++) {
			Move s = queue.poll();
			if (best.get(s.key) != s) {
				continue;
			}
			if (s.event == ids.size() && Arrays.equals(s.marking, end)) {
				return s;
			}
			// Move costs are fixed in this stub: a log move or visible model move costs 1, and a
			// synchronous or invisible move costs 0. The library takes these costs from its replay
			// parameters, per event class and per transition.
			if (s.event < ids.size()) {
				offer(best, queue, new Move(s, s.event + 1, s.marking, 1, classes.get(ids.get(s.event)), StepTypes.L));
			}
			for (Transition t : pre.keySet()) {
				if (enabled(s.marking, t)) {
					int[] m = fire(s.marking, t);
					offer(best, queue, new Move(s, s.event, m, t.isInvisible() ? 0 : 1, t, t.isInvisible() ? StepTypes.MINVI : StepTypes.MREAL));
					if (s.event < ids.size() && mapping.containsKey(t) && mapping.get(t).toString().equals(ids.get(s.event))) {
						offer(best, queue, new Move(s, s.event + 1, m, 0, t, StepTypes.LMGOOD));
					}
				}
			}
		}
		return null;
	}

	/** Keeps the move if it reaches its state cheaper than before. */
	private static void offer(Map<String, Move> best, Queue<Move> queue, Move s) {
		if (!best.containsKey(s.key) || ORDER.compare(s, best.get(s.key)) < 0) {
			best.put(s.key, s);
			queue.add(s);
		}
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

	/** The marking after firing t. */
	private int[] fire(int[] m, Transition t) {
		int[] n = m.clone();
		for (int p = 0; p < n.length; p++) {
			n[p] += post.get(t)[p] - pre.get(t)[p];
		}
		return n;
	}

	/** A move of an alignment and the state it reaches: the events consumed and the marking. */
	private static class Move {
		final Move prev;
		final int event;
		final int[] marking;
		final int cost;
		final int moves;
		final Object node;
		final StepTypes type;
		final String key;

		Move(Move prev, int event, int[] marking, int cost, Object node, StepTypes type) {
			this.prev = prev;
			this.event = event;
			this.marking = marking;
			this.cost = prev == null ? cost : prev.cost + cost;
			this.moves = prev == null ? 0 : prev.moves + 1;
			this.node = node;
			this.type = type;
			this.key = event + Arrays.toString(marking);
		}
	}
}
