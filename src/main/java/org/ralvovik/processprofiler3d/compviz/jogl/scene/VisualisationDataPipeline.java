package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.HashSet;

import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.maths.ScaleTransforms;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

/**
 * What a visualizer needs to build its glyphs: the value maps of both data dimensions, their scale
 * modes, the cohort colours and the classifiers to show.
 */
public class VisualisationDataPipeline {
	public JoglGraphicsSettings gSettings;
	public TransitionDataMapDouble map1;
	public TransitionDataMapDouble map2;
	public JSOCohortColorManager cohortColors;
	/**
	 * The mode string goes to ScaleTransforms as it is.
	 */
	public String scaleMode1 = "Linear";
	public String scaleMode2 = "Linear";
	public HashSet<String> classifiers;

	/**
	 * Dimension 1 uses scaleMode1 and dimension 2 uses scaleMode2.
	 */
	public double TransformScale1(double v) {
		return ScaleTransforms.TransformScale(v, scaleMode1);
	}

	public double TransformScale2(double v) {
		return ScaleTransforms.TransformScale(v, scaleMode2);
	}
}
