package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

/**
 * One bar of fixed height across the transition, split into cohort-coloured segments whose widths
 * show the cohorts' shares of dimension 1.
 */
public class JSODataVisGroupBarChart1D extends JSODataVisGroupBarChartBase
{

	public JSODataVisGroupBarChart1D(JSOPnTransition t, VisualisationDataPipeline tdp, double barHeight)
	{
		super(t, tdp, false);
		// cohorts and spans are parallel lists. The fixed height leaves the width as the only
		// data.
		for (int i = 0; i < cohorts.size(); i++)
		{
			addQuad(spans.get(i)[0], spans.get(i)[1], 0, barHeight, tdp.cohortColors.getColorForCohort(cohorts.get(i)));
		}
	}
}
