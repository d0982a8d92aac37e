// Stand-in for the 3D engine's mesh data: 3-component vertex data (positions, normals, colours);
// positions may be offset or transformed while they are added.
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.nio.DoubleBuffer;
import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglMeshDataBufferVectord3 extends JoglMeshDataBuffer {
	public JoglMeshDataBufferVectord3() { this(16); }
	public JoglMeshDataBufferVectord3(int capacity) { super(3, capacity); }

	private void Put(JoglVectord3 v) {
		Put(v.getX());
		Put(v.getY());
		Put(v.getZ());
	}

	public void set(Vector<JoglVectord3> v) {
		Clear();
		add(v);
	}

	public void set(double[] v, JoglVectord3 offset) {
		Clear();
		add(v, offset);
	}

	public void add(Vector<JoglVectord3> v) { add(v, JoglVectord3.ZERO); }

	public void add(Vector<JoglVectord3> v, JoglVectord3 offset) {
		for (JoglVectord3 p : v)
			Put(JoglVectord3.Add(p, offset));
	}

	public void add(double[] v, JoglVectord3 offset) { add(DoubleBuffer.wrap(v), offset); }
	public void add(DoubleBuffer b, JoglVectord3 offset) { add(b, offset, 0, b.limit() / 3); }

	/** Adds vertices [start, end) of b, each plus offset. */
	public void add(DoubleBuffer b, JoglVectord3 offset, int start, int end) {
		for (int i = start; i < end; i++)
			Put(JoglVectord3.Add(new JoglVectord3(b.get(3 * i), b.get(3 * i + 1), b.get(3 * i + 2)), offset));
	}

	/** Adds the points of b transformed by m. */
	public void add(DoubleBuffer b, JoglMatrixd4x4 m) {
		JoglVectord3 t = new JoglVectord3(m.GetValue(0, 3), m.GetValue(1, 3), m.GetValue(2, 3));
		for (int i = 0; i < b.limit() / 3; i++)
			Put(JoglVectord3.Add(m.Transformv3(new JoglVectord3(b.get(3 * i), b.get(3 * i + 1), b.get(3 * i + 2))), t));
	}

	public void drawNextVertex3d(GL2 gl) { gl.glVertex3d(buf.get(), buf.get(), buf.get()); }
	public void drawNextNormal3d(GL2 gl) { gl.glNormal3d(buf.get(), buf.get(), buf.get()); }
	public void drawNextColor3d(GL2 gl) { gl.glColor3d(buf.get(), buf.get(), buf.get()); }
}
