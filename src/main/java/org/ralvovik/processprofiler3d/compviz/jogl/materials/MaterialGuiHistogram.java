/*
 * Apply saves the blend mode; DrawAlpha turns on alpha blending when either alpha is below 1;
 * Unapply restores the saved mode only when blending was turned on.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

public class MaterialGuiHistogram extends JoglMaterial {
	
	private boolean bAlphaSet = false;
	private PipelineState.BlendMode oldBlendMode = PipelineState.BlendMode.Opaque;
		
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);
		
		oldBlendMode = currentBlendMode;
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		
		if (bAlphaSet)
		{
			setDrawMode(oldBlendMode);			
			bAlphaSet = false;
		}
	}
	
	public void DrawAlpha(float colorA, float selcolorA) {
		// alpha draw mode: switch to blending
		if (colorA<1 || selcolorA<1)
		{
			setDrawMode(PipelineState.BlendMode.AlphaBlended);
			bAlphaSet = true;
		}
	}
}
