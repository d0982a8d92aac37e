/*
 * Grid material for orthographic views, built on JoglMaterial directly rather than on the grid
 * base type. Apply creates or fetches a JoglShaderGridOrtho shared under "GridShaderOrtho" and
 * binds it. ApplyCamera then feeds it the camera and its orthographic lens. Unapply unbinds the
 * shader and restores the depth test and mask state that setDepthState saved.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderGridOrtho;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensOrthographic;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialGridOrtho extends JoglMaterial {
	// shadow states to switchoff
	private boolean oldDepthTest = true;
	private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;
	
	private JoglShaderGridOrtho shadOrtho = null;

	private boolean bSwitchedOffDepth = false;

	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);

		InitShaders(pipe);
		
		if (shadOrtho!=null)
			shadOrtho.Bind(pipe);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		if (shadOrtho!=null)
			shadOrtho.Unbind(pipe);

		if (bSwitchedOffDepth)
		{
			setDepthTest(oldDepthTest);
			setMaskState(oldMaskState);
			bSwitchedOffDepth = false;
		}
		
	}
	
	/**
	 * Saves the current depth test and mask state only on the first call after Unapply, then draws
	 * colour only with depth testing off.
	 */
	public void setDepthState(boolean bDepthOff)
	{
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
	
	public void DrawColor(JoglVectord4 gridColor) {
		setColor(gridColor);		
	}

	/**
	 * Has an effect only after an Apply has created the shader and only for an orthographic lens;
	 * with a perspective lens, or without shader support, nothing is passed on. It uses the
	 * pipeline field inherited from JoglMaterial, so it belongs between Apply and Unapply.
	 */
	public void ApplyCamera(JoglCamera camera) {
		if (camera.getCameraLens() instanceof JoglCameraLensOrthographic)
		{
			JoglCameraLensOrthographic jclo = (JoglCameraLensOrthographic) camera.getCameraLens();
			if (shadOrtho!=null)
			{
				// The lens is applied before the camera itself.
				shadOrtho.applyCameraLens(pipe, jclo);
				shadOrtho.applyCamera(pipe, camera);
			}	
		}		
	}
	
	private void InitShaders(GraphicsPipeline pipe)
	{
		// When shader objects are unsupported, shadOrtho stays null, and Apply, Unapply and
		// ApplyCamera skip every shader call.
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe) && shadOrtho == null)
		{
			if (JoglResourceManager.HasResource("GridShaderOrtho")) {
				shadOrtho = (JoglShaderGridOrtho) JoglResourceManager.GetResource("GridShaderOrtho");
			} else {
					shadOrtho = new JoglShaderGridOrtho();
					shadOrtho.Create(pipe);
					JoglResourceManager.AddResource("GridShaderOrtho", shadOrtho);
			}			
			
		}		
	}
}
