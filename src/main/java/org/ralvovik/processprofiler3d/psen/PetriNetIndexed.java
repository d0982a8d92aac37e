/*
 * Indexes the places and transitions of a net, including every nested subnet, by the string form
 * of their local IDs, so nodes can be found from stored ID strings. A PetrinetGraph is first
 * wrapped in a PetriNetDataSource, and IndexFromSource walks the source and its subnets
 * recursively. Lookups return null for unknown IDs, and getTransitionPairLabel builds a display
 * label from two transition IDs.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.HashMap;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.compviz.TransitionPair;

public class PetriNetIndexed {
	
	/**
	 * Keys are getLocalID().toString(), and a later node with the same key replaces an earlier
	 * one.
	 */
	private HashMap<String, Transition> transitionsById = new HashMap<String, Transition>();
	private HashMap<String, Place> placesById = new HashMap<String, Place>();
	
	public PetriNetIndexed(PetrinetGraph pnet){
		IndexFromSource( new PetriNetDataSource(pnet));
	}
	
	public PetriNetIndexed(INetDataSource pnet){
		IndexFromSource(pnet);
	}
	
	
	private void IndexFromSource( INetDataSource pnet )
	{
		for(Transition t : pnet.getTransitions())
		{
			transitionsById.put(t.getLocalID().toString(), t);
		}
		
		for(Place p : pnet.getPlaces())
		{
			placesById.put(p.getLocalID().toString(), p);
		}
		
		// Subnets are indexed after the nodes of their parent, so on an ID clash the subnet node
		// is kept.
		for (SubNetDataSource esn : pnet.getSubnets())
		{
			IndexFromSource( esn );
		}
	}
	
	
	public Place getPlace(String localID)
	{
		if(placesById.containsKey(localID)){
			return placesById.get(localID);
		} else {
			return null;
		}
	}
	
	public Transition getTransition(String localID)
	{
		if(transitionsById.containsKey(localID)){
			return transitionsById.get(localID);
		} else {
			return null;
		}
	}
	
	public PetrinetNode getNode(String localID)
	{
		// Transitions are checked first, so an ID present in both maps yields the transition.
		if(transitionsById.containsKey(localID)){
			return transitionsById.get(localID);
		} else if (placesById.containsKey(localID)){
			return placesById.get(localID);
		} else {
			return null;
		}
	}
	
	public String getTransitionPairLabel(String localIDs)
	{
		// TransitionPair splits the combined ID string into a source ID and a target ID.
		return getTransitionPairLabel(TransitionPair.getSourceId(localIDs), TransitionPair.getTargetId(localIDs));
	}
	
	public String getTransitionPairLabel(String sourceId, String targetId)
	{
		Transition source = getTransition(sourceId);
		Transition target = getTransition(targetId);
		// A missing transition contributes an empty label, so a source labelled "A" with an
		// unknown target gives "A - ".
		String header = "";
		String sourceLabel = "";
		String targetLabel = "";
		if (source != null){
			sourceLabel = source.getLabel();
		}
		if (target != null){
			targetLabel = target.getLabel();
		}
		header = sourceLabel + " - " + targetLabel;
		
		return header;
	}
}
