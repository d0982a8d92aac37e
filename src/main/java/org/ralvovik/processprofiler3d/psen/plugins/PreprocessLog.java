/*
 * Plug-in entry point that runs the preprocessing menu dialog on a log and returns the log it
 * yields.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.processprofiler3d.psen.preprocess.PreprocessMenuPanel;

public class PreprocessLog {

	/**
	 * One input, the log, and one output, matching returnLabels and returnTypes.
	 */
	@Plugin(name = "Process Profiler 3D: Preprocess Event Log", parameterLabels = { "Event Log" }, returnLabels = { "Preprocessed Event Log" }, returnTypes = { XLog.class }, userAccessible = true, help = "This plug-in applies preprocessing actions, chosen from a menu, to an event log.")
	@UITopiaVariant(affiliation = "Example University", author = "Jane Doe", email = "jane.doe@university.example")
	public XLog preprocess(UIPluginContext context, XLog log) {
		XLog result = PreprocessMenuPanel.showDialog(context, log);
		if (result == null) {
			// On a null result the plug-in's single declared output (index 0) is cancelled; null
			// is still returned.
			context.getFutureResult(0).cancel(true);
		}
		return result;
	}
}
