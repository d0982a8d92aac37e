// Stand-in for the 3D engine's scene management: the scene objects, background colour and 2-D GUI.
// Draw applies pipe.cam and draws the 3-D objects in insertion order, then (if enabled) the GUI;
// it never binds or clears the render target.
package org.ralvovik.visualisation3d.scenemanagement;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglScene {
	private final Vector<JoglSceneObject> objects = new Vector<JoglSceneObject>();
	private JoglVectord3 background = new JoglVectord3(0, 0, 0);
	private boolean drawGui = true;

	public void addSceneObject(JoglSceneObject o) { objects.add(o); }
	public void removeSceneObject(JoglSceneObject o) { objects.remove(o); }

	public JoglSceneObject findSceneObject(Class<?> c) {
		for (JoglSceneObject o : new Vector<JoglSceneObject>(objects))
			if (c.isInstance(o))
				return o;
		return null;
	}

	public <T> Vector<T> findSceneObjects(Class<T> c) {
		Vector<T> r = new Vector<T>();
		for (JoglSceneObject o : new Vector<JoglSceneObject>(objects))
			if (c.isInstance(o))
				r.add(c.cast(o));
		return r;
	}

	public Vector<JoglAABB> getBoundingBoxes() {
		Vector<JoglAABB> r = new Vector<JoglAABB>();
		for (JoglSceneObject o : new Vector<JoglSceneObject>(objects))
			if (o.getAABB() != null)
				r.add(o.getAABB());
		return r;
	}

	public void setBackgroundColor(float r, float g, float b) { background = new JoglVectord3(r, g, b); }
	public JoglVectord3 getBackgroundColor() { return background; }
	public void setDrawGui(boolean b) { drawGui = b; }

	public void Draw(GraphicsPipeline pipe) {
		pipe.cam.DrawCamera(pipe);
		for (JoglSceneObject o : new Vector<JoglSceneObject>(objects))
			if (!(o instanceof JSOGraphicalUserInterface))
				o.DrawObject(pipe);
		if (drawGui)
			DrawGui(pipe);
	}

	/** Draws the GUI objects (each sets its screen-space projection) without depth test. */
	public void DrawGui(GraphicsPipeline pipe) {
		boolean depth = pipe.state.depthTest;
		pipe.state.depthTest = false;
		pipe.state.Apply(pipe.gl);
		for (JSOGraphicalUserInterface g : findSceneObjects(JSOGraphicalUserInterface.class))
			g.DrawObject(pipe);
		pipe.state.depthTest = depth;
		pipe.state.Apply(pipe.gl);
	}
}
