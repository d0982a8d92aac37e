// Stand-in for the 3D engine's render pipeline: the GL state a material may change (colour/depth
// writes, blending, face culling, depth test), applied to GL as a whole.
package org.ralvovik.visualisation3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

public class PipelineState {
	public enum MaskState { DrawBoth, DrawColorOnly, DrawDepthOnly }
	public enum BlendMode { Opaque, AlphaBlended }
	public enum CullState { CullNone, CullBack, CullFront }

	public MaskState maskState = MaskState.DrawBoth;
	public BlendMode blendMode = BlendMode.Opaque;
	public CullState cullState = CullState.CullNone;
	public boolean depthTest = true;

	public PipelineState() {}
	public PipelineState(PipelineState o) { Set(o); }

	public void Set(PipelineState o) {
		maskState = o.maskState;
		blendMode = o.blendMode;
		cullState = o.cullState;
		depthTest = o.depthTest;
	}

	public void Apply(GL2 gl) {
		boolean color = maskState != MaskState.DrawDepthOnly;
		gl.glColorMask(color, color, color, color);
		gl.glDepthMask(maskState != MaskState.DrawColorOnly);
		if (blendMode == BlendMode.AlphaBlended) {
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		} else
			gl.glDisable(GL.GL_BLEND);
		if (cullState == CullState.CullNone)
			gl.glDisable(GL.GL_CULL_FACE);
		else {
			gl.glEnable(GL.GL_CULL_FACE);
			gl.glCullFace(cullState == CullState.CullBack ? GL.GL_BACK : GL.GL_FRONT);
		}
		if (depthTest)
			gl.glEnable(GL.GL_DEPTH_TEST);
		else
			gl.glDisable(GL.GL_DEPTH_TEST);
	}
}
