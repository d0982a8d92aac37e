package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.PP3DCohort;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Gives each cohort a colour, in the order the cohorts come: the primaries and their mixes first
 * (the export names materials after them), then darker shades of those. The current cohorts are
 * static, so the panels read them without a reference to the scene.
 */
public class JSOCohortColorManager extends JoglSceneObject {
	/**
	 * Replaced by every updateColorsByCohort, so it holds the cohorts of the manager updated last.
	 */
	public static Vector<PP3DCohort> cohorts = new Vector<PP3DCohort>();

	private static final double[][] PALETTE = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 1, 0 }, { 0, 1, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 0, 0, 0 } };
	private static final JoglVectord3 UNKNOWN = new JoglVectord3(0.5, 0.5, 0.5);

	private HashMap<String, JoglVectord3> colors = new HashMap<String, JoglVectord3>();

	public JSOCohortColorManager(Vector<PP3DCohort> cohorts) {
		updateColorsByCohort(cohorts);
	}

	public void updateColorsByCohort(Vector<PP3DCohort> newCohorts) {
		cohorts = newCohorts;
		colors.clear();
		for (int i = 0; i < newCohorts.size(); i++) {
			double[] c = PALETTE[i % PALETTE.length];
			// After the eighth cohort the palette repeats at 60 % (black stays black).
			double f = Math.pow(0.6, i / PALETTE.length);
			// The index picks hue and shade: the tenth cohort (i 9) gets green at 0.6, which is
			// (0, 0.6, 0). A repeated name keeps the later colour.
			colors.put(newCohorts.get(i).cohortName, new JoglVectord3(c[0] * f, c[1] * f, c[2] * f));
		}
	}

	public JoglVectord3 getColorForCohort(String cohortName) {
		// Names not in the last update get grey (0.5).
		return colors.containsKey(cohortName) ? colors.get(cohortName) : UNKNOWN;
	}
}
