/*
 * Caches clustered transition events per transition, keyed by the transition's local id string.
 * Each transition is clustered once through MultiLevelCluster and read back later.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

public class MultiLevel 
{
	public HashMap<String, Vector<TransitionEvent>> data = new HashMap<String, Vector<TransitionEvent>>();
	
	public boolean dataContains(Transition t)
	{
		return data.containsKey(t.getLocalID().toString());
	}
	public void addTransitionEventsFromTraceAlignment(Vector<TransitionEvent> evts, Transition t, SubNetDataSource esn)
	{
		// A repeated call for the same transition is ignored, and the first clustering is kept
		// even if different events are passed.
		if(!data.containsKey(t.getLocalID().toString()))
		{
			MultiLevelCluster mlc = new MultiLevelCluster();
			Vector<TransitionEvent> evts2 = mlc.Cluster(t, evts, esn);
			
			data.put(t.getLocalID().toString(), evts2);
		}
	}
	
	public Vector<TransitionEvent> getTransitionEventsFromTraceAlignment(Transition t) {
		// Returns a copy, so edits by the caller leave the cache unchanged. Call it only when
		// dataContains is true, because copying a missing entry throws.
		Vector<TransitionEvent> lst = new Vector<TransitionEvent>( data.get(t.getLocalID().toString()) );
		
		return lst;
	}
	
	/**
	 * The order of the result follows HashMap iteration, which is unspecified.
	 */
	public Vector<TransitionEvent> getAllTransitionEvents() {
		
		Vector<TransitionEvent> evts = new Vector<TransitionEvent>();
		
		for(Vector<TransitionEvent> v : data.values())
		{
			evts.addAll(v);
		}
		
		return evts;
	}
}
