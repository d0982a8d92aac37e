/*
 * Keeps labels by label name and gives every label that shares a node name the same lid.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class PerformanceDBLabelStore {

	private HashMap<String, PSENLabel> labels = new HashMap<String, PSENLabel>();

	public PerformanceDBLabelStore() {

	}

	public Collection<PSENLabel> values() {
		return labels.values();
	}

	/**
	 * The lid is the node's existing lid, or else the number of distinct node names stored so far,
	 * so labels on nodes X, X, Y get 0, 0, 1. A label whose name is already stored replaces the
	 * earlier one.
	 */
	public void addLabel(PSENLabel l) {
		Vector<String> lstNodeNames = new Vector<String>();
		
		boolean bExists = false;
		
		for (PSENLabel lx : labels.values()) {
			if (!lstNodeNames.contains(lx.getNodeName()))
				lstNodeNames.add(lx.getNodeName());
			
			if (lx.getNodeName().equals(l.getNodeName())) {
				l.lid = lx.lid;
				bExists = true;
			}
		}

		if (!bExists) {
			int labelNum = lstNodeNames.size();
			l.lid = labelNum;
		}
		
		labels.put(l.getLabelName(), l);
	}

	public boolean hasLabel(String labelName) {
		return labels.containsKey(labelName);
	}

	public PSENLabel getLabelByName(String labelName) {
		return labels.get(labelName);
	}

	/**
	 * Several labels can share a lid, so this returns the first match in hash-map order, or null
	 * if none matches.
	 */
	public PSENLabel getLabelById(int labelId) {
		for (PSENLabel l : labels.values()) {
			if (l.lid == labelId)
				return l;
		}
		
		return null;
	}
}
