package org.ralvovik.processprofiler3d.psen.fileio.obj;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Writes the scene's geometry: the net (its root and visible subnets), then the performance layers
 * of the visible subnets.
 */
public class SceneExporter {
	public static void Export(OBJWriter out, JoglScene scene) {
		// With no net in the scene, only the layers are written.
		JSOPetriNet jpn = (JSOPetriNet) scene.findSceneObject(JSOPetriNet.class);
		if (jpn != null)
			jpn.Export(scene, out);
		// Layers of hidden subnets are skipped. Layers are written after the net, so their objects
		// follow the net's in the output.
		for (JSOPSENVisualizationLayer layer : scene.findSceneObjects(JSOPSENVisualizationLayer.class))
			if (layer.snet.getIsVisible())
				layer.Export(out);
	}
}
