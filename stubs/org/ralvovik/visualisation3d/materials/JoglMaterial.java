// Stand-in for the 3D engine's materials: a material changes the pipeline state while applied; its
// setters write through to the pipeline's current state and to GL.
package org.ralvovik.visualisation3d.materials;

import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglMaterial {
	protected GraphicsPipeline pipe;
	protected GL2 gl;
	protected PipelineState.MaskState currentMaskState;
	protected PipelineState.BlendMode currentBlendMode;
	protected PipelineState.CullState currentCullState;
	protected boolean bDepthTest;

	public void Apply(GraphicsPipeline pipe) {
		this.pipe = pipe;
		gl = pipe.gl;
		currentMaskState = pipe.state.maskState;
		currentBlendMode = pipe.state.blendMode;
		currentCullState = pipe.state.cullState;
		bDepthTest = pipe.state.depthTest;
	}

	public void Unapply(GraphicsPipeline pipe) {}

	protected void setMaskState(PipelineState.MaskState s) {
		currentMaskState = pipe.state.maskState = s;
		pipe.state.Apply(gl);
	}
	protected void setDrawMode(PipelineState.BlendMode m) {
		currentBlendMode = pipe.state.blendMode = m;
		pipe.state.Apply(gl);
	}
	protected void setCullState(PipelineState.CullState c) {
		currentCullState = pipe.state.cullState = c;
		pipe.state.Apply(gl);
	}
	protected void setDepthTest(boolean b) {
		bDepthTest = pipe.state.depthTest = b;
		pipe.state.Apply(gl);
	}

	protected void setColor(float r, float g, float b) { gl.glColor4f(r, g, b, 1); }
	protected void setColor(float r, float g, float b, float a) { gl.glColor4f(r, g, b, a); }
	protected void setColor(JoglVectord3 c) { gl.glColor4d(c.getX(), c.getY(), c.getZ(), 1); }
	protected void setColor(JoglVectord4 c) { gl.glColor4d(c.getX(), c.getY(), c.getZ(), c.getW()); }
}
