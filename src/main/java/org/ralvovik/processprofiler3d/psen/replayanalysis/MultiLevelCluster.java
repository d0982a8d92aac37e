/*
 * Collapses a subnet's transition events into higher-level events for the transition t that stands
 * for the subnet. It finds events of the transitions right after the subnet's start place and
 * right before its end place. Each new event copies the schedule, assign and start ids of a start
 * event and the complete id of an end event. Every event whose ids fall inside that span gets
 * levelUp pointing to the new event. Problems are printed, never thrown.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

public class MultiLevelCluster 
{
	/**
	 * Sorts by start id in descending order, so firstElement is the latest start and lastElement
	 * the earliest.
	 */
	public static Comparator<TransitionEvent> TransitionEventStartTimeComparator = new Comparator<TransitionEvent>(){

		@Override
		public int compare(TransitionEvent te1, TransitionEvent te2) {
			// descending
			return te2.getStartId() - te1.getStartId();
		}
	};
	
	public Vector<TransitionEvent> Cluster(Transition t, Vector<TransitionEvent> evts, SubNetDataSource esn)	{
		
		Vector<TransitionEvent> cluster = new Vector<TransitionEvent>();
		
		Place ps = esn.getStartPlace();
		Place pe = esn.getEndPlace();
		
		int startTransitionsNum = esn.getOutEdges(ps).size();
		int endTransitionsNum 	= esn.getInEdges(pe).size();
		
		// With several start or end transitions, all their events are collapsed into one new
		// event. That event runs from the earliest start event to the end event with the latest
		// start id.
		if(startTransitionsNum != 1 || endTransitionsNum != 1)
		{			
			System.out.println("Number of start or end transitions for subnet is not one! Clustering will be faulty!");
			
			Vector<TransitionEvent> startEvents = new Vector<TransitionEvent>();
			
			for(Arc a : esn.getOutEdges(ps))
			{
				Transition ts = (Transition) a.getTarget();
				for(TransitionEvent te : evts)
				{
					if(te.isTransition(ts))
						startEvents.add(te);
				}
			}
			
			Vector<TransitionEvent> endEvents = new Vector<TransitionEvent>();
			for(Arc a : esn.getInEdges(pe))
			{
				Transition  tend = (Transition) a.getSource();
				for(TransitionEvent te : evts)
				{
					if(te.isTransition(tend))
						endEvents.add(te);
				}
			}
			
			// Returns an empty cluster, and no levelUp links are set.
			if (startEvents.isEmpty() || endEvents.isEmpty())
			{
				System.out.println("Error when clustering subnet events!");
				return cluster;
			}
			
			Collections.sort(startEvents, TransitionEventStartTimeComparator);
			Collections.sort(endEvents, TransitionEventStartTimeComparator);
			
			TransitionEvent first = startEvents.lastElement();
			TransitionEvent last = endEvents.firstElement();
						
			TransitionEvent nEvt = new TransitionEvent(t);
			nEvt.setScheduleEvent(first.getScheduleId());
			nEvt.setAssignEvent(first.getAssignId());
			nEvt.setStartEvent(first.getStartId());
			nEvt.setCompleteEvent(last.getCompleteId());
			
			for(TransitionEvent te : evts)
			{
				// An event is contained when it starts no earlier than the first event and
				// completes no later than the last one.
				if(te.getStartId() >= first.getStartId() && te.getCompleteId() <= last.getCompleteId())
				{
					te.levelUp = nEvt;
				}
			}

			cluster.add(nEvt);
						
			return cluster;
		}
		
		Transition ts = (Transition) esn.getOutEdges(ps).iterator().next().getTarget();
		Transition tend = (Transition) esn.getInEdges(pe).iterator().next().getSource();
		
		Vector<TransitionEvent> startEvents = new Vector<TransitionEvent>();
		Vector<TransitionEvent> endEvents = new Vector<TransitionEvent>();
		
		for(TransitionEvent te : evts)
		{
			if(te.isTransition(ts))
				startEvents.add(te);
			if(te.isTransition(tend))
				endEvents.add(te);
		}
	
		// Without start or end events, the original events are returned as the cluster, ungrouped.
		if(startEvents.size() == 0)
		{
			cluster.addAll(evts);
			System.out.println("No start events for hierarchy! Clustering will be faulty!");
			return cluster;
		}
		
		if(endEvents.size() == 0)
		{
			cluster.addAll(evts);
			System.out.println("No end events for hierarchy! Clustering will be faulty!");
			return cluster;
		}
		
		// A mismatch is only logged. Start events without a matching end event are not
		// clustered.
		if(startEvents.size() != endEvents.size())			
			System.out.println("Number of start events and end events for hierarchy does not match! Clustering will be faulty!");
		
		Collections.sort(startEvents, TransitionEventStartTimeComparator);
		Collections.sort(endEvents, TransitionEventStartTimeComparator);
		
		int j = 0;
		int numEventsClustered = 0;
		// Both lists run from the latest event back, so the start events left without an end event
		// are the first ones.
		int unmatched = startEvents.size() - endEvents.size();
		
		// pair the j-th start event with the j-th end event
		for(TransitionEvent tes : startEvents)
		{
			// Example: start ids 30, 20 and 10 with two end events. The start event with id 30 is
			// skipped, 20 pairs with the latest end event and 10 with the other. If there are more
			// end events than start events, the oldest end events go unused.
			if(unmatched > 0)
			{
				unmatched--;
				continue;
			}
			TransitionEvent first = tes;
			TransitionEvent last = endEvents.get(j);
							
			TransitionEvent nEvt = new TransitionEvent(t);
			nEvt.setScheduleEvent(first.getScheduleId());
			nEvt.setAssignEvent(first.getAssignId());
			nEvt.setStartEvent(first.getStartId());
			nEvt.setCompleteEvent(last.getCompleteId());
		
			for(TransitionEvent te : evts)
			{
				if(te.getStartId() >= first.getStartId() && te.getCompleteId() <= last.getCompleteId())
				{
					// Pairs are handled from latest to earliest, so an event inside several spans
					// keeps the earliest span's event and is counted once per span.
					te.levelUp = nEvt;
					numEventsClustered++;
				}
			}
			
			// the clustered event takes over the parents of its first start event
			for(TransitionEvent tx : tes.getParents())
			{
				nEvt.addParent(tx);
			}
			cluster.add(nEvt);
			j++;
		}
		
		// A mismatch is only printed, and the cluster is still returned.
		if(numEventsClustered != evts.size())
			System.out.println("Some subnet events have not been clustered correctly!");
		
		return cluster;
	}
}
