/*
 * Builds a ModelPSENViz from a Petri net and a performance statistics enriched net in two
 * variants: one takes only these two inputs, the other also takes an event log. Both variants look
 * up the net's layout and the enriched net's PSENConnection, whose waiting-time net becomes the
 * wten field. They return a result only when both enriched nets fit the Petri net; otherwise they
 * cancel the context's first future result and return null. The log variant also fetches a trace
 * replay collection through a connection keyed on both the net and the log.
 */
package org.ralvovik.processprofiler3d.compviz.plugins;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelPSENViz;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.connections.PSENLogReplayConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

@Plugin(name = "Process Profiler 3D: Visualize Performance Profile", parameterLabels = { "Petrinet Graph", "Performance Statistics Enriched Net", "XLog" }, returnLabels = { "3D Model Visualisation" }, returnTypes = { ModelPSENViz.class }, userAccessible = true, help = "This plug-in visualizes the differences between different event log cohorts on a process model")
public class ThreeDeePSEN {
	
	// Two-input variant: with no log, the result's log field stays unset and trc is set to null
	// explicitly.
	@PluginVariant(requiredParameterLabels = { 0, 1})
	@UITopiaVariant(affiliation = "Example University", author = "Alex Sample", email = "alex.sample@university.example")	
	public ModelPSENViz threeDeeMe(UIPluginContext context, PetrinetGraph pnet, IPerformanceStatisticsEnrichedNet psnet) {		
		GraphLayoutConnection layoutConn = null;
		try {
			layoutConn = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, pnet);
		} catch (ConnectionCannotBeObtained exc) {
			System.out.println("ThreeDeePSEN: cannot find graph layout!");
		}
		
		PSENConnection wtic = null;
		try {
			wtic = context.getConnectionManager().getFirstConnection(PSENConnection.class, context, psnet);
			System.out.println("Found waiting time info connection!");
		} catch (ConnectionCannotBeObtained e) {
			System.out.println("Could not find waiting time info connection!");
		}

		// Both fit checks need the waiting-time net, so they run only when the connection was
		// found.
		if (wtic != null) {
			boolean psenFits = psnet.fitsPetrinet(pnet);
			boolean wticFits = wtic.getWaitingTimeEnrichedNet().fitsPetrinet(pnet);
			
			if (psenFits && wticFits) {
				ModelPSENViz mviz = new ModelPSENViz();
				mviz.pnet = pnet;
				mviz.layoutConn = layoutConn;
				mviz.psen = psnet;
				mviz.wten = wtic.getWaitingTimeEnrichedNet();
				mviz.trc = null;
				return mviz;
			} else {
				// The two checks are independent, so when neither net fits, both messages are
				// printed.
				if (!psenFits)
					System.out.println("PSEN does not fit Petrinet provided!");
				if (!wticFits)
					System.out.println("PSENWaitingTimeTree does not fit Petrinet provided!");
			}
		}
		
		context.getFutureResult(0).cancel(true);		
		return null;
	}
	
	
	// Three-input variant; apart from also setting the log and the replay collection, it follows
	// the same lookup, fit check and cancellation path as the two-input variant.
	@PluginVariant(requiredParameterLabels = { 0, 1, 2})
	@UITopiaVariant(affiliation = "Example University", author = "Alex Sample", email = "alex.sample@university.example")	
	public ModelPSENViz threeDeeMe(UIPluginContext context, PetrinetGraph pnet, IPerformanceStatisticsEnrichedNet psnet, XLog log) {
		GraphLayoutConnection layoutConn = null;
		try {
			layoutConn = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, pnet);
		} catch (ConnectionCannotBeObtained exc) {
			System.out.println("ThreeDeePSEN: cannot find graph layout!");
		}
		
		PSENConnection wtic = null;
		try {
			wtic = context.getConnectionManager().getFirstConnection(PSENConnection.class, context, psnet);
			System.out.println("Found waiting time info connection!");
		} catch (ConnectionCannotBeObtained e) {
			System.out.println("Could not find waiting time info connection!");
		}

		if (wtic != null) {
			boolean psenFits = psnet.fitsPetrinet(pnet);
			boolean wticFits = wtic.getWaitingTimeEnrichedNet().fitsPetrinet(pnet);
			
			if (psenFits && wticFits) {
				ModelPSENViz mviz = new ModelPSENViz();
				mviz.pnet = pnet;
				mviz.layoutConn = layoutConn;
				mviz.log = log;
				mviz.psen = psnet;
				mviz.wten = wtic.getWaitingTimeEnrichedNet();
				// Can be null when no replay connection exists for this net and log; the result is
				// still returned.
				mviz.trc = getReplayCollection(context, pnet, log);
				return mviz;				
			} else {				
				if (!psenFits)
					System.out.println("PSEN does not fit Petrinet provided!");
				if (!wticFits)
					System.out.println("PSENWaitingTimeTree does not fit Petrinet provided!");				
			}
		}
		
		// Same exit as the two-input variant: it runs when the connection is missing or a fit
		// check fails.
		context.getFutureResult(0).cancel(true);		
		return null;
	}

	// Finds the first PSENLogReplayConnection tied to both the net and the log, and returns the
	// object it holds under the REPLAYANALYSER role, cast to TraceReplayCollection; returns null
	// when the lookup throws.
	private TraceReplayCollection getReplayCollection(UIPluginContext context, PetrinetGraph pnet, XLog log) {
		PSENLogReplayConnection layoutConn = null;
		try {
			layoutConn = context.getConnectionManager().getFirstConnection(PSENLogReplayConnection.class, context, pnet, log);
		} catch (ConnectionCannotBeObtained exc) {
			System.out.println("ThreeDeeModel: cannot find graph layout!");
		}
		
		if(layoutConn != null)
			return (TraceReplayCollection) layoutConn.getObjectWithRole(PSENLogReplayConnection.REPLAYANALYSER);
		else
			return null;
	}
}
