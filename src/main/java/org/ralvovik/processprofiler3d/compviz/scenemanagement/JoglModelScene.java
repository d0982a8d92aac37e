package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOGrid;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.visualisation3d.GraphicsPipeline;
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

	@Override
	public void setDrawGui(boolean b) {
		super.setDrawGui(b);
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
