/*
 * Public-field holder filled by ThreeDeePSEN; layoutConn, log and trc can be null depending on the
 * variant and on which lookups succeed.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.data;

import org.deckfour.xes.model.XLog;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

public class ModelPSENViz {
	public PetrinetGraph pnet;
	public GraphLayoutConnection layoutConn;
	public IPerformanceStatisticsEnrichedNet psen;
	/**
	 * Holds the waiting-time net taken from the PSENConnection, not from a plugin parameter.
	 */
	public IPerformanceStatisticsEnrichedNet wten;
	public XLog log;
	public TraceReplayCollection trc;
}
