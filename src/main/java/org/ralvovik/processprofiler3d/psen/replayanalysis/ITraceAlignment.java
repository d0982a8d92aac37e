/*
 * Defines one trace's alignment against the net. It reports whether the trace replays validly,
 * gives transition events per transition or all together, returns token-flow results, and adds
 * subnet events from net data.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowResults;

public interface ITraceAlignment 
{
	public boolean isValidTrace();		
	public void addSubnetEvents(INetDataSource netdata, Vector<SubNetDataSource> subNets);
	public Vector<TransitionEvent> getTransitionEventsFor(Transition t);
	public Vector<TransitionEvent> getAllTransitionEvents();
	public TokenFlowResults getFlowResults();
}
