package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

/* Custom material */
public class MaterialCamWidgetCube extends JoglMaterial
{
  //pipeline state information
  private boolean bOldDepthTest = false;
  private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;
  private PipelineState.BlendMode oldDrawMode = PipelineState.BlendMode.Opaque;

  @Override
  public void Apply(GraphicsPipeline pipe)
  {
    super.Apply(pipe);  //Apply base material

    // set required pipeline state and store old
    bOldDepthTest = this.bDepthTest;
    oldMaskState = this.currentMaskState;
    oldDrawMode = this.currentBlendMode;

    // set new pipeline draw state
    setDepthTest(false);
    setMaskState(PipelineState.MaskState.DrawColorOnly);
    setDrawMode(PipelineState.BlendMode.AlphaBlended);
  }

  @Override
  public void Unapply(GraphicsPipeline pipe)
  {
    super.Unapply(pipe);

    //restore pipeline draw state
    setDrawMode(oldDrawMode);
    setDepthTest(bOldDepthTest);
    setMaskState(oldMaskState);
  }
}
