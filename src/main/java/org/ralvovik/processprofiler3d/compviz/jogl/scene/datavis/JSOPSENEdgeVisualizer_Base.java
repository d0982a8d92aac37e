/*
 * Base for edge visualizers: it keeps the edge visualization layer they write into and offers two
 * hooks, InitVisualisations to build the objects for each edge and VisualizeEdgeData to fill them
 * with data. Both hooks do nothing here, so a subclass overrides the ones it needs.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

public class JSOPSENEdgeVisualizer_Base
{		
	/**
	 * Shared with subclasses, which read and change its groups, lines and elements.
	 */
	protected JSOPSENEdgeVisualizationLayer ev;

	
	public JSOPSENEdgeVisualizer_Base(JSOPSENEdgeVisualizationLayer ev)
	{
		this.ev = ev;
	}
	

	
	public void InitVisualisations(JSOSubNet snet, IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{
			
	}

	
	public void VisualizeEdgeData(IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{

	}
	
}
