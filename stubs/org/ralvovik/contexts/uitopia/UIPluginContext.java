// Stand-in for the process-mining host framework: the context of a plug-in started from the user interface.
package org.ralvovik.contexts.uitopia;

import javax.swing.JComponent;

import org.deckfour.uitopia.api.event.TaskListener.InteractionResult;
import org.ralvovik.framework.plugin.PluginContext;

public interface UIPluginContext extends PluginContext {

	/** Shows the component in a modal dialog with OK and Cancel; blocks until the user answers. */
	InteractionResult showConfiguration(String title, JComponent content);

	UIPluginContext createChildContext(String label);
}
