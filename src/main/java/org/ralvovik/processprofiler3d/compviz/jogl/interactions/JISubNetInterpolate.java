/*
 * Animates a subnet opening or closing by stepping a scale factor toward a target of 1 or 0 on
 * each UpdateScene call. The subnet is scaled by the factor and offset to sit at
 * JSOPetriNet.subnetOffset. SetTarget starts the animation. The subnet is shown while the factor
 * is non-zero and hidden at 0, and JILayerManager is told the subnet's level when visibility
 * changes or the factor reaches 1.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JISubNetInterpolate extends JoglInteraction {
	private JoglInteractionManager iman;
	private JSOSubNet snet;
	/**
	 * factor is the current scale; factorStepSize is the change per update, so 0 to 1 at 0.02
	 * takes about 50 updates.
	 */
	private float factor = 0;
	private float targetFactor = 0;
	private float factorStepSize = 0.02f;
	
	public float getTargetFactor() {
		return targetFactor;
	}
	
	public void SetTarget(float target) {
		targetFactor = target;
		this.bUpdateScene = true;
	}
	
	public void SetSpeed(float speed) {
		factorStepSize = speed;
	}
	
	public JISubNetInterpolate(JoglInteractionManager iman, JSOSubNet snet) {
		this.iman = iman;
		this.snet = snet;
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
		// Only targets of exactly 1 or 0 animate; any other target clears bUpdateScene and leaves
		// factor unchanged. UpdateVis uses the factor from before this step.
		if(targetFactor == 1 && factor <= targetFactor) {
			UpdateVis(scene);
			
			double oldfactor = factor;
			factor = Math.min(targetFactor, factor + factorStepSize);

			if(factor != oldfactor && factor == targetFactor) {
				JILayerManager jlm = (JILayerManager) iman.findInteraction(JILayerManager.class);
				if(jlm != null) {
					jlm.UpdateLayers(snet.getLevel());
				}
				
			}	
		} else if(targetFactor == 0 && factor >= targetFactor) {
			UpdateVis(scene);
			factor = Math.max(targetFactor, factor - factorStepSize);
		} else {
			bUpdateScene = false;
		}
	}

	
	public void UpdateVis(JoglScene scene) {
		if(factor == 0) {
			if(snet.getIsVisible()) {
				// Close Subnet!	
				snet.setIsVisible(false);
				JILayerManager jlm = (JILayerManager) iman.findInteraction(JILayerManager.class);
				if(jlm != null) {
					jlm.UpdateLayers(snet.getLevel());
				}
			} 
		} else {
			if(!snet.getIsVisible()) {
				snet.setIsVisible(true);
				JILayerManager jlm = (JILayerManager) iman.findInteraction(JILayerManager.class);
				if(jlm != null) {
					jlm.UpdateLayers(snet.getLevel());
				}
			} 
		}
		

		JoglVectord3 center = snet.GetPetrinetCenter(); 

		JoglVectord3 vHeight = JSOPetriNet.subnetOffset;
		JoglVectord3 morigin = JoglVectord3.Add(vHeight, JoglVectord3.Multiply(center, -1));
		
		JoglVectord3 total =  JoglVectord3.Multiply(snet.getOrigin(), 1.0/factor);
		snet.setOffset(JoglVectord3.Add( total, morigin ));

		snet.setScale(factor);
		
		bUpdateScene = true;
	}
	
}
