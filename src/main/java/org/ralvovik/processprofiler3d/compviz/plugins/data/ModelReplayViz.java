/*
 * Public-field holder filled by ThreeDeeModelReplay: the net, its possibly null layout, the log,
 * and two enriched nets, with wten taken from the PSENConnection.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.data;

import org.deckfour.xes.model.XLog;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

public class ModelReplayViz {
	public PetrinetGraph pnet;
	public GraphLayoutConnection layoutConn;
	public XLog mylog;
	public IPerformanceStatisticsEnrichedNet psen;
	public IPerformanceStatisticsEnrichedNet wten;
}
