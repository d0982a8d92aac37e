// Stand-in for the 3D engine's render pipeline: the model transform stack, kept on GL's MODELVIEW
// stack so immediate-mode drawing and shaders see the same transform.
package org.ralvovik.visualisation3d;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;

public class JoglMatrixStack {
	private final GL2 gl;

	public JoglMatrixStack(GL2 gl) { this.gl = gl; }

	public void Push() {
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPushMatrix();
	}
	public void Pop() {
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	public void MultMatrix(JoglMatrixd4x4 m) {
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glMultMatrixd(m.GetData(), 0);
	}
	public void Translated(double x, double y, double z) {
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glTranslated(x, y, z);
	}
	public void LoadIdentity() {
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
