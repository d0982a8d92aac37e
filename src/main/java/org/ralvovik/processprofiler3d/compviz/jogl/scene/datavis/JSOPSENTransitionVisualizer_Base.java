/*
 * Holds the transition layer shared by the bar-chart and glyph subclasses; its default
 * VisualizeTransitionData does nothing, so each subclass overrides it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

public class JSOPSENTransitionVisualizer_Base
{
	protected JSOPSENTransitionVisualizationLayer tv;
	
	public JSOPSENTransitionVisualizer_Base(JSOPSENTransitionVisualizationLayer tv)
	{
		this.tv = tv;
	}
	
	public void VisualizeTransitionData(VisualisationDataPipeline tdp)
	{
		
	}	
	
}
