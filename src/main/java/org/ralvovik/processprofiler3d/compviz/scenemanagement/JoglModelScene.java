package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOGrid;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Scene of a net view. Objects that the net's subnets draw in their own layer order (grid, and in
 * the subclasses the data layers and the replay) are in the scene only to be found; the scene's
 * draw pass skips them.
 */
public class JoglModelScene extends JoglScene {
	private boolean bDrawGui = true;

	public JSOPetriNet getPetriNet() {
		return (JSOPetriNet) findSceneObject(JSOPetriNet.class);
	}

	/** True for objects drawn by the net's subnets rather than by the scene. */
	protected boolean IsDrawnByNet(JoglSceneObject o) {
		return o instanceof JSOGrid;
	}

	/**
	 * For the net, the boxes of its shown subnets (raised to cover the labels) and of their arcs'
	 * points, which follow layout edits and expanded subnets; for other objects their own.
	 */
	@Override
	public Vector<JoglAABB> getBoundingBoxes() {
		Vector<JoglAABB> r = new Vector<JoglAABB>();
		// Each arc point gets a margin of 5 on every side.
		JoglVectord3 m = new JoglVectord3(5, 5, 5);
		for (JoglSceneObject o : findSceneObjects(JoglSceneObject.class))
			if (o instanceof JSOPetriNet) {
				for (JSOSubNet sn : ((JSOPetriNet) o).getAllSubNets())
					if (sn.getIsVisible()) {
						// Only the top is raised, by 5 on y, and the minimum corner is kept.
						r.add(new JoglAABB(sn.getAABB().getMin(), JoglVectord3.Add(sn.getAABB().getMax(), new JoglVectord3(0, 5, 0))));
						for (JSOPnEdge e : sn.getEdges())
							for (JoglVectord3 p : e.getPoints()) {
								// Edge points are relative to their subnet, so they are converted
								// to world space before boxing.
								JoglVectord3 a = sn.relativeToAbsolute(p);
								r.add(new JoglAABB(JoglVectord3.Subtract(a, m), JoglVectord3.Add(a, m)));
							}
					}
			} else if (o.getAABB() != null)
				r.add(o.getAABB());
		return r;
	}

	@Override
	public void setDrawGui(boolean b) {
		super.setDrawGui(b);
		// Draw reads this copy to decide whether the GUI is drawn last.
		bDrawGui = b;
	}

	@Override
	public void Draw(GraphicsPipeline pipe) {
		pipe.cam.DrawCamera(pipe);
		for (JoglSceneObject o : findSceneObjects(JoglSceneObject.class))
			if (!(o instanceof JSOGraphicalUserInterface) && !IsDrawnByNet(o))
				o.DrawObject(pipe);
		if (bDrawGui)
			DrawGui(pipe);
	}
}
