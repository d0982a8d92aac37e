// Stand-in for the 3D engine's GUI layer: base of the 2-D widgets drawn by JSOGraphicalUserInterface in
// ascending z-level; coordinates x right, y down, in [-1, 1].
package org.ralvovik.visualisation3d.gui;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglGuiObject {
	protected boolean bVisible = true;
	private float zlevel;

	public void DrawObject(GraphicsPipeline pipe) {}
	public boolean getCanTouch() { return false; }
	public boolean IsInside(float x, float y) { return false; }
	public void setVisible(boolean b) { bVisible = b; }
	public void setZLevel(float z) { zlevel = z; }
	public float getZLevel() { return zlevel; }
	public void OnAddToGui(JSOGraphicalUserInterface g) {}
	public void OnRemoveFromGui(JSOGraphicalUserInterface g) {}
}
