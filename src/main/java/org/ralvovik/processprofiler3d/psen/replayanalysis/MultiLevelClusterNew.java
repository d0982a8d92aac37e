/*
 * Groups a subnet's transition events into higher-level events for t by following parent links.
 * Each event with no parent inside evts starts a subcluster. The subcluster grows by repeatedly
 * adding any event whose parents all already belong to it. Each subcluster becomes one new event
 * running from its starting event to the latest complete id among its members. That new event
 * takes the starting event's parents and becomes every member's levelUp.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

public class MultiLevelClusterNew 
{
	
	
	public Vector<TransitionEvent> Cluster(Transition t, Vector<TransitionEvent> evts, SubNetDataSource esn) 
	{
		Vector<TransitionEvent> cluster = new Vector<TransitionEvent>();
		
		Vector<Vector<TransitionEvent>> clusters = new Vector<Vector<TransitionEvent>>();	

		
		for(TransitionEvent te : evts)
		{
			boolean bStart = true;

			Vector<TransitionEvent> teps = te.getParents();
			
			// An event with no parents, or only parents outside evts, starts a subcluster.
			if(!teps.isEmpty())
			{			
				for(TransitionEvent tep : teps)
				{
					if(evts.contains(tep))
					{
						bStart = false;
						break;
					}
				}
			}
			
			if(bStart)
			{
				Vector<TransitionEvent> subcluster = new Vector<TransitionEvent>();
				subcluster.add(te);
												
				boolean bRepeat = true;
				
				// The scan restarts after each addition, so an event passed over earlier can join
				// once its parents are in. The loop stops when a full pass adds nothing.
				while(bRepeat)
				{					
					bRepeat = false;					
					for(TransitionEvent tex : evts)
					{
						if(subcluster.contains(tex))
							continue;
						
						Vector<TransitionEvent> tepsx = tex.getParents();
						
						// An event without parents does not join, since it starts a
						// subcluster of its own.
						boolean bSuccessor = !tepsx.isEmpty();
						for(TransitionEvent tepx : tepsx)
						{							
							if(!subcluster.contains(tepx))
							{
								bSuccessor = false;
								break;
							}
						}
						
						if(bSuccessor)
						{
							subcluster.add(tex);
							bRepeat = true;
							break;
						}						
					}
				}
								
				// first is the starting event. last is the member with the greatest complete id,
				// and on ties the earlier member is kept.
				TransitionEvent first = subcluster.firstElement();
				TransitionEvent last = first;
				
				for(TransitionEvent tes : subcluster)
				{
					if(tes.getCompleteId() > last.getCompleteId())
						last = tes;
				}				
				
				TransitionEvent nEvt = new TransitionEvent(t);
				nEvt.setScheduleEvent(first.getScheduleId());
				nEvt.setAssignEvent(first.getAssignId());
				nEvt.setStartEvent(first.getStartId());
				nEvt.setCompleteEvent(last.getCompleteId());
											
				// A member reached from two starting events keeps the levelUp of the one processed
				// later in evts order.
				for(TransitionEvent tes : subcluster)
					tes.levelUp = nEvt;	

				for(TransitionEvent tx : first.getParents())
					nEvt.addParent(tx);
				
				
				cluster.add(nEvt);
				
				clusters.add(subcluster);
			}
		}	
		
		return cluster;
	}
}
