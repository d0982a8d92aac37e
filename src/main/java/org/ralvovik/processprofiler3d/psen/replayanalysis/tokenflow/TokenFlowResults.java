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
	/**
	 * Maps each place id to a FIFO queue of the firings that produced its tokens.
	 */
	private HashMap<String, LinkedList<TransitionEvent>> tokens = new HashMap<String, LinkedList<TransitionEvent>>();
	private int missingTokens = 0;

	TokenFlowResults(TokenFlowSimulation sim, Map<String, Integer> initTokens) {
		this.sim = sim;
		for (Map.Entry<String, Integer> e : initTokens.entrySet()) {
			// Each initial token is a null producer; for example, {p0: 2} puts two nulls on p0.
			for (int i = 0; i < e.getValue(); i++)
				getTokens(e.getKey()).add(null);
		}
	}

	private LinkedList<TransitionEvent> getTokens(String placeId) {
		if (!tokens.containsKey(placeId)) {
			tokens.put(placeId, new LinkedList<TransitionEvent>());
		}
		return tokens.get(placeId);
	}

	/**
	 * Takes the tokens from the input places of te's transition and adds their producers to te's
	 * parents. A token that is not there counts as missing.
	 */
	public void consume(TransitionEvent te) {
		// te's transition must be indexed in sim, otherwise getArcs returns null.
		for (Map.Entry<String, Integer> e : sim.getArcs(te.getTransition(), true).entrySet()) {
			LinkedList<TransitionEvent> q = getTokens(e.getKey());
			for (int i = 0; i < e.getValue(); i++) {
				// A missing token does not stop the replay. Consumption goes on and the replay
				// becomes invalid.
				if (q.isEmpty()) {
					missingTokens++;
					continue;
				}
				TransitionEvent producer = q.removeFirst();
				// Initial tokens give no parent. A producer that supplies two tokens is added as a
				// parent once.
				if (producer != null && !te.getParents().contains(producer))
					te.addParent(producer);
			}
		}
	}

	/**
	 * Puts tokens produced by te on the output places of its transition.
	 */
	public void produce(TransitionEvent te) {
		// Tokens are appended at the end, so consume takes the oldest first.
		for (Map.Entry<String, Integer> e : sim.getArcs(te.getTransition(), false).entrySet()) {
			for (int i = 0; i < e.getValue(); i++)
				getTokens(e.getKey()).add(te);
		}
	}

	public boolean isValid() {
		return missingTokens == 0;
	}
}
