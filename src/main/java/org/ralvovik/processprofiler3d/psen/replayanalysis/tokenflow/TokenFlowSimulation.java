package org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

/**
 * The arcs of a net (all levels), indexed by local id, and its initial marking; shared by the
 * replays of all traces, each of which starts its own TokenFlowResults. A subnet's start and end
 * place stand for the input and output place of the subnet's transition.
 */
public class TokenFlowSimulation {
	/**
	 * Maps a subnet's start or end place id to the id of the outer transition's first input or
	 * output place.
	 */
	private HashMap<String, String> placeAlias = new HashMap<String, String>();
	private HashMap<String, Map<String, Integer>> inputs = new HashMap<String, Map<String, Integer>>();
	private HashMap<String, Map<String, Integer>> outputs = new HashMap<String, Map<String, Integer>>();
	private LinkedHashMap<String, Integer> initTokens = new LinkedHashMap<String, Integer>();

	public TokenFlowSimulation(INetDataSource net, Marking initMarking) {
		// Indexing runs before the marking is read, so marked subnet places already resolve
		// through their aliases.
		Index(net);
		for (Place p : initMarking.baseSet()) {
			String id = getPlaceId(p);
			// Places that alias to one id add their token counts together.
			initTokens.put(id, (initTokens.containsKey(id) ? initTokens.get(id) : 0) + initMarking.occurrences(p));
		}
	}

	private void Index(INetDataSource net) {
		for (Transition t : net.getTransitions()) {
			String tId = t.getLocalID().toString();
			// The outer transition's arcs are read before its subnet is indexed. The aliases set
			// below then apply to the subnet's own arcs.
			inputs.put(tId, getPlaces(net.getInEdges(t), true));
			outputs.put(tId, getPlaces(net.getOutEdges(t), false));

			SubNetDataSource esn = net.getSubnetForTransition(t);
			if (esn != null) {
				// The aliases must be recorded before Index(esn); otherwise the subnet's start and
				// end places would stay separate from the outer places.
				placeAlias.put(esn.getStartPlace().getLocalID().toString(), firstPlace(inputs.get(tId)));
				placeAlias.put(esn.getEndPlace().getLocalID().toString(), firstPlace(outputs.get(tId)));
				Index(esn);
			}
		}
	}

	private static String firstPlace(Map<String, Integer> places) {
		// This is the first place in arc order. A map with no places throws
		// NoSuchElementException.
		return places.keySet().iterator().next();
	}

	private Map<String, Integer> getPlaces(Collection<Arc> arcs, boolean bSource) {
		Map<String, Integer> places = new LinkedHashMap<String, Integer>();
		for (Arc a : arcs) {
			PetrinetNode p = bSource ? a.getSource() : a.getTarget();
			String id = getPlaceId(p);
			// Parallel arcs to one place add their weights; for example, 1 and 2 give 3.
			places.put(id, (places.containsKey(id) ? places.get(id) : 0) + a.getWeight());
		}
		return places;
	}

	private String getPlaceId(PetrinetNode p) {
		String id = p.getLocalID().toString();
		return placeAlias.containsKey(id) ? placeAlias.get(id) : id;
	}

	/**
	 * A new replay from the initial marking.
	 */
	public TokenFlowResults start() {
		// Every replay starts from the same initTokens; TokenFlowResults only reads them.
		return new TokenFlowResults(this, initTokens);
	}

	/**
	 * Place id to arc weight for the input (or output) arcs of a transition.
	 */
	Map<String, Integer> getArcs(Transition t, boolean bInput) {
		// Returns null for a transition that was not indexed.
		return (bInput ? inputs : outputs).get(t.getLocalID().toString());
	}
}
