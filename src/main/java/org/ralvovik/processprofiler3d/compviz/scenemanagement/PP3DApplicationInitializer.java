package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.processprofiler3d.compviz.IPP3DApplication;
import org.ralvovik.processprofiler3d.compviz.fileio.DefaultFontData;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Builds a view's scene on the panel's first frame (when its GL context exists), then removes
 * itself. Registers the default font once per process, before any text object is made.
 */
public class PP3DApplicationInitializer extends JoglInteraction {
	private final JoglPanel panel;
	private final IPP3DApplication app;
	private boolean bDone = false;

	public PP3DApplicationInitializer(JoglPanel panel, IPP3DApplication app) {
		this.panel = panel;
		this.app = app;
	}

	@Override
	public boolean ShouldAnimate() {
		// This stays true only until the scene has been built once.
		return !bDone;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (bDone)
			return;
		// Set first, so a later call does nothing, even if InitScene throws. The build is not
		// retried.
		bDone = true;
		// Checked first, so a second view reuses the font already registered.
		if (!JoglResourceManager.HasResource("DefaultFont"))
			JoglResourceManager.AddResource("DefaultFont", new DefaultFontData());
		app.InitScene(panel, scene);
		// Once built, this interaction is taken off the panel for good.
		panel.getInteractionManager().removeInteraction(this);
	}
}
