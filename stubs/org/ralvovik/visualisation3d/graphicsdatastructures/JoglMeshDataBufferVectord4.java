// Stand-in for the 3D engine's mesh data: 4-component vertex data (RGBA colours).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglMeshDataBufferVectord4 extends JoglMeshDataBuffer {
	public JoglMeshDataBufferVectord4() { this(16); }
	public JoglMeshDataBufferVectord4(int capacity) { super(4, capacity); }

	public void set(Vector<JoglVectord4> v) {
		Clear();
		add(v);
	}

	public void add(Vector<JoglVectord4> v) {
		for (JoglVectord4 c : v)
			for (int i = 0; i < 4; i++)
				Put(c.getValue(i));
	}

	/** RGB colours with alpha 1. */
	public void set3(Vector<JoglVectord3> v) {
		Clear();
		add3(v);
	}

	public void add3(Vector<JoglVectord3> v) {
		for (JoglVectord3 c : v) {
			Put(c.getX());
			Put(c.getY());
			Put(c.getZ());
			Put(1);
		}
	}

	/** Colour (RGBA) of the next vertex. */
	public void drawNextColor3d(GL2 gl) { gl.glColor4d(buf.get(), buf.get(), buf.get(), buf.get()); }
}
