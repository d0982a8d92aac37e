/*
 * Scene object that holds the subnet and the edge visualization layer given to it at construction.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOVisualisationLayerPSENEdgeBottomProxy  extends JoglSceneObject{
	
	private JSOSubNet snet;
	private JSOPSENEdgeVisualizationLayer vis;

	public JSOVisualisationLayerPSENEdgeBottomProxy(JSOSubNet snet, JSOPSENEdgeVisualizationLayer vis){
		this.snet = snet;	
		this.vis = vis;
	}
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
	}

}
