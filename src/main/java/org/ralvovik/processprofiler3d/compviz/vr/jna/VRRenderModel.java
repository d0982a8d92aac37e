package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglOpenVRMesh;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * A render model owned by the runtime: rVertexData points to unVertexCount vertices of 8 floats
 * (position, normal, texture coordinate), rIndexData to unTriangleCount*3 unsigned shorts.
 */
public class VRRenderModel extends Structure {
	public Pointer rVertexData;
	public int unVertexCount;
	public Pointer rIndexData;
	public int unTriangleCount;
	public int diffuseTexId;

	/**
	 * The pointers still refer to memory held by the runtime, and loadMesh reads through them.
	 * Call it while that memory is valid.
	 */
	public VRRenderModel(Pointer p) {
		super(p);
		read();
	}

	protected List<String> getFieldOrder() {
		return Arrays.asList("rVertexData", "unVertexCount", "rIndexData", "unTriangleCount", "diffuseTexId");
	}

	/**
	 * Copies the native vertices and indices into a mesh; null when the model has no vertices.
	 */
	public JoglOpenVRMesh loadMesh() {
		// This also keeps rVertexData from being read when there is nothing there.
		if (unVertexCount == 0)
			return null;
		// The stride is 8 floats. For example, vertex 2 has its position at v[16..18], its normal
		// at v[19..21] and its texture coordinate at v[22..23].
		float[] v = rVertexData.getFloatArray(0, unVertexCount * 8);
		double[] pos = new double[unVertexCount * 3];
		double[] uv = new double[unVertexCount * 2];
		Vector<JoglVectord3> normals = new Vector<JoglVectord3>();
		for (int i = 0; i < unVertexCount; i++) {
			for (int k = 0; k < 3; k++)
				pos[i * 3 + k] = v[i * 8 + k];
			normals.add(new JoglVectord3(v[i * 8 + 3], v[i * 8 + 4], v[i * 8 + 5]));
			uv[i * 2] = v[i * 8 + 6];
			uv[i * 2 + 1] = v[i * 8 + 7];
		}
		JoglOpenVRMesh mesh = new JoglOpenVRMesh(GL.GL_TRIANGLES, unVertexCount);
		mesh.setVerts(pos);
		mesh.setTexCoords(uv);
		mesh.setNormals(normals);
		// There are 3 indices per triangle, so 10 triangles read 30 shorts. Indices above 32767
		// look negative in Java, but they keep their bit pattern in the buffer.
		mesh.setIndexBuffer(new JoglMeshIndexBuffer(Buffers.newDirectShortBuffer(rIndexData.getShortArray(0, unTriangleCount * 3))));
		return mesh;
	}
}
