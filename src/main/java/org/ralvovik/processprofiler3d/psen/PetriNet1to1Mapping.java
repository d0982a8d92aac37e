/*
 * Keeps a two-way mapping between the nodes of an original Petri net and the nodes of a view. It
 * uses two hash maps that addPair updates together, so either side can be looked up from the
 * other, and lookups of unknown nodes return null.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

public class PetriNet1to1Mapping {
	
	private Map<PetrinetNode, PetrinetNode> mapOrig2ViewNode = new HashMap<PetrinetNode, PetrinetNode>();
	private Map<PetrinetNode, PetrinetNode> mapView2OrigNode = new HashMap<PetrinetNode, PetrinetNode>();
	
	public PetriNet1to1Mapping(){
	}
	
	public void addPair(PetrinetNode orig, PetrinetNode view){
		// Re-adding a key replaces its earlier partner in that direction.
		mapOrig2ViewNode.put(orig, view);
		mapView2OrigNode.put(view, orig);
	}
	
	public boolean hasOrigNode(PetrinetNode pn){
		return mapOrig2ViewNode.containsKey(pn);
	}
	
	public boolean hasViewNode(PetrinetNode pn){
		return mapView2OrigNode.containsKey(pn);
	}
	
	/**
	 * Returns the key set of the map itself, so it reflects later addPair calls.
	 */
	public Collection<PetrinetNode> getOrigValues(){
		return mapOrig2ViewNode.keySet();
	}
	
	public Collection<PetrinetNode> getViewValues(){
		return mapView2OrigNode.keySet();
	}
	
	public PetrinetNode mapToView(PetrinetNode pn){
		return mapOrig2ViewNode.get(pn);
	}
	
	public PetrinetNode mapToOrig(PetrinetNode pn){
		return mapView2OrigNode.get(pn);
	}
	
	

}
