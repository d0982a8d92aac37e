package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

public class MaterialCull extends JoglMaterial
{

  //pipeline state information
  private PipelineState.CullState oldCullState = PipelineState.CullState.CullNone;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);  //Apply base material

    //set required pipeline state and store old
    oldCullState = this.currentCullState;
    setCullState(PipelineState.CullState.CullBack);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);

    //restore pipeline draw state
    setCullState(oldCullState);
  }
}
