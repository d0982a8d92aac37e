// Stand-in for the 3D engine's GL data structures: a GL array buffer holding one vertex attribute
// (2, 3 or 4 doubles per vertex) of a mesh, attached to a generic attribute slot for drawing.
package org.ralvovik.visualisation3d.gldatastructures;

import java.nio.DoubleBuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglVertexArrayObjectBuffer {
	private final int id, components;

	public JoglVertexArrayObjectBuffer(GraphicsPipeline pipe, int components) {
		int[] ids = new int[1];
		pipe.gl.glGenBuffers(1, ids, 0);
		id = ids[0];
		this.components = components;
	}

	/** Uploads data[0, limit) to the GPU. */
	public void Upload(GraphicsPipeline pipe, DoubleBuffer data) {
		pipe.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, id);
		pipe.gl.glBufferData(GL.GL_ARRAY_BUFFER, data.limit() * 8L, data.duplicate().position(0), GL.GL_DYNAMIC_DRAW);
		pipe.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}

	/** Feeds this buffer to the generic vertex attribute slot and enables it. */
	public void Attach(GraphicsPipeline pipe, int slot) {
		pipe.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, id);
		pipe.gl.glVertexAttribPointer(slot, components, GL2GL3.GL_DOUBLE, false, 0, 0);
		pipe.gl.glEnableVertexAttribArray(slot);
		pipe.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}
}
