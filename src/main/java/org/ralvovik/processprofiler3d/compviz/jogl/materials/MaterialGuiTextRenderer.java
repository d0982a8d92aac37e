/*
 * Text material with its own JoglShaderTextRender, created on the first Apply and not shared
 * through the resource manager. Apply saves the blend mode, switches to alpha blending and binds
 * the shader. DrawColor sets the material colour and sends its RGB part to the shader. Unapply
 * unbinds the shader, restores the blend mode and resets the colour to opaque white.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTextRender;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class MaterialGuiTextRenderer extends JoglMaterial {
	private PipelineState.BlendMode oldBlendMode = PipelineState.BlendMode.Opaque;
	private JoglShader shad;
	
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);
		
		if (shad == null) {
			shad = new JoglShaderTextRender();
			shad.Create(pipe);
		}
		
		oldBlendMode = currentBlendMode;
		setDrawMode(PipelineState.BlendMode.AlphaBlended);
		shad.Bind(pipe);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		// shad is created only in Apply, so calling Unapply or DrawColor before any Apply fails on
		// a null shader.
		shad.Unbind(pipe);
		setDrawMode(oldBlendMode);
		setColor(1.0f,1.0f,1.0f,1.0f);
	}
	
	public void DrawColor(float r, float g, float b, float a) {
		setColor(r,g,b,a);
		// Only RGB goes to the "textColor" uniform; alpha reaches only the material colour.
		shad.SetUniform(pipe, "textColor", new JoglVectord3(r,g,b));
	}
}
