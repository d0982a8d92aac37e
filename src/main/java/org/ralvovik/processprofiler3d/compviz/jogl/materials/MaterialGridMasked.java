/*
 * Grid material that also binds a screen-mask texture, fetched from the resource manager under
 * "PetriNetScreenMask", and a masked grid shader shared under "GridShaderMasked". Apply binds the
 * texture, then the shader; Unapply clears the 2D texture binding, unbinds the shader and restores
 * the depth and mask states that setDepthState saved. Without that texture resource, only the
 * shader is bound.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialGridMasked extends MaterialGridBase {
	// shadow states to switchoff
	private boolean oldDepthTest = true;
	private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;

	// shaders
	private JoglShader shad = null;
	
	private boolean bSwitchedOffDepth = false;

	// textures
	private JoglTexture boundTex = null;
	
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);

		InitShaders(pipe);
	
		// fetch petri-net stencil texture and bind that one
		JoglTexture tbo = null;
		// The mask is looked up on every Apply rather than cached, so the texture currently
		// registered under the key is the one that gets bound.
		if (JoglResourceManager.HasResource("PetriNetScreenMask")) {
			tbo = (JoglTexture) JoglResourceManager.GetResource("PetriNetScreenMask");
		}
		
		if (tbo!=null)
		{
			tbo.Bind(pipe);
			// Remembered so that Unapply knows a 2D texture binding has to be cleared.
			boundTex = tbo;
		}
		
		if (shad!=null)
			shad.Bind(pipe);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		
		if (boundTex!=null)
		{
			// Unbinds by binding texture 0 to GL_TEXTURE_2D directly on the GL context instead of
			// calling back into the texture object; boundTex is not reset here, so each later
			// Unapply also clears the binding.
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		}
		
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
		// Only the first call before Unapply saves state, so the states restored later are the
		// ones that were active before the switch.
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
	
	private void InitShaders(GraphicsPipeline pipe)
	{
		// The vertex stage is the same one the plain grid uses; only the fragment stage differs,
		// and the program is registered under its own key.
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe) && shad == null)
		{
			if (JoglResourceManager.HasResource("GridShaderMasked")) {
				shad = (JoglShader) JoglResourceManager.GetResource("GridShaderMasked");
			} else {
					shad = new JoglShader("/org/ralvovik/processprofiler3d/compviz/jogl/resources", 
							"gridShaderVS", "gridShaderMaskedFS");
					shad.Create(pipe);
					JoglResourceManager.AddResource("GridShaderMasked", shad);
			}			
			
		}
	}	
}
