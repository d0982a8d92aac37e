/*
 * Sets up triangle glyph drawing of transition data for two dimensions. Label and classifier names
 * come from the net, sorted alphabetically. Both dimensions use the same rules. Three
 * normalization names are offered for display, but only LocalMax and GlobalMax are accepted, and
 * any other requested mode is replaced by LocalMax. The mode a caller passes is sent straight to
 * the map provider, so it is expected to have gone through getValidNormalizationMode first. The
 * pipeline, with the classifiers stored in it, is then drawn by a new triangle glyph visualizer.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Collections;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENTransitionVisualizer_TriangleGlyphs;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

public class TransitionDataVisualizationMethod_TriangleGlyphs extends TransitionDataVisualizationMethod {

	private IPerformanceStatisticsEnrichedNet psen;
	private DataMapProviderTransition mapProvider;

	public TransitionDataVisualizationMethod_TriangleGlyphs(IPerformanceStatisticsEnrichedNet psen,
			DataMapProviderTransition mp) {
		super("Triangle Glyphs", 2);
		this.psen = psen;
		this.mapProvider = mp;
	}

	@Override
	public Vector<String> GetLabelNames() {
		Vector<String> lst = new Vector<String>();
		for (PSENLabel l : psen.getLabels()) {
			lst.add(l.getLabelName());
		}

		// Sorting gives an alphabetical order no matter how the net orders its labels; duplicates
		// are not removed.
		Collections.sort(lst);

		return lst;
	}

	@Override
	public Vector<String> GetClassifierNames() {
		Vector<String> lst = new Vector<String>();
		for (String s : psen.getClassifierValues()) {
			lst.add(s);
		}

		// Classifier values are copied into a new list before sorting, so the net's own collection
		// is not reordered.
		Collections.sort(lst);

		return lst;
	}

	@Override
	public Vector<String> GetNormalizationNames(int dim) {
		if (dim == 1) {
			// Dimensions 1 and 2 offer identical name lists.
			Vector<String> lst = new Vector<String>();
			lst.add(DataMapNormalization.LocalMax.getModeName());
			lst.add(DataMapNormalization.SubnetMax.getModeName());
			lst.add(DataMapNormalization.GlobalMax.getModeName());
			return lst;
		} else if (dim == 2) {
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
	public DataMapNormalization getValidNormalizationMode(int dim, DataMapNormalization current) {
		if (dim == 1) {
			Vector<DataMapNormalization> validModes1 = GetValidNormalizationModes(1);
			// Example: current SubnetMax is not among [LocalMax, GlobalMax], so LocalMax is
			// returned. GlobalMax is kept unchanged. A null current also falls back to LocalMax.
			if (!validModes1.contains(current)) {
				return validModes1.get(0);
			} else {
				return current;
			}
		} else if (dim == 2) {
			Vector<DataMapNormalization> validModes2 = GetValidNormalizationModes(2);
			// Dimension 2 repeats the dimension 1 rule with its own list, which has the same
			// contents.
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
	public Vector<DataMapNormalization> GetValidNormalizationModes(int dim) {
		if (dim == 1) {
			Vector<DataMapNormalization> lst = new Vector<DataMapNormalization>();
			// LocalMax is first in each list because index 0 is the fallback in
			// getValidNormalizationMode.
			lst.add(DataMapNormalization.LocalMax);
			lst.add(DataMapNormalization.GlobalMax);
			return lst;
		} else if (dim == 2) {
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
		// The dimension and focus classifier are ignored. The map is looked up only by label and
		// mode, so both dimensions get their data the same way.
		return this.mapProvider.getMap(label1Name, normMode);
	}

	@Override
	public void VisualizeData(JSOPSENTransitionVisualizationLayer ev, VisualisationDataPipeline tdp) {
		// The classifiers are set on the pipeline before drawing so the visualizer can read them.
		// A new visualizer wraps the layer on each call.
		tdp.classifiers = psen.getClassifierValues();
		JSOPSENTransitionVisualizer_TriangleGlyphs evml = new JSOPSENTransitionVisualizer_TriangleGlyphs(ev);
		evml.VisualizeTransitionData(tdp);
	}

}
