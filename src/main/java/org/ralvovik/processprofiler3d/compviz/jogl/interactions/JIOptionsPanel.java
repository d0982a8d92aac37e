package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

/**
 * A panel of options, shown and hidden by the JIOptionsPanelManager.
 */
public abstract class JIOptionsPanel extends JoglGuiInteraction {
	public JIOptionsPanel(JSOGraphicalUserInterface gui) {
		super(gui);
	}

	/**
	 * The manager decides tab colours and toggling from this, so it must follow Show and Hide.
	 */
	public abstract boolean isVisible();

	public abstract void Show();

	public abstract void Hide();
}
