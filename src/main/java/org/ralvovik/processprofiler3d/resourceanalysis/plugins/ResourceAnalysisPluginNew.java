/*
 * Computes a frequency tree from an event log without asking the user anything. A basic statistics
 * provider wraps the log, an advanced provider is built on top of it, and the tree it produces is
 * the plug-in's result.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.plugins;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.AdvancedStatisticsProvider;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.BasicLogStatisticsProvider;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;

@Plugin(
		name = "Process Profiler 3D: Mining Resource Patterns from Event Log",
		parameterLabels = "Event Log",
		returnLabels = "Process Profiler: Mining Resource Patterns from Event Log",
		returnTypes = FrequencyTree.class,
		userAccessible = false)
public class ResourceAnalysisPluginNew {
	@PluginVariant(variantLabel = "Process Profiler 3D: Mining Resource Patterns from Event Log", requiredParameterLabels = {
			      0/*First parameter is log..*/})
	@UITopiaVariant(//
	uiLabel = "Process Profiler 3D: Mining Resource Patterns from Event Log", //
			affiliation = "Example Institute", //
			author = "Alex Sample", //
			email = "alex.sample@mail.example")
	public FrequencyTree GenerateChangeVisualizationTabbedPane(UIPluginContext context, XLog log) throws Exception {
		// Built first because the advanced provider takes it as its input.
		BasicLogStatisticsProvider provider = new BasicLogStatisticsProvider(log);

		AdvancedStatisticsProvider myAdvancedProvider = new AdvancedStatisticsProvider(provider);

		// The tree is returned as it comes from the provider, typed FrequencyTree to match the
		// declared return type.
		FrequencyTree myFrequencyTree = myAdvancedProvider.getFrequencyTree();

		return myFrequencyTree;
	}

}
