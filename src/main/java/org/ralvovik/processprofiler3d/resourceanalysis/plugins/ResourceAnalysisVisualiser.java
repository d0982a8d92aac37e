/*
 * Registers a user-accessible visualizer for JTabbedPane results that displays the pane by
 * returning it unchanged.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.plugins;

import javax.swing.JTabbedPane;

import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.framework.plugin.PluginContext;
import org.ralvovik.framework.plugin.annotations.Plugin;

public class ResourceAnalysisVisualiser {
	/**
	 * Its return type matches its parameter, which lets the same object serve as both input and
	 * view.
	 */
	@Plugin(
			name = "Process Profiler: Mining Resource Patterns from Event Log",
			parameterLabels = "JTabbedPane",
			returnLabels = "Process Profiler: Mining Resource Patterns from Event Log",
			returnTypes = JTabbedPane.class,
			userAccessible = true,
			help = "This plug-in mines the resource behaviour patterns from an event log.")
	@Visualizer
	public JTabbedPane Visualizer(final PluginContext context, JTabbedPane result) {
		return result;//the tabbed pane is already a displayable component
	}

}
