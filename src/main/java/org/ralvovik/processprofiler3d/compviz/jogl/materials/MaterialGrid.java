/*
 * Draws a grid with a shader that is shared between instances under the "GridShader" resource key
 * and bound on Apply when the pipeline supports shader objects. Unapply unbinds the shader and, if
 * setDepthState switched depth testing off, restores the depth test and mask state saved at that
 * moment. DrawColor only sets the material colour.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialGrid extends MaterialGridBase {
	// shadow states to switchoff
	private boolean oldDepthTest = true;
	private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;

	// shaders
	private JoglShader shad = null;
	
	/**
	 * Set by setDepthState and cleared by Unapply, so the saved states are restored at most once
	 * per switch.
	 */
	private boolean bSwitchedOffDepth = false;

	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);
		
		InitShaders(pipe, true);
		
		if (shad!=null)
			shad.Bind(pipe);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
					
		if (shad!=null)
			shad.Unbind(pipe);
		
		if (bSwitchedOffDepth)
		{
			setDepthTest(oldDepthTest);
			setMaskState(oldMaskState);
			bSwitchedOffDepth = false;
		}
	}
	
	@Override
	public void setDepthState(boolean bDepthOff)
	{
		// Only the first call before Unapply saves state; a second call would otherwise save
		// "depth off, colour only" as the state to restore.
		if (bDepthOff && !bSwitchedOffDepth)
		{
			// remember those states that we will switch off
			oldDepthTest = bDepthTest;
			oldMaskState = currentMaskState;					
			
			setDepthTest(false);
			setMaskState(PipelineState.MaskState.DrawColorOnly);
			bSwitchedOffDepth = true;
		}
	}
	
	@Override
	public void DrawColor(JoglVectord4 gridColor) {
		setColor(gridColor);		
	}
	
	private void InitShaders(GraphicsPipeline pipe, boolean bMasked)
	{
		// The null check means the resource lookup happens once per instance; later Apply calls
		// reuse the cached shader.
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe) && shad == null)
		{
			if (JoglResourceManager.HasResource("GridShader")) {
				shad = (JoglShader) JoglResourceManager.GetResource("GridShader");
			} else {
					shad = new JoglShader("/org/ralvovik/processprofiler3d/compviz/jogl/resources", 
							"gridShaderVS", "gridShaderFS");
					shad.Create(pipe);
					JoglResourceManager.AddResource("GridShader", shad);
			}			
			
		}
	}	
}
