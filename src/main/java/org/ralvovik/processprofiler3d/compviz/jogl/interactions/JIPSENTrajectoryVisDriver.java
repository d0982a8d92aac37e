/*
 * Adapts a trajectory visualization layer to the string option lists a GUI can show. It translates
 * mode names to and from the layer's constants and visible flag, and passes scale and cohort
 * classifiers straight through.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTrajectoryVisualizationLayer;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIPSENTrajectoryVisDriver extends JoglInteraction {

	private JoglScene scene = null;
	private JSOPSENTrajectoryVisualizationLayer jptv = null;
	
	public JIPSENTrajectoryVisDriver(JoglScene s, JSOPSENTrajectoryVisualizationLayer soPsenT){
		scene = s;
		jptv = soPsenT;
	}	
	
	public boolean isVisible(){
		return jptv.bVisible;		
	}
	
	public double getScale(){
		return jptv.scale;
	}
	
	public void setScale(double s){
		jptv.scale = s;
	}
	
	public Vector<String> getVisModeNames(){
		Vector<String> lst = new Vector<String>();
		lst.add("None");
		lst.add("Simple");
		lst.add("Extended");
		lst.add("Exact");
		return lst;
	}
	
	public Vector<String> getColorModeNames(){
		Vector<String> lst = new Vector<String>();
		lst.add("Cohort");
		lst.add("Runtime");
		return lst;
	}
	
	/**
	 * Returns "None" when the layer is hidden or its mode matches none of the three constants.
	 */
	public String getVisMode(){
		if(jptv.bVisible){
			if(jptv.getTrajectoryMode() == JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_SIMPLE){
				return "Simple";
			}else if(jptv.getTrajectoryMode() == JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_EXTENDED){
				return "Extended";
			}else if(jptv.getTrajectoryMode() == JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_EXACT){
				return "Exact";
			}
		}		
		return "None";
	}
	
	/**
	 * "None" only hides the layer and keeps its mode. Any other name makes it visible, and an
	 * unrecognised name leaves the previous mode in place.
	 */
	public void setVisMode(String mode){
		if(mode.equals("None")){
			jptv.bVisible=false;
		}else{
			jptv.bVisible=true;
			if(mode.equals("Simple")){
				jptv.setTrajectoryMode(JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_SIMPLE);
			}else if(mode.equals("Extended")){
				jptv.setTrajectoryMode(JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_EXTENDED);
			}else if(mode.equals("Exact")){
				jptv.setTrajectoryMode(JSOPSENTrajectoryVisualizationLayer.TRAJECTORY_MODE_EXACT);
			}
		}
	}
	
	/**
	 * Falls back to "Cohort" when the layer's color mode matches neither constant.
	 */
	public String getColorMode(){
		if(jptv.getColorMode() == JSOPSENTrajectoryVisualizationLayer.COLOR_MODE_COHORT){
			return "Cohort";
		}else if(jptv.getColorMode() == JSOPSENTrajectoryVisualizationLayer.COLOR_MODE_RUNTIME){
			return "Runtime";
		}
		//Standard option
		return "Cohort";
	}
	
	/**
	 * Unrecognised names leave the color mode unchanged.
	 */
	public void setColorMode(String mode){
		if(mode.equals("Cohort")){
			jptv.setColorMode(JSOPSENTrajectoryVisualizationLayer.COLOR_MODE_COHORT);
		}else if(mode.equals("Runtime")){
			jptv.setColorMode(JSOPSENTrajectoryVisualizationLayer.COLOR_MODE_RUNTIME);
		}
	}
	
	/**
	 * Forwards the classifier set to the layer's cohort visibility update.
	 */
	public void setVisibleClassifiers(HashSet<String> visClassifiers){
		jptv.UpdateCohortVis(visClassifiers);
	}
	
}
