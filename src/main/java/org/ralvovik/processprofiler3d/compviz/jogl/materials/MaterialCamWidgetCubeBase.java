package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

/* Custom material */
public class MaterialCamWidgetCubeBase extends JoglMaterial
{
  //pipeline state information
  private boolean bOldDepthTest = false;
  private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;
  private PipelineState.CullState oldCullState = PipelineState.CullState.CullNone;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);  //Apply base material

    // set required pipeline state and store old
    bOldDepthTest = this.bDepthTest;
    oldMaskState = this.currentMaskState;
    oldCullState = this.currentCullState;

    // set new pipeline draw state
    setMaskState(PipelineState.MaskState.DrawColorOnly);
    setDepthTest(false);
    // Front faces are culled with depth testing off, so only the inner back faces show.
    setCullState(PipelineState.CullState.CullFront);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);

    //restore pipeline draw state
    setDepthTest(bOldDepthTest);
    setMaskState(oldMaskState);
    setCullState(oldCullState);
  }
}
