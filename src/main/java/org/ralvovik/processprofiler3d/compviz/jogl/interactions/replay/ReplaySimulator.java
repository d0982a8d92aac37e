/*
 * Replays one trace's transition events on a simulated Petri net state to find an order in which
 * they can fire. Simulate first steps from 0 to the highest complete ID, turning each event's
 * start and complete points into consume and produce events, plus subnet start and end token
 * events for transitions that have a subnet. It then repeatedly fires the ready event with the
 * lowest sort ID, recording the order, until no events remain or none can fire. The state in
 * ReplayaStateSim supplies the token results.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Vector;

import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class ReplaySimulator {

	private JSOPetriNet jpnet = null;
	private Vector<TransitionEvent> tes = null;
	private int stepNum = 0;
	private ReplayaStateSim replx = null;
	/**
	 * Stays null until Simulate reaches its second phase.
	 */
	private Vector<ReplayaEvent> executionOrder;

	public ReplaySimulator(JSOPetriNet jn, Marking initMarking,
			TraceReplayAnalyser lra, ReplaySimOptimizer rso) {
		jpnet = jn;

		tes = lra.getAllTransitionEvents();

		stepNum = 0;
		replx = new ReplayaStateSim(jpnet, initMarking, rso);
	}

	public boolean Simulate() {

		// With no transition events, max stays 0 and one empty step runs.
		int max = 0;
		for (TransitionEvent te : tes) {
			max = Math.max(max, te.getCompleteId());
		}

		// NextStep advances stepNum, so this loop adds events for every step 0..max exactly once.
		while (stepNum <= max) {
			NextStep();
		}

		executionOrder = new Vector<ReplayaEvent>();

		// Each successful call removes one event. The loop stops early and returns false as soon
		// as no remaining event can fire.
		while (!rEvts.isEmpty()) {
			if (!executeNextEvent()) {
				System.out.println("Could not finish trace replay simulation!");
				return false;
			}
		}

		// Only reached when every queued event has fired.
		replx.FinishReplaySim();

		return true;
	}

	public Vector<TokenInfo> getTokens() {
		return replx.getTokens();
	}

	public Vector<ReplayaEvent> getExecutionOrder() {
		return executionOrder;
	}

	/**
	 * Fires one event: among the events the state says can fire now, it takes the one with the
	 * lowest sortEventId. It returns false when none can fire.
	 */
	private boolean executeNextEvent() {
		// find smallest id
		int minStartId = 10000;
		for (int i = 0; i < rEvts.size(); i++) {
			minStartId = Math.min(minStartId, rEvts.get(i).sortEventId);
		}

		Vector<ReplayaEvent> executable = new Vector<ReplayaEvent>();
		for (int i = 0; i < rEvts.size(); i++) {
			ReplayaEvent r = rEvts.get(i);
			if (replx.CanTransitionEventFire(r)) {
				executable.add(r);
			}
		}

		int minExecId = 10000;
		for (int i = 0; i < executable.size(); i++) {
			minExecId = Math.min(minExecId, executable.get(i).sortEventId);
		}

		if (minExecId > minStartId) {
			String s = "";
		}

		// On a tie, the event added to rEvts first wins, which is creation order in NextStep.
		for (ReplayaEvent r : executable) {
			if (r.sortEventId == minExecId) {
				ExecuteEvt(r);
				executionOrder.add(r);
				rEvts.remove(r);
				return true;
			}
		}

		return false;
	}

	private Vector<ReplayaEvent> rEvts = new Vector<ReplayaEvent>();

	/**
	 * Handles one step. A transition event that starts here queues CONSUME_TOKENS, spanning start
	 * to complete, and, for a transition with a subnet, an instant PRODUCE_STARTTOKENS at the
	 * start ID. One that completes here queues PRODUCE_TOKENS and, for a subnet, an instant
	 * CONSUME_ENDTOKENS. For example, start 2 and complete 5 with a subnet give two events with
	 * sort ID 2 and two with sort ID 5. If start equals complete, all of them are queued in the
	 * same step.
	 */
	public void NextStep() {
		for (TransitionEvent te : tes) {
			if (te.getStartId() == stepNum) {
				JSOPnTransition t = jpnet.getTransitionFor(te.getTransition()
						.getLocalID());
				ReplayaEvent r1 = new ReplayaEvent(ReplayaEvent.CONSUME_TOKENS);
				r1.startEventId = te.getStartId();
				r1.endEventId = te.getCompleteId();
				r1.sortEventId = stepNum;
				r1.t = t;
				r1.te = te;
				rEvts.add(r1);

				if (t.hasSubnet()) {
					ReplayaEvent r2 = new ReplayaEvent(
							ReplayaEvent.PRODUCE_STARTTOKENS);
					r2.startEventId = te.getStartId();
					r2.endEventId = te.getStartId();
					r2.sortEventId = stepNum;
					r2.t = t;
					r2.te = te;
					rEvts.add(r2);
				}
			}

			if (te.getCompleteId() == stepNum) {
				JSOPnTransition t = jpnet.getTransitionFor(te.getTransition()
						.getLocalID());

				ReplayaEvent r1 = new ReplayaEvent(ReplayaEvent.PRODUCE_TOKENS);
				r1.startEventId = te.getStartId();
				r1.endEventId = te.getCompleteId();
				r1.sortEventId = stepNum;
				r1.t = t;
				r1.te = te;
				rEvts.add(r1);

				if (t.hasSubnet())

				{
					ReplayaEvent r2 = new ReplayaEvent(
							ReplayaEvent.CONSUME_ENDTOKENS);
					r2.startEventId = te.getCompleteId();
					r2.endEventId = te.getCompleteId();
					r2.sortEventId = stepNum;
					r2.t = t;
					r2.te = te;
					rEvts.add(r2);
				}
			}
		}
		stepNum += 1;
	}

	/**
	 * Any other type value falls through and changes no state.
	 */
	private void ExecuteEvt(ReplayaEvent evt) {
		if (evt.type == ReplayaEvent.CONSUME_TOKENS) {
			replx.consume(evt, evt.t);
		} else if (evt.type == ReplayaEvent.PRODUCE_TOKENS) {
			replx.produce(evt, evt.t);
		} else if (evt.type == ReplayaEvent.CONSUME_ENDTOKENS) {
			replx.consumeEndToken(evt, evt.t);
		} else if (evt.type == ReplayaEvent.PRODUCE_STARTTOKENS) {
			replx.produceStartToken(evt, evt.t);
		}
	}
}
