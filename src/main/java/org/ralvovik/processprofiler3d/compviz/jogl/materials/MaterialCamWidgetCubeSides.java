/*
 * Draws with a trajectory shader when the pipeline supports shader objects, creating it lazily on
 * the first Apply and keeping it bound between Apply and Unapply.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialCamWidgetCubeSides extends JoglMaterial
{
  private JoglShader shad = null;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);

    //get or create shaders
    if (shad == null)
      InitShaders(pipe);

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
  }

  /**
   * Without shader support shad stays null, so each Apply retries creation and the material draws
   * with the base state only.
   */
  private void InitShaders(GraphicsPipeline pipe)
  {
    //create trajectory shader
    if (JoglGraphicsSettings.SupportsShaderObjects(pipe))
    {
      shad = new JoglShaderTrajectory();
      shad.Create(pipe);
    }
  }
}
