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
		tokens.merge(p, count, Integer::sum);
	}

	public int occurrences(Object p) {
		return tokens.getOrDefault(p, 0);
	}

	/** The marked places. */
	public Set<Place> baseSet() {
		return Collections.unmodifiableSet(tokens.keySet());
	}

	/** Each place as often as it holds tokens. */
	public List<Place> toList() {
		List<Place> list = new ArrayList<Place>();
		tokens.forEach((p, n) -> list.addAll(Collections.nCopies(n, p)));
		return list;
	}

	public boolean isEmpty() {
		return tokens.isEmpty();
	}
}
