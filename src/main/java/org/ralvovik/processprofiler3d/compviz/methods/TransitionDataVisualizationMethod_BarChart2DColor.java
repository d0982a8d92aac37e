/*
 * Sets up a two-dimensional color bar chart of transition data. It lists the net's labels and
 * classifiers alphabetically. Dimension 1 is fixed to LocalSum. Dimension 2 accepts LocalMax or
 * GlobalMax, and any other requested mode is snapped to the first of these. GenerateDataMap
 * forwards the caller's mode to the map provider without checking it, so callers pass modes
 * through getValidNormalizationMode first. Drawing is delegated to a new color bar chart
 * visualizer that reads the classifiers from the pipeline.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Collections;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENTransitionVisualizer_BarChart2DColor;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

public class TransitionDataVisualizationMethod_BarChart2DColor extends TransitionDataVisualizationMethod {

	private IPerformanceStatisticsEnrichedNet psen;
	private DataMapProviderTransition mapProvider;

	public TransitionDataVisualizationMethod_BarChart2DColor(IPerformanceStatisticsEnrichedNet psen,
			DataMapProviderTransition mp) {
		super("Bar Chart 2D Color", 2);
		this.psen = psen;
		this.mapProvider = mp;
	}

	@Override
	public Vector<String> GetLabelNames() {
		Vector<String> lst = new Vector<String>();
		for (PSENLabel l : psen.getLabels()) {
			lst.add(l.getLabelName());
		}

		Collections.sort(lst);

		return lst;
	}

	@Override
	public Vector<String> GetClassifierNames() {
		Vector<String> lst = new Vector<String>();
		for (String s : psen.getClassifierValues()) {
			lst.add(s);
		}

		Collections.sort(lst);

		return lst;
	}

	@Override
	public DataMapNormalization getValidNormalizationMode(int dim, DataMapNormalization current) {
		// The current mode is ignored for dimension 1; LocalSum is always the answer.
		if (dim == 1) {
			return DataMapNormalization.LocalSum;
		} else if (dim == 2) {
			Vector<DataMapNormalization> validModes2 = GetValidNormalizationModes(2);
			// Example: current SubnetMax is not in [LocalMax, GlobalMax], so LocalMax (index 0) is
			// returned, while current GlobalMax comes back unchanged. A null current also fails
			// contains and yields LocalMax.
			if (!validModes2.contains(current)) {
				return validModes2.get(0);
			} else {
				return current;
			}
		} else {
			return super.getValidNormalizationMode(dim, current);
		}
	}

	@Override
	public Vector<String> GetNormalizationNames(int dim) {
		if (dim == 1) {
			Vector<String> lst = new Vector<String>();
			lst.add(DataMapNormalization.LocalSum.getModeName());
			return lst;
		} else if (dim == 2) {
			// Dimension 2 offers three names for display.
			Vector<String> lst = new Vector<String>();
			lst.add(DataMapNormalization.LocalMax.getModeName());
			lst.add(DataMapNormalization.SubnetMax.getModeName());
			lst.add(DataMapNormalization.GlobalMax.getModeName());
			return lst;
		} else {
			return super.GetNormalizationNames(dim);
		}
	}

	@Override
	public Vector<DataMapNormalization> GetValidNormalizationModes(int dim) {
		if (dim == 2) {
			// The order matters: index 0 (LocalMax) is the fallback chosen by
			// getValidNormalizationMode.
			Vector<DataMapNormalization> lst = new Vector<DataMapNormalization>();
			lst.add(DataMapNormalization.LocalMax);
			lst.add(DataMapNormalization.GlobalMax);
			return lst;
		} else {
			return super.GetValidNormalizationModes(dim);
		}
	}

	@Override
	public TransitionDataMapDouble GenerateDataMap(int dim, String label1Name, DataMapNormalization normMode,
			String focusClassifier) {
		// Dimension and focus classifier are not used; the map depends only on the label and the
		// given mode, for every dimension.
		return this.mapProvider.getMap(label1Name, normMode);
	}

	@Override
	public void VisualizeData(JSOPSENTransitionVisualizationLayer ev, VisualisationDataPipeline tdp) {
		// Classifiers are stored on the pipeline before the visualizer reads it.
		tdp.classifiers = psen.getClassifierValues();
		JSOPSENTransitionVisualizer_BarChart2DColor evml = new JSOPSENTransitionVisualizer_BarChart2DColor(ev);
		evml.VisualizeTransitionData(tdp);
	}
}
