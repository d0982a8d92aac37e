/*
 * Wraps a frequency tree in a PP3DAppResourceVisualiser and returns a Jogl panel for it with a
 * fresh scene and the app's camera. An initializer interaction holding both the panel and the app
 * is then registered with the panel's interaction manager.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.plugins;

import javax.swing.JComponent;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.processprofiler3d.compviz.PP3DAppResourceVisualiser;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.PP3DApplicationInitializer;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Builds a 3D panel visualising a resource frequency tree.
 */

public class ResourceAnalysisVisualiserNew {

	public ResourceAnalysisVisualiserNew() {
	}

	public JComponent Visualizer(UIPluginContext context, FrequencyTree result) {
		PP3DAppResourceVisualiser app = new PP3DAppResourceVisualiser(result);

		JoglScene scene = new JoglScene();

		JoglPanel panel = new JoglPanel();
		panel.setScene(scene);

		// The panel is created before the camera because InitCamera takes the panel.
		JoglCamera cam = app.InitCamera(panel);
		panel.setCamera(cam);

		// Registered last, after the scene and camera are set on the panel.
		panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel, app));

		return panel;
	}

}
