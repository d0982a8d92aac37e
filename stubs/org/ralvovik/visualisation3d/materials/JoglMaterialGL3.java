// Stand-in for the 3D engine's materials: a material that may use GL3 calls where the context has them.
package org.ralvovik.visualisation3d.materials;

import com.jogamp.opengl.GL3;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglMaterialGL3 extends JoglMaterial {
	/** The context as GL3, or null where it is not one. */
	protected GL3 gl3;

	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);
		gl3 = pipe.gl.isGL3() ? pipe.gl.getGL3() : null;
	}
}
