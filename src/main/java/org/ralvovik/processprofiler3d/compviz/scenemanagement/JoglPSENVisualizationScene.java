/*
 * Looks up the per-subnet data layers of the performance view and keeps them, with the replay, out
 * of the scene's own draw pass. Each lookup scans every scene object of one layer type and matches
 * the subnet by reference, so a subnet that has no layer gives null. The draw filter adds to the
 * parent's filter, so the grid stays skipped too.
 */
package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Scene of the performance view: per subnet a transition and an edge data layer, and optionally the
 * replay, all drawn per subnet by the net.
 */
public class JoglPSENVisualizationScene extends JoglModelScene {
	/**
	 * Returns the first layer whose subnet is snet itself, compared by identity, or null.
	 */
	public JSOPSENTransitionVisualizationLayer getTransitionVisualizer(JSOSubNet snet) {
		for (JSOPSENTransitionVisualizationLayer l : findSceneObjects(JSOPSENTransitionVisualizationLayer.class))
			if (l.getSubNet() == snet)
				return l;
		return null;
	}

	public JSOPSENEdgeVisualizationLayer getEdgeVisualizer(JSOSubNet snet) {
		for (JSOPSENEdgeVisualizationLayer l : findSceneObjects(JSOPSENEdgeVisualizationLayer.class))
			if (l.getSubNet() == snet)
				return l;
		return null;
	}

	public JSOReplaya getReplaya() {
		return (JSOReplaya) findSceneObject(JSOReplaya.class);
	}

	@Override
	protected boolean IsDrawnByNet(JoglSceneObject o) {
		// Any object type missing here would be drawn twice, once by the scene and once by its
		// subnet.
		return super.IsDrawnByNet(o) || o instanceof JSOPSENTransitionVisualizationLayer || o instanceof JSOPSENEdgeVisualizationLayer
				|| o instanceof JSOReplaya;
	}
}
