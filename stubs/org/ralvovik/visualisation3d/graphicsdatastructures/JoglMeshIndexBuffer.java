// Stand-in for the 3D engine's mesh data: the triangle index list of a mesh (short indices, or int
// indices for a mesh of more than 65536 vertices).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import com.jogamp.common.nio.Buffers;

public class JoglMeshIndexBuffer {
	private final Buffer data;

	public JoglMeshIndexBuffer(ShortBuffer data) { this.data = data; }

	public JoglMeshIndexBuffer(IntBuffer data) { this.data = data; }

	/** The indices, from position 0 to the limit: a ShortBuffer or an IntBuffer. */
	public Buffer getBuffer() { return data; }

	/** Two triangles (i, i+1, i+2) and (i, i+2, i+3) per four vertices. */
	public static JoglMeshIndexBuffer GenerateIndicesQuad(int numVerts) {
		ShortBuffer b = Buffers.newDirectShortBuffer(numVerts / 4 * 6);
		for (int i = 0; i + 3 < numVerts; i += 4)
			b.put((short) i).put((short) (i + 1)).put((short) (i + 2)).put((short) i).put((short) (i + 2)).put((short) (i + 3));
		return new JoglMeshIndexBuffer(b.rewind());
	}

	/** 0 .. numVerts-1: one triangle per three vertices. */
	public static JoglMeshIndexBuffer GenerateIndicesTri(int numVerts) {
		ShortBuffer b = Buffers.newDirectShortBuffer(numVerts);
		for (int i = 0; i < numVerts; i++)
			b.put((short) i);
		return new JoglMeshIndexBuffer(b.rewind());
	}
}
