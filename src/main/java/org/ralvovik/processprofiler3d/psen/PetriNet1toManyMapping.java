/*
 * Maps each original Petri net node to a vector of view nodes, and each view node back to one
 * original node, with both maps filled by the addPair overloads. mapToView returns the stored
 * vector and mapToOrig returns a single node, and both return null for unknown nodes.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

public class PetriNet1toManyMapping {
	
	private Map<PetrinetNode, Vector<PetrinetNode>> mapOrig2ViewNode = new HashMap<PetrinetNode, Vector<PetrinetNode>>();
	private Map<PetrinetNode, PetrinetNode> mapView2OrigNode = new HashMap<PetrinetNode, PetrinetNode>();
	
	public PetriNet1toManyMapping(){
	}
	
	public void addPair(PetrinetNode orig, PetrinetNode view){
		// A fresh one-element vector replaces any views already stored for orig, and the reverse
		// entry for the view is overwritten.
		Vector<PetrinetNode> viewNodes = new Vector<PetrinetNode>();
		viewNodes.add(view);
		mapOrig2ViewNode.put(orig, viewNodes);
		mapView2OrigNode.put(view, orig);
	}
	
	public void addPair(PetrinetNode orig, Vector<PetrinetNode> view){
		// The caller's vector is stored as it is, so later changes to it show through mapToView.
		mapOrig2ViewNode.put(orig, view);
		for (PetrinetNode viewNode : view){
			// A view node that is already mapped keeps its first original: after addPair(a,[x,y])
			// and addPair(b,[y,z]), mapToOrig(y) is a and mapToOrig(z) is b.
			if (!mapView2OrigNode.containsKey(viewNode)){
				mapView2OrigNode.put(viewNode, orig);
			}
		}
	}
	
	public boolean hasOrigNode(PetrinetNode pn){
		return mapOrig2ViewNode.containsKey(pn);
	}
	
	public boolean hasViewNode(PetrinetNode pn){
		return mapView2OrigNode.containsKey(pn);
	}
	
	public Collection<PetrinetNode> getOrigValues(){
		return mapOrig2ViewNode.keySet();
	}
	
	public Collection<PetrinetNode> getViewValues(){
		return mapView2OrigNode.keySet();
	}
	
	public Vector<PetrinetNode> mapToView(PetrinetNode pn){
		return mapOrig2ViewNode.get(pn);
	}
	
	public PetrinetNode mapToOrig(PetrinetNode pn){
		return mapView2OrigNode.get(pn);
	}
	
	

}
