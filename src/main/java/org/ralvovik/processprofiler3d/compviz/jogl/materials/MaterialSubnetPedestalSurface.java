package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

/**
 * Pedestal surface under a nested net: translucent white (alpha 0.3, as in the exported
 * ModelPedestal material), blended, without depth writes so what lies behind stays visible.
 */
public class MaterialSubnetPedestalSurface extends JoglMaterial
{
	private PipelineState.MaskState oldMaskState = PipelineState.MaskState.DrawBoth;
	private PipelineState.BlendMode oldBlendMode = PipelineState.BlendMode.Opaque;

	@Override
	public void Apply(GraphicsPipeline pipe)
	{
		super.Apply(pipe);

		// The state before Apply is saved here and restored by Unapply, so each Apply needs its
		// Unapply.
		oldMaskState = currentMaskState;
		oldBlendMode = currentBlendMode;
		setMaskState(PipelineState.MaskState.DrawColorOnly);
		setDrawMode(PipelineState.BlendMode.AlphaBlended);
		setColor(1.0f, 1.0f, 1.0f, 0.3f);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe)
	{
		super.Unapply(pipe);

		setMaskState(oldMaskState);
		setDrawMode(oldBlendMode);
		// Alpha goes back to 1 for whatever is drawn next.
		setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
