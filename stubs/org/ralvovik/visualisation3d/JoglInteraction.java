// Stand-in for the 3D engine: base of input and animation handlers. Lower z-level gets input first;
// boolean handlers return true to consume the event.
package org.ralvovik.visualisation3d;

import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JoglInteraction {
	protected float zlevel = 0;

	public void setZLevel(float z) { zlevel = z; }
	public float getZLevel() { return zlevel; }

	public boolean ShouldAnimate() { return false; }
	public void UpdateScene(JoglScene scene) {}
	public void Init() {}
	public void Dispose() {}

	public boolean keyPressed(JoglInputKeyEvent evt) { return false; }
	public boolean keyReleased(JoglInputKeyEvent evt) { return false; }
	public boolean keyTyped(JoglInputKeyEvent evt) { return false; }
	public boolean mousePressed(JoglInputMouseEvent e) { return false; }
	public boolean mouseReleased(JoglInputMouseEvent e) { return false; }
	public boolean mouseClicked(JoglInputMouseEvent e) { return false; }
	public void mouseDragged(JoglInputMouseEvent e) {}
	public void mouseMoved(JoglInputMouseEvent e) {}
	public void mouseWheelMoved(JoglInputMouseWheelEvent e) {}
}
