package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Scene of the replay view: the tokens are drawn per subnet by the net.
 */
public class JoglModelReplayScene extends JoglModelScene {
	public JSOReplaya getReplaya() {
		return (JSOReplaya) findSceneObject(JSOReplaya.class);
	}

	@Override
	protected boolean IsDrawnByNet(JoglSceneObject o) {
		// The replay is drawn by the net per subnet. Skipping it in the scene pass keeps it from
		// being drawn twice.
		return super.IsDrawnByNet(o) || o instanceof JSOReplaya;
	}
}
