/*
 * Animates edge visualizations from one transition data map to another. SetDataMap keeps the
 * previous map as the start (cmap1) and normalizes then rescales the new map into the target
 * (cmap2). Each UpdateScene call then advances factor, and UpdateVis pushes the blended map to
 * every edge visualization layer in the scene. Nothing is pushed until SetDataMap has supplied
 * both maps.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualizationMethod;
import org.ralvovik.processprofiler3d.maths.ScaleTransforms;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIPSENEdgeVisInterpolate extends JoglInteraction{

	private JoglScene scene;
	
	private EdgeDataVisualizationMethod edgeVisMethod;
	
	private TransitionDataMapDouble map1;
	private TransitionDataMapDouble map1Old;
	
	private TransitionDataMapDouble cmap1;
	private TransitionDataMapDouble cmap2;
	
	private float factor = 0f;
	/**
	 * At 0.02 per step, a transition from 0 to 1 takes 50 UpdateScene calls.
	 */
	private float factorStepSize = 0.02f;
	
	/**
	 * Either 0 or 1, set from bDoubleRange; passed to DoubleRangeTransform as the blend weight.
	 */
	private float DoubleRangeFactor = 0f;
	
	/**
	 * Takes the value of nextVis only once factor reaches 1, so a layer being hidden stays drawn
	 * during its transition.
	 */
	private boolean currentVis = true;
	
	public boolean nextVis = true;
	
	public TransitionDataMapDouble getCurrentMap(){
		// Blends the two maps at the present factor; with one map missing the other is returned as
		// is, and null when neither is set.
		if (cmap1 != null && cmap2 != null)
			return TransitionDataMapDouble.interpolate(cmap1, cmap2, factor);
		if (cmap2 != null)
			return cmap2;
		if (cmap1 != null)
			return cmap1;
		return null;
	}
	
	public JIPSENEdgeVisInterpolate(JoglScene scene){
		this.scene = scene;
	}
	
	@Override
	public void Dispose() {

	}

	private boolean bUpdateScene = false; 
	
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (factor < 1f){
			factor += factorStepSize;
			// Clamping makes the float sum land on exactly 1, so the factor == 1 tests in
			// UpdateVis and PushVisualizationData fire.
			factor = Math.min(factor, 1f);
			
			UpdateVis(scene);
		}
		else{
			// Reached on the call after factor hit 1, because UpdateVis raised the flag again;
			// this call only stops the animation.
			bUpdateScene = false;
		}
		
	}
	
	public void SetDataMap(	EdgeDataVisualizationMethod mode,
							TransitionDataMapDouble m1, TransitionDataMapDouble m1o,
							boolean bDoubleRange, String smode, 
							boolean nvis){
		this.edgeVisMethod = mode;
		this.nextVis = nvis;
		
		map1 = m1;
		map1Old = m1o;
		// Without an old map, the new map itself is the starting state.
		if (m1o == null)
			map1Old = m1;
		
		if(bDoubleRange){
			DoubleRangeFactor = 1f;
		}
		else{
			DoubleRangeFactor = 0f;
		}
		
		
		if (map1Old != null && map1 != null){
			cmap1 = map1Old;
			// Only the target is normalized and scaled; the start map is used as given.
			cmap2 = ScaleMap(NormalizeMap(map1, DoubleRangeFactor), smode);			
			
			if (cmap1 !=null && cmap2 != null)
				this.PushVisualizationData();
		}
		
		// Resetting factor and raising the flag makes the following UpdateScene calls run the
		// transition from cmap1.
		factor = 0f;
		bUpdateScene = true;
	}
	
	
	
	public void UpdateVis(JoglScene scene){
					
		if (factor == 1){
			currentVis = nextVis;
		}

		if (cmap1 != null && cmap2 != null)
			this.PushVisualizationData();
		
		
		bUpdateScene = true;
	}
	
	private void PushVisualizationData(){
		
		TransitionDataMapDouble cmapf = null;
		// At the endpoints the stored maps are handed out directly, without interpolating.
		if (factor == 0){
			cmapf = cmap1;
		}
		else if (factor == 1){
			cmapf = cmap2;
		}
		else{
			cmapf =  TransitionDataMapDouble.interpolate(cmap1, cmap2, factor); 
		}
		
		for(JSOPSENEdgeVisualizationLayer soPsenE : scene.findSceneObjects(JSOPSENEdgeVisualizationLayer.class)){
			soPsenE.SetVisualization(edgeVisMethod, 
					 				 cmapf, 
					 				 currentVis || nextVis);
			
			soPsenE.BuildScene();
		}
	}
	
	
	private double DoubleRangeTransform(double ts, double drf){
		double tsx = ts;
		if (drf > 0){
			Double tsDR = ts*2 - 1;
			// Blends ts with 2*ts-1, weighted by drf; with drf 1, ts 0.75 becomes 0.5 and ts 0
			// becomes -1, mapping 0..1 onto -1..1.
			tsx = ts + (tsDR - ts) * drf;
		}
		
		return tsx;
	}
	
	private TransitionDataMapDouble NormalizeMap(TransitionDataMapDouble cmap, double drf){
		TransitionDataMapDouble newmap = new TransitionDataMapDouble();
		for(String id : cmap.getEntryIds()){
			
			double ts = 0;
			// Entries without a value are left out of the result; each kept entry gets a fixed
			// range of 0 to 1.
			if (cmap.hasValue(id)){
				double vmin = cmap.getMin(id);
				double vmax = cmap.getMax(id);
				ts = cmap.getValueR(id);
												
				// Entries whose min equals max keep their value untransformed.
				if (vmin != vmax){
					ts = DoubleRangeTransform(ts, drf);
				}
								
				newmap.setValue(id, ts);
				newmap.setMin(id, 0.0);
				newmap.setMax(id, 1.0);
			}
		}	
		
		return newmap;
	}
	
	private TransitionDataMapDouble ScaleMap(TransitionDataMapDouble cmap, String smode){
		TransitionDataMapDouble newmap = new TransitionDataMapDouble();
		for(String id : cmap.getEntryIds()){
			
			// As in NormalizeMap, entries without a value are dropped and kept ones get a range of
			// 0 to 1.
			if (cmap.hasValue(id)){
				double ts = cmap.getValueR(id);
				ts = ScaleTransforms.TransformScale(ts, smode);
				newmap.setValue(id, ts);
				newmap.setMin(id, 0.0);
				newmap.setMax(id, 1.0);
			}
		}
		return newmap;
	}
}
