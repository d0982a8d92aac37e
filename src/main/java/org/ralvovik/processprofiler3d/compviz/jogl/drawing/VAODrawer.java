/*
 * Uploads a mesh's vertex attribute buffers and index buffer into a GL vertex array object, then
 * draws all of its indices, or a range of them, as triangles or as lines. LoadMesh must run first:
 * it keeps the GL object that the later calls use, creates the VAO and element buffer, and records
 * the index count, GL index type and index byte size. The draw calls use that count for full draws
 * and the byte size to turn a start index into a buffer offset. The update methods re-attach a new
 * attribute buffer to one slot while the VAO is bound. Draw and DrawLines bind and unbind the VAO
 * themselves, while the Slim variants expect the caller to have called Bind.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.drawing;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Vector;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord2;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord3;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * Draws a mesh through a vertex array object: attribute slot i holds the mesh's i-th data buffer
 * (0 = positions, 1 = colours or texture coordinates). The index buffer holds triangles, or line
 * pairs for DrawLines. The ranged calls take a start index and an index count.
 */
public class VAODrawer implements IMeshDrawer {

	/**
	 * Set only by LoadMesh; SetBuffer uses it without a null check, so the update methods need
	 * LoadMesh to have run, while Dispose tolerates null.
	 */
	private GL2 gl;
	/**
	 * GL names are 0 before LoadMesh and after Dispose, so Bind then binds no VAO.
	 */
	private int vao = 0;
	private int ibo = 0;
	/**
	 * A count of indices, not bytes, taken from the index buffer's limit; the full-range draw
	 * calls pass it as the count.
	 */
	private int numIndices = 0;
	/**
	 * An IntBuffer gives GL_UNSIGNED_INT; any other buffer type is treated as 16-bit
	 * GL_UNSIGNED_SHORT.
	 */
	private int indexType;
	/**
	 * Bytes per index (4 or 2), used both for the upload size and for turning a start index into a
	 * byte offset.
	 */
	private int indexSize;
	
	/**
	 * Data buffers made by the Vector updates, one per slot, so a later update of the same slot
	 * refills the same GPU buffer.
	 */
	private HashMap<Integer, Object> ownBuffers = new HashMap<Integer, Object>();

	@Override
	public void LoadMesh(GraphicsPipeline pipe, JoglMesh mesh) {
		gl = pipe.gl;
		// One array receives both names: the VAO in slot 0 and the element buffer in slot 1.
		int[] ids = new int[2];
		gl.glGenVertexArrays(1, ids, 0);
		gl.glGenBuffers(1, ids, 1);
		vao = ids[0];
		ibo = ids[1];
		
		// The VAO must be bound before the attribute buffers are attached so that their attribute
		// setup is recorded in this VAO.
		gl.glBindVertexArray(vao);
		Vector<JoglVertexArrayObjectBuffer> bufs = mesh.getVAOBuffers(pipe);
		// The attribute slot is the buffer's position in the mesh's list.
		for (int i = 0; i < bufs.size(); i++)
			bufs.get(i).Attach(pipe, i);
		
		// The element buffer binding is part of the VAO, so it stays bound until the VAO is unbound.
		Buffer inds = mesh.getIndexBuffer().getBuffer();
		// For an IntBuffer with limit 6, numIndices is 6 and 6 × 4 = 24 bytes are uploaded below.
		numIndices = inds.limit();
		indexType = inds instanceof IntBuffer ? GL.GL_UNSIGNED_INT : GL.GL_UNSIGNED_SHORT;
		indexSize = inds instanceof IntBuffer ? 4 : 2;
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, ibo);
		// The size is in bytes; the long cast keeps count × size from overflowing int.
		gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, (long) numIndices * indexSize, inds, GL.GL_STATIC_DRAW);
		// Unbinding ensures that later buffer binds by other code cannot change this VAO's state.
		gl.glBindVertexArray(0);
	}

	/**
	 * Binds this VAO around the attach so that the new buffer replaces the slot in this VAO and
	 * not in whatever VAO was bound before.
	 */
	private void SetBuffer(GraphicsPipeline pipe, int bufferIndex, JoglVertexArrayObjectBuffer b) {
		gl.glBindVertexArray(vao);
		b.Attach(pipe, bufferIndex);
		gl.glBindVertexArray(0);
	}
	
	@Override
	public void UpdateDataBufferJV2(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord2> data) {
		// The first Vector update of a slot creates its buffer, and later updates refill the same
		// one; calling with a different vector type on a slot already used fails at the cast with
		// ClassCastException.
		if (!ownBuffers.containsKey(bufferIndex)) {
			ownBuffers.put(bufferIndex, new JoglMeshDataBufferVectord2());
		}
		JoglMeshDataBufferVectord2 b = (JoglMeshDataBufferVectord2) ownBuffers.get(bufferIndex);
		b.set(data);
		UpdateDataBufferJV2(pipe, bufferIndex, b);
	}

	@Override
	public void UpdateDataBufferJV3(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord3> data) {
		if (!ownBuffers.containsKey(bufferIndex)) {
			ownBuffers.put(bufferIndex, new JoglMeshDataBufferVectord3());
		}
		JoglMeshDataBufferVectord3 b = (JoglMeshDataBufferVectord3) ownBuffers.get(bufferIndex);
		b.set(data);
		UpdateDataBufferJV3(pipe, bufferIndex, b);
	}

	@Override
	public void UpdateDataBufferJV4(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord4> data) {
		if (!ownBuffers.containsKey(bufferIndex)) {
			ownBuffers.put(bufferIndex, new JoglMeshDataBufferVectord4());
		}
		JoglMeshDataBufferVectord4 b = (JoglMeshDataBufferVectord4) ownBuffers.get(bufferIndex);
		b.set(data);
		UpdateDataBufferJV4(pipe, bufferIndex, b);
	}

	@Override
	public void UpdateDataBufferJV2(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord2 data) {
		SetBuffer(pipe, bufferIndex, data.getVAOBuffer(pipe));
	}

	@Override
	public void UpdateDataBufferJV3(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord3 data) {
		SetBuffer(pipe, bufferIndex, data.getVAOBuffer(pipe));
	}

	@Override
	public void UpdateDataBufferJV4(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord4 data) {
		SetBuffer(pipe, bufferIndex, data.getVAOBuffer(pipe));
	}

	/**
	 * Frees the VAO and index buffer; only possible while the GL context that made them is current.
	 */
	@Override
	public void Dispose() {
		// GL names can only be deleted with their context current; otherwise they are just dropped
		// here.
		if (gl != null && gl.getContext().isCurrent()) {
			gl.glDeleteVertexArrays(1, new int[] { vao }, 0);
			gl.glDeleteBuffers(1, new int[] { ibo }, 0);
		}
		// The reset happens whether or not deletion ran, so a later full draw issues a count of 0.
		vao = 0;
		ibo = 0;
		numIndices = 0;
	}

	@Override
	public void Bind(GraphicsPipeline pipe) {
		pipe.gl.glBindVertexArray(vao);
	}

	@Override
	public void Unbind(GraphicsPipeline pipe) {
		pipe.gl.glBindVertexArray(0);
	}

	@Override
	public void DrawSlim(GraphicsPipeline pipe) {
		DrawSlim(pipe, 0, numIndices);
	}

	@Override
	public void DrawSlim(GraphicsPipeline pipe, int start, int count) {
		// The last argument is a byte offset into the bound element buffer, e.g. start 3 with int
		// indices gives 12. The VAO must already be bound.
		pipe.gl.glDrawElements(GL.GL_TRIANGLES, count, indexType, (long) start * indexSize);
	}

	@Override
	public void Draw(GraphicsPipeline pipe) {
		Draw(pipe, 0, numIndices);
	}

	@Override
	public void Draw(GraphicsPipeline pipe, int start, int count) {
		// Leaves VAO 0 bound afterwards, not whatever was bound before the call.
		Bind(pipe);
		DrawSlim(pipe, start, count);
		Unbind(pipe);
	}

	@Override
	public void DrawLines(GraphicsPipeline pipe) {
		DrawLines(pipe, 0, numIndices);
	}

	@Override
	public void DrawLines(GraphicsPipeline pipe, int start, int count) {
		Bind(pipe);
		DrawLinesSlim(pipe, start, count);
		Unbind(pipe);
	}

	@Override
	public void DrawLinesSlim(GraphicsPipeline pipe) {
		DrawLinesSlim(pipe, 0, numIndices);
	}

	@Override
	public void DrawLinesSlim(GraphicsPipeline pipe, int start, int count) {
		// GL_LINES takes indices in pairs, so start and count should fall on pair boundaries.
		pipe.gl.glDrawElements(GL.GL_LINES, count, indexType, (long) start * indexSize);
	}
}
