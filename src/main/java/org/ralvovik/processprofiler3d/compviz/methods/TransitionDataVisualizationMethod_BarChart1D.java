/*
 * Sets up a one-dimensional bar chart view of transition data. It offers the net's label and
 * classifier names sorted alphabetically, fixes dimension 1 to LocalSum normalization, and fetches
 * the data map from the shared map provider. The pipeline is then handed to a new bar chart
 * visualizer. Any dimension other than 1 is left to the base class.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Collections;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENTransitionVisualizer_BarChart1D;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

public class TransitionDataVisualizationMethod_BarChart1D extends TransitionDataVisualizationMethod {

	private IPerformanceStatisticsEnrichedNet psen;
	private DataMapProviderTransition mapProvider;

	public TransitionDataVisualizationMethod_BarChart1D(IPerformanceStatisticsEnrichedNet psen,
			DataMapProviderTransition mp) {
		super("Bar Chart 1D", 1);
		this.psen = psen;
		this.mapProvider = mp;
	}

	@Override
	public Vector<String> GetLabelNames() {
		Vector<String> lst = new Vector<String>();
		for (PSENLabel l : psen.getLabels()) {
			lst.add(l.getLabelName());
		}

		// Sorting makes the offered order alphabetical, whatever order the net returns labels in;
		// duplicate names are kept.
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
		// Dimension 1 ignores the current mode and always returns LocalSum, so a request for
		// GlobalMax or null comes back as LocalSum. This matches the single name
		// GetNormalizationNames(1) offers.
		if (dim == 1) {
			return DataMapNormalization.LocalSum;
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
		} else {
			return super.GetNormalizationNames(dim);
		}
	}

	@Override
	public TransitionDataMapDouble GenerateDataMap(int dim, String label1Name, DataMapNormalization normMode,
			String focusClassifier) {
		if (dim == 1) {
			// normMode and focusClassifier are ignored here: a caller passing GlobalMax for
			// dimension 1 still gets a LocalSum map.
			return this.mapProvider.getMap(label1Name, DataMapNormalization.LocalSum);
		} else {
			return super.GenerateDataMap(dim, label1Name, normMode, focusClassifier);
		}
	}

	@Override
	public void VisualizeData(JSOPSENTransitionVisualizationLayer ev, VisualisationDataPipeline tdp) {
		// The classifier values go into the pipeline before the visualizer runs, so it can read
		// them from there. A fresh visualizer wraps the layer on every call.
		tdp.classifiers = psen.getClassifierValues();
		JSOPSENTransitionVisualizer_BarChart1D evml = new JSOPSENTransitionVisualizer_BarChart1D(ev);
		evml.VisualizeTransitionData(tdp);
	}
}
