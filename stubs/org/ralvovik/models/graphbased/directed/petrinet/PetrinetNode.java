// Stand-in for the Petri-net model library of the process-mining host: a place or transition; equal only to itself.
package org.ralvovik.models.graphbased.directed.petrinet;

import java.awt.Dimension;

import org.ralvovik.models.graphbased.AttributeMap;
import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.DirectedGraphElement;

public abstract class PetrinetNode implements DirectedGraphElement {
	private final String label;
	private LocalNodeID localID = new LocalNodeID();
	private final AttributeMap attributes = new AttributeMap();

	protected PetrinetNode(String label) {
		this.label = label;
		attributes.put("size", new Dimension(40, 40));
	}

	public String getLabel() {
		return label;
	}

	public LocalNodeID getLocalID() {
		return localID;
	}

	public void setLocalID(LocalNodeID localID) {
		this.localID = localID;
	}

	public AttributeMap getAttributeMap() {
		return attributes;
	}
}
