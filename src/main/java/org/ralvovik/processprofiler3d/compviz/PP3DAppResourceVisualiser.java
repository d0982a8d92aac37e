package org.ralvovik.processprofiler3d.compviz;

import org.ralvovik.processprofiler3d.resourceanalysis.interactions.JIResourceVis;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Resource view: the histogram matrix of a frequency tree on the GUI layer, one cell per activity
 * and resource with a bar per cohort; dragging pans it.
 */
public class PP3DAppResourceVisualiser implements IPP3DApplication {
	protected final FrequencyTree ft;
	protected JoglCamera cam;

	public PP3DAppResourceVisualiser(FrequencyTree ft) {
		this.ft = ft;
	}

	@Override
	public JoglCamera InitCamera(JoglPanel panel) {
		// No lens is set, because everything in this view is drawn on the GUI layer.
		cam = new JoglCamera();
		return cam;
	}

	@Override
	public void InitScene(JoglPanel panel, JoglScene scene) {
		// The GUI object is added to the scene before the interaction that fills it.
		JSOGraphicalUserInterface gui = new JSOGraphicalUserInterface();
		scene.addSceneObject(gui);
		JoglInteractionManager iman = panel.getInteractionManager();
		iman.addInteraction(new JIResourceVis(iman, scene, gui, ft));
	}
}
