/*
 * Apply saves the blend mode; DrawColor sets the colour and switches to alpha blending when it is
 * asked to or when alpha is below 1; Unapply restores the saved mode only if it was switched.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

public class MaterialGuiTexturedRect extends JoglMaterial {
	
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
	
	public void DrawColor(float colorR, float colorG, float colorB,
							float colorA,
							boolean bAlpha) {
		// check if this needs blending
		if ( bAlpha || (colorA < 1))
		{
			setDrawMode(PipelineState.BlendMode.AlphaBlended);
			bAlphaSet = true;
		}
		setColor(colorR, colorG, colorB, colorA);			
	}

}
