/*
 * Gathers a Petri net, its layout, an event log, a performance statistics enriched net and a
 * waiting-time net into a ModelReplayViz. The waiting-time net is not a parameter; it is reached
 * through the enriched net's PSENConnection in the connection manager. Both enriched nets must fit
 * the given Petri net, or no result is produced.
 */
package org.ralvovik.processprofiler3d.compviz.plugins;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.contexts.uitopia.model.ProMResource;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelReplayViz;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

public class ThreeDeeModelReplay {

	@Plugin(name = "Process Profiler 3D: Visualize Replay", parameterLabels = { "Petri Net", "Event Log", "Performance Statistics Enriched Net" }, returnLabels = { "3D Model Visualisation" }, returnTypes = { ModelReplayViz.class }, userAccessible = true, help = "This plug-in visualizes event log replays on a process model in 3D.")	
	@UITopiaVariant(affiliation = "Example University", author = "Alex Sample", email = "alex.sample@university.example")
	public ModelReplayViz threeDeeMe(UIPluginContext context, PetrinetGraph pnet, XLog log, IPerformanceStatisticsEnrichedNet psnet) {
		GraphLayoutConnection layoutConn = null;
		try {
			// A missing layout is tolerated: layoutConn stays null and is still stored in the
			// result.
			layoutConn = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, pnet);
		} catch (ConnectionCannotBeObtained exc) {
			System.out.println("ThreeDeeModelReplay: cannot find graph layout!");
		}
		
		PSENConnection wtic = null;
		try {
			wtic = context.getConnectionManager().getFirstConnection(PSENConnection.class, context, psnet);
			System.out.println("Found waiting time info connection!");
		} catch (ConnectionCannotBeObtained e) {
			System.out.println("Could not find waiting time info connection!");
		}

		// Without the connection there is no waiting-time net to check or store, so control falls
		// through to the cancellation path.
		if (wtic != null) {
			boolean psenFits = psnet.fitsPetrinet(pnet);
			boolean wticFits = wtic.getWaitingTimeEnrichedNet().fitsPetrinet(pnet);
			
			if (psenFits && wticFits) {
				// Prints the name of every resource known to the global resource manager to
				// standard output; none of it is kept in the result.
				for(ProMResource<?> pr:context.getGlobalContext().getResourceManager().getAllResources()) {
					System.out.println("Resource: "+pr.getName());
				}
				
				ModelReplayViz mviz = new ModelReplayViz();
				mviz.pnet = pnet;
				mviz.layoutConn = layoutConn;
				mviz.mylog = log; 
				mviz.psen = psnet;
				mviz.wten = wtic.getWaitingTimeEnrichedNet();
				
				return mviz;
			} 
		}
		
		// Reached when the connection is missing or either net does not fit; cancels this
		// context's first future result before returning null.
		context.getFutureResult(0).cancel(true);		
		return null;
	}
}
