/*
 * Material that binds an epirect generation shader and an optional texture, and draws with depth
 * testing off and a colour-only mask. Apply creates the shader on first use when shader objects
 * are supported, binds it and the texture, then saves the depth-test and mask state before setting
 * new ones; Unapply unbinds them and restores the saved state.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.Texture;

import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderGenerateEpirect;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialEpirectConversion extends JoglMaterial
{	
	//existing shader
	private JoglShader shader;
	
	//pipeline state information
	private boolean oldDepthTest = true;
	private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;
	private Texture tex;
	
	public MaterialEpirectConversion() {}
	
	/**
	 * The texture may be set or replaced between draws; a null texture skips both binding and
	 * unbinding.
	 */
	public void SetTexture(Texture t)
	{
	  tex = t;
	}	
	
  @Override
  public void Apply(GraphicsPipeline pipe)
  {
      super.Apply(pipe);	//Apply base material
      
      if (shader == null)
        this.InitShaders(pipe);
      
  	if (shader != null)
  	  shader.Bind(pipe);
  	
  	if (tex != null)
  	{
  	  tex.bind(gl);
  	}
  	
  	//cache last pipeline state
    oldDepthTest = bDepthTest;
    oldMaskState = currentMaskState;		
    
  	//set required pipeline state
    setDepthTest(false);
    setMaskState(PipelineState.MaskState.DrawColorOnly);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);
    
  	if (shader != null)
  	  shader.Unbind(pipe);
  	
    if (tex != null)
    {
      // Clears the 2D texture binding directly rather than calling unbind on the texture object.
      gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }
  	
  	//restore drawing state
    setMaskState(oldMaskState);
    setDepthTest(oldDepthTest);
  }
  
	public void InitShaders(GraphicsPipeline pipe)
	{
		//create epirect conversion shader
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe))
		{
			shader = new JoglShaderGenerateEpirect();
			shader.Create(pipe);
		}
	}
}
