/*
 * Sets up a two-dimensional height bar chart of transition data. Labels and classifiers come from
 * the net, sorted alphabetically. Each of the two dimensions has its own list of valid
 * normalization modes. Dimension 1 accepts LocalSum or One, and dimension 2 accepts LocalMax or
 * GlobalMax. getValidNormalizationMode snaps an unlisted mode to the first entry of its
 * dimension's list. The checked mode is then passed unchanged to the map provider, and the
 * pipeline is drawn by a new height bar chart visualizer.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Collections;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENTransitionVisualizer_BarChart2DHeight;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

public class TransitionDataVisualizationMethod_BarChart2DHeight extends TransitionDataVisualizationMethod {

	private IPerformanceStatisticsEnrichedNet psen;
	private DataMapProviderTransition mapProvider;

	public TransitionDataVisualizationMethod_BarChart2DHeight(IPerformanceStatisticsEnrichedNet psen,
			DataMapProviderTransition mp) {
		super("Bar Chart 2D Height", 2);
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
		if (dim == 1) {
			// Example: current GlobalMax in dimension 1 is not in [LocalSum, One], so LocalSum is
			// returned. Current One is kept unchanged. Null is never contained, so it also falls
			// back to LocalSum.
			Vector<DataMapNormalization> validModes1 = GetValidNormalizationModes(1);
			if (!validModes1.contains(current)) {
				return validModes1.get(0);
			} else {
				return current;
			}
		} else if (dim == 2) {
			Vector<DataMapNormalization> validModes2 = GetValidNormalizationModes(2);
			// The same snapping applies to dimension 2, falling back to LocalMax; e.g. LocalSum
			// there becomes LocalMax.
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
			// For dimension 1 the offered names are the same two modes listed as valid below, in
			// the same order.
			Vector<String> lst = new Vector<String>();
			lst.add(DataMapNormalization.LocalSum.getModeName());
			lst.add(DataMapNormalization.One.getModeName());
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
		if (dim == 1) {
			Vector<DataMapNormalization> lst = new Vector<DataMapNormalization>();
			// LocalSum is placed first because index 0 is the fallback used by
			// getValidNormalizationMode.
			lst.add(DataMapNormalization.LocalSum);
			lst.add(DataMapNormalization.One);
			return lst;
		} else if (dim == 2) {
			Vector<DataMapNormalization> lst = new Vector<DataMapNormalization>();
			// LocalMax first makes it the dimension 2 fallback.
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
		// The dimension and focus classifier are unused. The result depends only on the label and
		// the given mode, so an unchecked mode goes to the provider as is.
		return this.mapProvider.getMap(label1Name, normMode);
	}

	@Override
	public void VisualizeData(JSOPSENTransitionVisualizationLayer ev, VisualisationDataPipeline tdp) {
		// Classifiers are put into the pipeline before the visualizer reads it.
		tdp.classifiers = psen.getClassifierValues();
		JSOPSENTransitionVisualizer_BarChart2DHeight evml = new JSOPSENTransitionVisualizer_BarChart2DHeight(ev);
		evml.VisualizeTransitionData(tdp);
	}

}
