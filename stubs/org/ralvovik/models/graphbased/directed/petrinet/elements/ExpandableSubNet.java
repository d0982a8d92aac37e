// Stand-in for the Petri-net model library of the process-mining host: a group of nodes and arcs (a subnet); groups nest.
package org.ralvovik.models.graphbased.directed.petrinet.elements;

import java.util.LinkedHashSet;
import java.util.Set;

import org.ralvovik.models.graphbased.directed.DirectedGraphElement;

public class ExpandableSubNet implements DirectedGraphElement {
	private final String label;
	private final ExpandableSubNet parent;
	private final Set<DirectedGraphElement> children = new LinkedHashSet<DirectedGraphElement>();

	public ExpandableSubNet(String label, ExpandableSubNet parent) {
		this.label = label;
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	public ExpandableSubNet getParent() {
		return parent;
	}

	public void addChild(DirectedGraphElement child) {
		children.add(child);
	}

	/** Places, transitions, arcs and groups directly in this group, in the order added. */
	public Set<DirectedGraphElement> getChildren() {
		return children;
	}
}
