package org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * The marking of one replay. Every token remembers the firing that produced it (null = initial
 * marking); tokens are consumed first in, first out.
 */
public class TokenFlowResults {
	private TokenFlowSimulation sim;
	private HashMap<String, LinkedList<TransitionEvent>> tokens = new HashMap<String, LinkedList<TransitionEvent>>();
	private int missingTokens = 0;

	TokenFlowResults(TokenFlowSimulation sim, Map<String, Integer> initTokens) {
		this.sim = sim;
		initTokens.forEach((p, n) -> {
			for (int i = 0; i < n; i++)
				getTokens(p).add(null);
		});
	}

	private LinkedList<TransitionEvent> getTokens(String placeId) {
		return tokens.computeIfAbsent(placeId, k -> new LinkedList<TransitionEvent>());
	}

	/**
	 * Takes the tokens from the input places of te's transition and adds their producers to te's
	 * parents. A token that is not there counts as missing.
	 */
	public void consume(TransitionEvent te) {
		sim.getArcs(te.getTransition(), true).forEach((p, n) -> {
			LinkedList<TransitionEvent> q = getTokens(p);
			for (int i = 0; i < n; i++) {
				if (q.isEmpty()) {
					missingTokens++;
					continue;
				}
				TransitionEvent producer = q.removeFirst();
				if (producer != null && !te.getParents().contains(producer))
					te.addParent(producer);
			}
		});
	}

	/**
	 * Puts tokens produced by te on the output places of its transition.
	 */
	public void produce(TransitionEvent te) {
		sim.getArcs(te.getTransition(), false).forEach((p, n) -> {
			for (int i = 0; i < n; i++)
				getTokens(p).add(te);
		});
	}

	public boolean isValid() {
		return missingTokens == 0;
	}
}
