package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

public class MaterialColorOnly extends JoglMaterial
{
  //pipeline state information
  private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);  //Apply base material

    //set required pipeline state and store old
    oldMaskState = this.currentMaskState;
    setMaskState(PipelineState.MaskState.DrawColorOnly);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);

    //restore pipeline draw state
    setMaskState(oldMaskState);
  }

}
