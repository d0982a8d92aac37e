package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

/**
 * A way of drawing transition data over up to two data dimensions. The defaults are those of a
 * method that draws nothing: no labels, no normalizations, no data.
 */
public class TransitionDataVisualizationMethod {
	private String name;
	/**
	 * 0 means no data variable, 1 means only variable 1, and 2 or more means both.
	 */
	private int numDims;

	public TransitionDataVisualizationMethod(String name, int numDims) {
		this.name = name;
		this.numDims = numDims;
	}

	public String GetName() {
		return name;
	}

	public boolean HasVariable1() {
		return numDims >= 1;
	}

	public boolean HasVariable2() {
		return numDims >= 2;
	}

	public Vector<String> GetLabelNames() {
		return new Vector<String>();
	}

	public Vector<String> GetClassifierNames() {
		return new Vector<String>();
	}

	public Vector<String> GetNormalizationNames(int dim) {
		return new Vector<String>();
	}

	public Vector<DataMapNormalization> GetValidNormalizationModes(int dim) {
		return new Vector<DataMapNormalization>();
	}

	/**
	 * Keeps the current mode; with none yet, Local Sum.
	 */
	public DataMapNormalization getValidNormalizationMode(int dim, DataMapNormalization current) {
		return current != null ? current : DataMapNormalization.LocalSum;
	}

	public TransitionDataMapDouble GenerateDataMap(int dim, String labelName, DataMapNormalization mode, String focusClassifier) {
		// The base class has no data for any dimension.
		return null;
	}

	public void VisualizeData(JSOPSENTransitionVisualizationLayer layer, VisualisationDataPipeline tdp) {
	}
}
