// Stand-in for the 3D engine's GUI layer: the 2-D overlay scene object holding the GUI objects, drawn
// in screen space: x right, y up, both in [-1, 1] (GUI layouts stack rows downwards from y 0.85..0.925
// and text meshes have +y at the top). Objects are drawn in ascending z-level and hit-tested front
// (highest z) first. Mouse positions come normalised to [0, 1] with y down.
package org.ralvovik.visualisation3d.scene;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOGraphicalUserInterface extends JoglSceneObject {
	private final Vector<JoglGuiObject> objects = new Vector<JoglGuiObject>();
	private double width = 1, height = 1;

	public void AddGuiObject(JoglGuiObject o) {
		objects.add(o);
		o.OnAddToGui(this);
	}

	public void RemoveGuiObject(JoglGuiObject o) {
		if (objects.remove(o))
			o.OnRemoveFromGui(this);
	}

	/** Snapshot in ascending z-level (insertion order within a level). */
	private Vector<JoglGuiObject> Sorted() {
		Vector<JoglGuiObject> l = new Vector<JoglGuiObject>(objects);
		Collections.sort(l, new Comparator<JoglGuiObject>() {
			public int compare(JoglGuiObject a, JoglGuiObject b) { return Double.compare(a.getZLevel(), b.getZLevel()); }
		});
		return l;
	}

	public void DrawObject(GraphicsPipeline pipe) {
		pipe.gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		pipe.gl.glLoadIdentity();
		pipe.gl.glOrtho(-1, 1, -1, 1, -1, 1);
		pipe.gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		pipe.gl.glLoadIdentity();
		width = pipe.target.getWidth();
		height = pipe.target.getHeight();
		for (JoglGuiObject o : Sorted())
			o.DrawObject(pipe);
	}

	public JoglVectord2 GetNDCPos(double x, double y) { return new JoglVectord2(2 * x - 1, 1 - 2 * y); }

	/** Touchable objects under the mouse position, front first. */
	public Vector<JoglGuiObject> GetObjectsFromPos(double x, double y) {
		JoglVectord2 p = GetNDCPos(x, y);
		Vector<JoglGuiObject> hits = new Vector<JoglGuiObject>();
		Vector<JoglGuiObject> l = Sorted();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).getCanTouch() && l.get(i).IsInside((float) p.getX(), (float) p.getY()))
				hits.add(l.get(i));
		return hits;
	}

	public JoglGuiObject GetObjectFromPos(double x, double y) {
		Vector<JoglGuiObject> hits = GetObjectsFromPos(x, y);
		return hits.isEmpty() ? null : hits.get(0);
	}

	public double getWidth() { return width; }
	public double getHeight() { return height; }
	public double getAspect() { return width / height; }
}
