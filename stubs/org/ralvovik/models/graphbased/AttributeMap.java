// Stand-in for the Petri-net model library of the process-mining host: named display attributes of a node.
package org.ralvovik.models.graphbased;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
	private final Map<String, Object> map = new HashMap<String, Object>();

	public Object get(String key) {
		return map.get(key);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}
}
