// Stand-in for the 3D engine's GUI layer: the 2-D overlay scene object holding the GUI objects. The
// scene draws it in screen space (x right, y down, both in [-1, 1]); objects are drawn in ascending
// z-level and hit-tested front (highest z) first. Mouse positions are normalised to [0, 1].
package org.ralvovik.visualisation3d.scene;

import java.util.Comparator;
import java.util.Vector;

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
		l.sort(Comparator.comparingDouble(JoglGuiObject::getZLevel));
		return l;
	}

	public void DrawObject(GraphicsPipeline pipe) {
		width = pipe.target.getWidth();
		height = pipe.target.getHeight();
		for (JoglGuiObject o : Sorted())
			o.DrawObject(pipe);
	}

	public JoglVectord2 GetNDCPos(double x, double y) { return new JoglVectord2(2 * x - 1, 2 * y - 1); }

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
