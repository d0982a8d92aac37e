package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglColor3;

public class MaterialEdgeVertex extends JoglMaterial
{
	//pipeline state information
	private PipelineState.CullState oldCullState = PipelineState.CullState.CullNone;
	
	@Override
	public void Apply(GraphicsPipeline pipe)
	{
		super.Apply(pipe);	//Apply base material
		
		//set required pipeline state and store old
		oldCullState = this.currentCullState;
		setCullState(PipelineState.CullState.CullBack);
		setColor(JoglColor3.RED);
	}
	
  @Override
	public void Unapply(GraphicsPipeline pipe)
	{
		super.Unapply(pipe);
		
		//restore pipeline draw state
		setCullState(oldCullState);
		// Colour is reset to white, not to the colour in use before Apply.
		setColor(JoglColor3.WHITE);
	}

}
