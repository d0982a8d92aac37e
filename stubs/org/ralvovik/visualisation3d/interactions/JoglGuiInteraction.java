// Stand-in for the 3D engine: base of the interactions that drive a 2-D GUI panel.
package org.ralvovik.visualisation3d.interactions;

import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglGuiInteraction extends JoglInteraction {
	protected JSOGraphicalUserInterface gui;

	public JoglGuiInteraction(JSOGraphicalUserInterface gui) { this.gui = gui; }
}
