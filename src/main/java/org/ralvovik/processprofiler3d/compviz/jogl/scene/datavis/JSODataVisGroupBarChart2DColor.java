package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * The 1D bar (widths from dimension 1, cohort colours, height barHeight) with a second row on top,
 * barHeight2 high, whose colour runs from blue (0) to red (1) with each cohort's dimension-2 value.
 */
public class JSODataVisGroupBarChart2DColor extends JSODataVisGroupBarChartBase
{

	public JSODataVisGroupBarChart2DColor(JSOPnTransition t, VisualisationDataPipeline tdp, double barHeight, double barHeight2)
	{
		super(t, tdp, true);
		for (int i = 0; i < cohorts.size(); i++)
		{
			// Clamping keeps the colour in 0..1. For example, 0.25 gives (0.25, 0, 0.75).
			double v = Math.max(0, Math.min(1, tdp.TransformScale2(tdp.map2.getValueR(t.orgTransition, cohorts.get(i)))));
			addQuad(spans.get(i)[0], spans.get(i)[1], 0, barHeight, tdp.cohortColors.getColorForCohort(cohorts.get(i)));
			// The colour row is stacked on top of the 1D bar, from barHeight up.
			addQuad(spans.get(i)[0], spans.get(i)[1], barHeight, barHeight + barHeight2, new JoglVectord3(v, 0, 1 - v));
		}
	}
}
