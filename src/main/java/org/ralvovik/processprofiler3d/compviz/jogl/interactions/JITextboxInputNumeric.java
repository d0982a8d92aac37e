/*
 * Restricts the textbox editor to number-like input by narrowing which typed characters may be
 * appended; backspace and closing behave exactly as in the parent.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JITextboxInputNumeric extends JITextboxInput {

	public JITextboxInputNumeric(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui,
			JoglGuiTextbox label) {
		super(iman, scene, gui, label);
	}

	@Override
	protected boolean isValidChar(char c) {
		// Combined with the 33 to 286 range below, only ASCII digits, '.' and '-' pass, since
		// other Unicode digits have higher codes.
		if (!Character.isDigit(c) && c != '.' && c != '-') return false;
		int idx = c - 32;
		if (idx > 0 && idx < 255) return true;
		return false;
	}
	
}
