/*
 * Forwards each scene-graph DrawObject call, with the same pipeline, to the wrapped subnet, so the
 * subnet's own drawing code runs as part of the scene.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Scene object proxy that draws a subnet.
 */
public class JSOVisualisationLayerSubNet  extends JoglSceneObject{
	
	private JSOSubNet snet;
	
	public JSOVisualisationLayerSubNet(JSOSubNet snet){
		this.snet = snet;
	}
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		this.snet.DrawObject(pipe);
	}

}
