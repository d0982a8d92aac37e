package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.deckfour.xes.extension.std.XLifecycleExtension.StandardModel;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowResults;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowSimulation;

/**
 * Replays the firing steps of an alignment (LMGOOD, MINVI, MREAL) through the token flow. Here
 * every step is a whole firing, so its start and complete are step i (= event i of an aligned
 * trace).
 */
public class TraceAlignment implements ITraceAlignment {
	protected XTrace trace;
	private IReplayResultWrapper rrw;
	private TokenFlowResults flow;
	private Vector<TransitionEvent> events = new Vector<TransitionEvent>();
	private HashMap<String, Vector<TransitionEvent>> eventsById = new HashMap<String, Vector<TransitionEvent>>();
	private MultiLevel multiLevel = new MultiLevel();
	private boolean bValid = true;
	private boolean bPerfectFit = true;

	public TraceAlignment(TokenFlowSimulation sim, XTrace trace, IReplayResultWrapper rrw) {
		this.trace = trace;
		this.rrw = rrw;
		// The flow run starts before any step, so consume and produce have a run to act on.
		flow = sim.start();
		// firings that have begun but not completed yet, per transition id
		HashMap<String, LinkedList<TransitionEvent>> open = new HashMap<String, LinkedList<TransitionEvent>>();
		for (int i = 0; i < rrw.getStepCount(); i++) {
			StepTypes st = rrw.getStepType(i);
			// One step of any other type, including the skipped ones, clears the perfect fit.
			bPerfectFit &= (st == StepTypes.LMGOOD || st == StepTypes.MINVI);
			// Only these three step types fire; the others are skipped, but i still counts them.
			if (st != StepTypes.LMGOOD && st != StepTypes.MINVI && st != StepTypes.MREAL)
				continue;
			Object node = rrw.getNodeInstance(i);
			// A firing step without a node marks the trace invalid, and replay goes on with the
			// next step.
			if (node == null)
				bValid = false;
			else
				Fire((Transition) node, getLifecycle(i), i, open);
		}
		// The token flow must also end valid.
		bValid &= flow.isValid();
	}

	/**
	 * Holds events already replayed elsewhere (TraceReplayCollection.ProjectBack), with the
	 * validity and token flow of that replay.
	 */
	TraceAlignment(ITraceAlignment replayed, Vector<TransitionEvent> evts) {
		// Flow and validity come from the replayed alignment; the given events are added as they
		// are, and none of them is replayed through the flow.
		flow = replayed.getFlowResults();
		bValid = replayed.isValidTrace();
		for (TransitionEvent te : evts) {
			addEvent(te);
		}
	}

	private void addEvent(TransitionEvent te) {
		events.add(te);
		// Keyed by the local id's string, which is how getTransitionEventsFor looks them up.
		String id = te.getTransition().getLocalID().toString();
		if (!eventsById.containsKey(id)) {
			eventsById.put(id, new Vector<TransitionEvent>());
		}
		eventsById.get(id).add(te);
	}

	/**
	 * The lifecycle of step i; null makes the step a whole firing.
	 */
	protected StandardModel getLifecycle(int i) {
		return null;
	}

	/**
	 * A schedule, assign or start joins the oldest open firing of t that has not reached that
	 * phase yet; any other lifecycle completes the oldest open one. Without such a firing a new
	 * one begins and consumes its tokens; the completion produces them.
	 */
	private void Fire(Transition t, StandardModel lc, int i, Map<String, LinkedList<TransitionEvent>> open) {
		// Schedule 0 < assign 1 < start 2 < 3 for everything else, a completion or a null
		// lifecycle.
		int phase = (lc == StandardModel.SCHEDULE) ? 0 : (lc == StandardModel.ASSIGN) ? 1 : (lc == StandardModel.START) ? 2 : 3;
		String id = t.getLocalID().toString();
		if (!open.containsKey(id)) {
			open.put(id, new LinkedList<TransitionEvent>());
		}
		LinkedList<TransitionEvent> q = open.get(id);
		TransitionEvent te = null;
		// The queue keeps creation order, so the oldest firing below the new phase wins. For
		// example, a firing already started (phase 2) takes a complete, but a second start opens a
		// new firing.
		for (TransitionEvent o : q) {
			if (getPhase(o) < phase) {
				te = o;
				break;
			}
		}
		// Tokens are consumed when a firing begins, not when it completes.
		if (te == null) {
			te = new TransitionEvent(t);
			flow.consume(te);
			addEvent(te);
			q.add(te);
		}
		if (phase == 0)
			te.setScheduleEvent(i);
		else if (phase == 1)
			te.setAssignEvent(i);
		else if (phase == 2)
			te.setStartEvent(i);
		else {
			te.setCompleteEvent(i);
			// A firing completed without a start event starts at its completion, so a whole firing
			// gets start = complete = i.
			if (te.getStartId() < 0)
				te.setStartEvent(i);
			// Once completed, the firing leaves the open queue, so the next event of t begins a
			// new one.
			q.remove(te);
			flow.produce(te);
		}
	}

	private static int getPhase(TransitionEvent te) {
		// The highest phase reached so far; completed firings never come here because they have
		// left the queue.
		return (te.getStartId() >= 0) ? 2 : (te.getAssignId() >= 0) ? 1 : (te.getScheduleId() >= 0) ? 0 : -1;
	}

	public boolean isValidTrace() {
		return bValid;
	}

	public boolean isPerfectFit() {
		return bPerfectFit;
	}

	public boolean isReliable() {
		return rrw.isReliable();
	}

	public Map<String, Double> getReplayInfo() {
		return rrw.getInfo();
	}

	public TraceAlignmentReplayStateBase getReplayState(XTrace trace) {
		return new TraceAlignmentReplayStateBase(rrw, trace);
	}

	/**
	 * Depth first: the events of each subnet, including those clustered from its own subnets,
	 * become events of the transition that stands for it.
	 */
	public void addSubnetEvents(INetDataSource netdata, Vector<SubNetDataSource> subNets) {
		for (SubNetDataSource esn : subNets) {
			// Nested subnets go first, so their clustered events are in multiLevel before this
			// subnet's transitions are collected.
			addSubnetEvents(esn, esn.getSubnets());
			Vector<TransitionEvent> evts = new Vector<TransitionEvent>();
			for (Transition t : esn.getTransitions()) {
				evts.addAll(getTransitionEventsFor(t));
			}
			// A subnet without events adds nothing to multiLevel.
			if (!evts.isEmpty())
				multiLevel.addTransitionEventsFromTraceAlignment(evts, netdata.getTransitionForSubnet(esn), esn);
		}
	}

	public Vector<TransitionEvent> getTransitionEventsFor(Transition t) {
		Vector<TransitionEvent> evts = new Vector<TransitionEvent>();
		if (eventsById.containsKey(t.getLocalID().toString()))
			evts.addAll(eventsById.get(t.getLocalID().toString()));
		if (multiLevel.dataContains(t))
			evts.addAll(multiLevel.getTransitionEventsFromTraceAlignment(t));
		return evts;
	}

	public Vector<TransitionEvent> getAllTransitionEvents() {
		// A copy, so adding the clustered events leaves events as it is.
		Vector<TransitionEvent> evts = new Vector<TransitionEvent>(events);
		evts.addAll(multiLevel.getAllTransitionEvents());
		return evts;
	}

	public TokenFlowResults getFlowResults() {
		return flow;
	}
}
