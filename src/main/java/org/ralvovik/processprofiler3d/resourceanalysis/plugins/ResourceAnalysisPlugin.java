/*
 * Shows a configuration dialog for cohorts and transitions on an event log and returns a tabbed
 * pane. Only when the user answers CONTINUE does the pane get a display panel, built from the
 * statistics provider the dialog holds; any other answer returns the pane with no tabs.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.plugins;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.deckfour.uitopia.api.event.TaskListener;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.processprofiler3d.resourceanalysis.gui.AddCohortDialog;
import org.ralvovik.processprofiler3d.resourceanalysis.gui.DisplayPanel;

/*
 * Plug-in entry point: configures cohorts on an event log and shows the resource pattern panel.
 */
@Plugin(
		name = "Process Profiler: Mining Resource Patterns from Event Log",
		parameterLabels = "Event Log",
		returnLabels = "Process Profiler: Mining Resource Patterns from Event Log",
		returnTypes = JTabbedPane.class,
		userAccessible = false)
public class ResourceAnalysisPlugin {
	/**
	 * The event log is parameter 0, matching the single parameter label.
	 */
	@PluginVariant(variantLabel = "Process Profiler: Mining Resource Patterns from Event Log", requiredParameterLabels = {
			      0})//input required num.
	@UITopiaVariant(//
	uiLabel = "Process Profiler: Mining Resource Patterns from Event Log", //
			affiliation = "Example Institute", //
			author = "Alex Sample", //
			email = "alex.sample@mail.example")
	public JComponent GenerateChangeVisualizationTabbedPane(UIPluginContext context, XLog log) throws Exception {
		JTabbedPane tabbedPane = new JTabbedPane();

		//step selection
		AddCohortDialog dialog = new AddCohortDialog(log);
		// The provider is read from the dialog only after this step returns.
		TaskListener.InteractionResult result = context.showConfiguration("Configure cohort and transition", dialog);

		if (result == TaskListener.InteractionResult.CONTINUE) {

			DisplayPanel output = new DisplayPanel(dialog.getBasicLogStatisticsProvider());
			tabbedPane.addTab("Resource Pattern Mining", null, output,
					"Provides an overview on human resource behaviours through visualising "
							+ "the statistics from event logs.");
			ResourceAnalysisVisualiser viz = new ResourceAnalysisVisualiser();
			// Visualizer returns its argument unchanged and the result is not kept, so the pane is
			// left as it was.
			viz.Visualizer(context, tabbedPane);

		}
		return tabbedPane;
	}

}
