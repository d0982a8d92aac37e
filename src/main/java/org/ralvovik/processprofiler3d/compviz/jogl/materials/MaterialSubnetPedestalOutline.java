/*
 * Material for pedestal outlines: after the base Apply it sets the colour to mid grey, and after
 * the base Unapply it resets the colour to white.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.materials.JoglMaterial;

/**
 * Pedestal outline: grey lines, drawn with the surrounding state.
 */
public class MaterialSubnetPedestalOutline extends JoglMaterial
{
	@Override
	public void Apply(GraphicsPipeline pipe)
	{
		super.Apply(pipe);

		setColor(0.5f, 0.5f, 0.5f);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe)
	{
		super.Unapply(pipe);

		setColor(1.0f, 1.0f, 1.0f);
	}
}
