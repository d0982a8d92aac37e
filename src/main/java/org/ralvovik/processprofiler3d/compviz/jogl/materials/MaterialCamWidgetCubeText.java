/*
 * Material for drawing text with the default font texture. Apply binds the font texture, creates
 * and binds a trilinear sampler on unit 0 when a GL3 context exists, switches to alpha blending
 * with black colour and binds a shared textured shader. Unapply unbinds the shader, restores the
 * saved blend mode, then unbinds the texture and the sampler.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultTextured;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexSampler;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.materials.JoglMaterialGL3;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

/* Custom material */
public class MaterialCamWidgetCubeText extends JoglMaterialGL3
{
  //pipeline state information

  private PipelineState.BlendMode oldDrawMode = PipelineState.BlendMode.Opaque;
  private JoglShader shad = null;

  //bound texture data
  private JoglTexture boundTex = null;
  private JoglTexSampler texsampler = null;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);  //Apply base material

    FontData font = (FontData) JoglResourceManager.GetResource("DefaultFont");

    // If no DefaultFont resource is registered, Apply stops after the base material, leaving
    // blending, colour and shader unchanged.
    if (font == null)
      return;

    boundTex = font.getTexture(pipe);

    boundTex.Bind(pipe);

    if (gl3 != null)
    {
      // The sampler is created once with mipmapped minification; anisotropy is reapplied on every
      // Apply so changed graphics settings take effect.
      if (texsampler == null)
      {
        texsampler = new JoglTexSampler(pipe);
        texsampler.setMinFilter(gl3, GL.GL_LINEAR_MIPMAP_LINEAR);
        texsampler.setMagFilter(gl3, GL.GL_LINEAR);
      }
      if (texsampler != null)
      {
        texsampler.setMaxAnisotropy(gl3, pipe.getGraphicsSettings().GetAnisotropicSamples());
        texsampler.Bind(gl3, 0);
      }
    }

    //get or create shaders
    if (shad == null)
    {
      InitShaders(pipe);
    }

    // The previous blend mode is saved so Unapply can restore it.
    oldDrawMode = this.currentBlendMode;

    setDrawMode(PipelineState.BlendMode.AlphaBlended);

    this.setColor(0, 0, 0, 1);
    //bind shaders
    if (shad != null)
      shad.Bind(pipe);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);

    //unbind shaders
    if (shad != null)
      shad.Unbind(pipe);

    setDrawMode(oldDrawMode);

    if (boundTex != null)
      boundTex.Unbind(pipe);

    if ((gl3 != null) && (texsampler != null))
    {
      texsampler.Unbind(gl3, 0);

    }
  }

  private void InitShaders(GraphicsPipeline pipe)
  {
    // The textured shader is shared through the resource manager under one name, so only the first
    // material that needs it creates it.
    if (JoglGraphicsSettings.SupportsShaderObjects(pipe))
    {
      //reuse simple texture shader
      if (JoglResourceManager.HasResource("PipelineDefaultTexturedShader"))
      {
        ///reuse existing shader
        shad = (JoglShader) JoglResourceManager.GetResource("PipelineDefaultTexturedShader");
      } else
      {
        //load and add new shader
        shad = new JoglShaderPipelineDefaultTextured();
        shad.Create(pipe);
        JoglResourceManager.AddResource("PipelineDefaultTexturedShader", shad);
      }
    }
  }

}
