// Stand-in for the Petri-net model library of the process-mining host: a marking, a multiset of places (tokens per place).
package org.ralvovik.models.semantics.petrinet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;

public class Marking {
	private final Map<Place, Integer> tokens = new LinkedHashMap<Place, Integer>();

	public void add(Place p, int count) {
		tokens.put(p, tokens.containsKey(p) ? tokens.get(p) + count : count);
	}

	public int occurrences(Object p) {
		return tokens.containsKey(p) ? tokens.get(p) : 0;
	}

	/** The marked places. */
	public Set<Place> baseSet() {
		return Collections.unmodifiableSet(tokens.keySet());
	}

	/** Each place as often as it holds tokens. */
	public List<Place> toList() {
		List<Place> list = new ArrayList<Place>();
		for (Map.Entry<Place, Integer> e : tokens.entrySet()) {
			list.addAll(Collections.nCopies(e.getValue(), e.getKey()));
		}
		return list;
	}

	public boolean isEmpty() {
		return tokens.isEmpty();
	}
}
