/*
 * Apply saves the current blend mode and resets the colour to opaque white. DrawAlpha switches to
 * alpha blending only for an alpha below 1. Unapply restores the saved mode only when DrawAlpha
 * changed it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

public class MaterialGuiColoredRect extends JoglMaterial {
	
	private boolean bAlphaSet = false;
	private PipelineState.BlendMode oldBlendMode = PipelineState.BlendMode.Opaque;
		
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);

		oldBlendMode = currentBlendMode;
		setColor(1.0f,1.0f,1.0f,1.0f);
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
	
	public void DrawAlpha(float colorA) {
		// alpha draw mode: switch to blending
		if (colorA<1)
		{
			setDrawMode(PipelineState.BlendMode.AlphaBlended);
			bAlphaSet = true;
		}		
	}

}
