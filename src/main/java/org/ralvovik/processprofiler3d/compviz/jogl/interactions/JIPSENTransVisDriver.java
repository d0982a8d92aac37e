/*
 * Holds the current transition visualization settings and pushes them into every transition
 * visualization layer in the scene. Those settings are the method, two label indices, two
 * normalization modes, the double-code mode and the visible classifiers. Most setters end in
 * SetVisualization, which regenerates both data maps, rebuilds each layer and raises bUpdateScene
 * for the manager. Labels are stored as indices into the current method's label list, so their
 * names are resolved anew against whichever method is active. JIPSENSignificance reads the label
 * names and visible classifiers from here when selecting significant transitions.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualizationMethod;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIPSENTransVisDriver extends JoglInteraction{
	
	private JoglScene scene;

	/**
	 * Starts at the "none" method until setTransitionVisMethod picks another.
	 */
	private TransitionDataVisualizationMethod transitionVisMethod = TransitionDataVisualisationMethodCollection.TDVM_None;
	/**
	 * Indices into GetLabelNames of the current method; 0 picks the first label.
	 */
	private int label1Id = 0;
	private int label2Id = 0;

	private String label1Name;
	private String label2Name;
	private DataMapNormalization normMode1;
	private DataMapNormalization normMode2;

	/**
	 * One of the GetDoubleCodeNames values, copied into each layer on every rebuild.
	 */
	private String doubleCodeMode = "None";
		
	private HashSet<String> visClassifiers; 
	
	public HashSet<String> getVisibleClassifiers(){
		return visClassifiers;
	}
	
	/**
	 * The set is stored, handed to the map provider, and the visualization is regenerated.
	 */
	public void setVisibleClassifiers(HashSet<String> vc){
		visClassifiers = vc;
		mapProvider.setVisibleClassifiers(vc);
		SetVisualization();
	}
	
	/**
	 * Reads the first layer found, or returns "Linear" when the scene has no layer.
	 */
	public String getScaleMode1(){
		Iterator iterator = scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class).iterator();
		if (iterator.hasNext()) {
			JSOPSENTransitionVisualizationLayer vis = (JSOPSENTransitionVisualizationLayer)iterator.next();
			return vis.getScaleMode1();
		}
		else{
			return "Linear";
		}		
	}
	
	/**
	 * Sets the mode on every layer but does not regenerate the maps.
	 */
	public void setScaleMode1(String mode){
		for (JSOPSENTransitionVisualizationLayer vis : scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			vis.setScaleMode1(mode);
		}
	}
	
	public String getScaleMode2(){
		Iterator iterator = scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class).iterator();
		if (iterator.hasNext()) {
			JSOPSENTransitionVisualizationLayer vis = (JSOPSENTransitionVisualizationLayer)iterator.next();
			return vis.getScaleMode2();
		}
		else{
			return "Linear";
		}		
	}
	
	public void setScaleMode2(String mode){
		for (JSOPSENTransitionVisualizationLayer vis : scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			vis.setScaleMode2(mode);
		}
	}
	
	private DataMapProviderTransition mapProvider;
	private JIPSENTransVisInterpolate interpolator = null;
	
	
	public JIPSENTransVisDriver(JoglScene scene, PetriNetDataSource pnet, DataMapProviderTransition mp){
		this.scene = scene;
		// Field initializers run first, so the classifier set is copied from the initial method's
		// classifier names.
		visClassifiers = new HashSet<String>(GetClassifierNames());
		// Must be assigned before setVisibleClassifiers is called, because that setter forwards to
		// it.
		mapProvider = mp;				
	}

	public void Dispose() {
	}

	private boolean bUpdateScene = false;

	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	public void UpdateScene(JoglScene scene) {
		bUpdateScene = false;
	}

	/**
	 * The normalization modes are revalidated for the new method before SetVisualization, so the
	 * regenerated maps use modes the method accepts.
	 */
	public void setTransitionVisMethod(String methodName) {
		transitionVisMethod = TransitionDataVisualisationMethodCollection
				.get(methodName);

		updateNormMode();

		SetVisualization();
	}

	/**
	 * Each mode is passed in with its current value, so the method can keep it or return a mode
	 * valid for variable 1 or 2.
	 */
	public void updateNormMode() {
		normMode1 = transitionVisMethod.getValidNormalizationMode(1, normMode1);
		normMode2 = transitionVisMethod.getValidNormalizationMode(2, normMode2);
	}

	/**
	 * Only the index is stored, so after a method change the same index can name a different
	 * label.
	 */
	public void setLabel1(String labelName) {
		label1Id = GetLabelNames().indexOf(labelName);
		SetVisualization();
	}

	public void setLabel2(String labelName) {
		label2Id = GetLabelNames().indexOf(labelName);
		SetVisualization();
	}

	public String getNormalizationMode1() {
		return normMode1.getModeName();
	}

	public String getNormalizationMode2() {
		return normMode2.getModeName();
	}

	public void setNormalizationMode1(String mode) {
		normMode1 = DataMapNormalization.getModeByName(mode);
		SetVisualization();
	}

	public void setNormalizationMode2(String mode) {
		normMode2 = DataMapNormalization.getModeByName(mode);
		SetVisualization();
	}

	public String getDoubleCodeMode() {
		return doubleCodeMode;
	}

	/**
	 * Updates the layers directly without rebuilding them or raising the redraw flag.
	 */
	public void setDoubleCodeMode(String mode) {
		doubleCodeMode = mode;
		for (JSOPSENTransitionVisualizationLayer soPsenT : scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			soPsenT.doubleCodeMode = doubleCodeMode;
		}
	}

	public String GetTransitionVisMethodName() {
		return transitionVisMethod.GetName();
	}

	public Vector<String> GetLabelNames() {
		return transitionVisMethod.GetLabelNames();
	}

	public Vector<String> GetNormalizationNames1() {
		return transitionVisMethod.GetNormalizationNames(1);
	}

	public Vector<String> GetNormalizationNames2() {
		return transitionVisMethod.GetNormalizationNames(2);
	}

	public Vector<String> GetDoubleCodeNames() {
		Vector<String> lst = new Vector<String>();
		lst.add("None");
		lst.add("Stripes");
		return lst;
	}
	
	public Vector<String> GetClassifierNames() {
		return transitionVisMethod.GetClassifierNames();
	}
	
	/**
	 * When the index is not below the list size, the name is "Error!"; e.g. index 2 with two
	 * labels.
	 */
	public String GetLabel1Name() {
		Vector<String> lst = GetLabelNames();
		if (lst.size() > label1Id) {
			return lst.get(label1Id);
		} else {
			return "Error!";
		}
	}

	public String GetLabel2Name() {
		Vector<String> lst = GetLabelNames();
		if (lst.size() > label2Id) {
			return lst.get(label2Id);
		} else {
			return "Error!";
		}
	}

	public boolean HasLabel1() {
		return transitionVisMethod.HasVariable1();
	}

	public boolean HasLabel2() {
		return transitionVisMethod.HasVariable2();
	}

	/**
	 * Both maps are always generated, even when the method has no second variable, and both are
	 * passed to every layer before it rebuilds.
	 */
	public void SetVisualization() {
		label1Name = GetLabel1Name();
		label2Name = GetLabel2Name();

		TransitionDataMapDouble map1 = transitionVisMethod.GenerateDataMap(1,
				label1Name, normMode1, null);
		TransitionDataMapDouble map2 = transitionVisMethod.GenerateDataMap(2,
				label2Name, normMode2, null);
		for (JSOPSENTransitionVisualizationLayer soPsenT : scene
				.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			soPsenT.SetVisualization(transitionVisMethod, map1, map2);
			soPsenT.doubleCodeMode = doubleCodeMode;
			soPsenT.BuildScene();
		}

		bUpdateScene = true;
	}

}
