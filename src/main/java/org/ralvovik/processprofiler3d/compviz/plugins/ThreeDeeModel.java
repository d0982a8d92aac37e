/*
 * Wraps a Petri net and its graph layout connection, when the framework holds one, into a ModelViz
 * result object for 3D display.
 */
package org.ralvovik.processprofiler3d.compviz.plugins;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelViz;

public class ThreeDeeModel {
	@Plugin(name = "Process Profiler 3D: Visualize Model", parameterLabels = { "Petri Net" }, returnLabels = { "3D Model Visualisation" }, returnTypes = { ModelViz.class }, userAccessible = true, help = "This plug-in visualizes a process model in 3D.")
	@UITopiaVariant(affiliation = "Example University", author = "Alex Sample", email = "alex.sample@university.example")
	public ModelViz visualise(UIPluginContext context, PetrinetGraph pnet) {
		// Starts as null so that a failed lookup still lets the result be built; anything reading
		// ModelViz must cope with a missing layout.
		GraphLayoutConnection layoutConn = null;
		try {
			// Looks up the first layout connection registered for this net in the plugin context.
			layoutConn = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, pnet);
		} catch (ConnectionCannotBeObtained exc) {
			System.out.println("ThreeDeeModel: cannot find graph layout!");
		}
		
		ModelViz mviz = new ModelViz();
		mviz.pnet = pnet;
		mviz.layoutConn = layoutConn;
		return mviz;
	}
}
