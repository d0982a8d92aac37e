/*
 * Builds one bar per cohort on the base's spans, with each height scaled by dimension 2.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

/**
 * Cohort bars side by side: widths from dimension 1, heights from dimension 2 (up to barHeight).
 */
public class JSODataVisGroupBarChart2D extends JSODataVisGroupBarChartBase
{

	public JSODataVisGroupBarChart2D(JSOPnTransition t, VisualisationDataPipeline tdp, double barHeight)
	{
		super(t, tdp, true);
		for (int i = 0; i < cohorts.size(); i++)
		{
			double h = tdp.TransformScale2(tdp.map2.getValueR(t.orgTransition, cohorts.get(i))) * barHeight;
			// A cohort whose scaled value is zero or less gets no quad but keeps its span, so it
			// shows as a gap. For example, 0.5 times a barHeight of 20 gives a bar 10 high.
			if (h > 0)
			{
				addQuad(spans.get(i)[0], spans.get(i)[1], 0, h, tdp.cohortColors.getColorForCohort(cohorts.get(i)));
			}
		}
	}
}
