package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderEdge;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualizationMethod;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.visualisation3d.JoglInteraction;

/**
 * Holds the chosen edge visualization method with its label, scale and normalization, the visible
 * cohorts and the focus cohort, and hands each new value map to the interpolator, which fades the
 * edge layers over to it.
 */
public class JIPSENEdgeVisDriver extends JoglInteraction {

	private EdgeDataVisualizationMethod edgeVisMethod = EdgeDataVisualisationMethodCollection.EDVM_None;
	/**
	 * Position in the current method's label list. It is kept when the method changes, so it then
	 * names that method's label at the same position.
	 */
	private int label1Id = 0;
	private String scaleMode = "Linear";
	private DataMapNormalization normMode = DataMapNormalization.GlobalMax;
	private HashSet<String> visClassifiers;
	private String focusClassifier = null;

	private DataMapProviderEdge mapProvider;
	private JIPSENEdgeVisInterpolate interpolator;

	public JIPSENEdgeVisDriver(JIPSENEdgeVisInterpolate interpolator, DataMapProviderEdge mp, HashSet<String> classifiers) {
		this.interpolator = interpolator;
		this.mapProvider = mp;
		// The set is kept as given, not copied; setVisibleClassifiers replaces it.
		this.visClassifiers = classifiers;
	}

	public String GetEdgeVisMethodName() {
		return edgeVisMethod.GetName();
	}

	public void setEdgeVisMethod(String methodName) {
		// Every setter rebuilds the map at once, so each change starts a new fade.
		edgeVisMethod = EdgeDataVisualisationMethodCollection.get(methodName);
		SetVisualization();
	}

	public Vector<String> GetLabelNames() {
		return edgeVisMethod.GetLabelNames();
	}

	public boolean HasLabel1() {
		return edgeVisMethod.HasVariable1();
	}

	public String GetLabel1Name() {
		Vector<String> lst = GetLabelNames();
		// A position past the end of the list gives "Error!" instead of a label name.
		return lst.size() > label1Id ? lst.get(label1Id) : "Error!";
	}

	public void setLabel1(String labelName) {
		label1Id = GetLabelNames().indexOf(labelName);
		SetVisualization();
	}

	public String getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(String mode) {
		scaleMode = mode;
		SetVisualization();
	}

	public String getNormalizationMode() {
		return normMode.getModeName();
	}

	public void setNormalizationMode(String mode) {
		normMode = DataMapNormalization.getModeByName(mode);
		SetVisualization();
	}

	public Vector<String> GetNormalizationNames() {
		return edgeVisMethod.GetNormalizationNames();
	}

	public HashSet<String> getVisibleClassifiers() {
		return visClassifiers;
	}

	public void setVisibleClassifiers(HashSet<String> vc) {
		visClassifiers = vc;
		// The provider gets the new set before SetVisualization builds the next map.
		mapProvider.setVisibleClassifiers(vc);
		SetVisualization();
	}

	/**
	 * With a focus cohort the values are drawn around it (null: none).
	 */
	public void setFocusClassifier(String classifier) {
		focusClassifier = classifier;
		SetVisualization();
	}

	/**
	 * Cohort definitions matter only to a data-quality source, which this view's magnet lines do not
	 * read; the new cohorts reach them through the database.
	 */
	public void setCohortClassifier(Vector<ClassificationCohort> cohorts) {
	}

	/**
	 * Starts the fade from the map shown now to the new one. The interpolator hands its flag to the
	 * layers as "no visible classifiers", so that is what is passed here.
	 */
	public void SetVisualization() {
		TransitionDataMapDouble map = edgeVisMethod.GenerateDataMap(GetLabel1Name(), normMode, focusClassifier);
		// The map shown now is where the fade starts. Setting a focus cohort turns the focus flag
		// on.
		interpolator.SetDataMap(edgeVisMethod, map, interpolator.getCurrentMap(), focusClassifier != null, scaleMode,
				visClassifiers.isEmpty());
	}
}
