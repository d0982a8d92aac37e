// Stand-in for the 3D engine's mesh data: 2-component vertex data (texture coordinates).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.maths.JoglVectord2;

public class JoglMeshDataBufferVectord2 extends JoglMeshDataBuffer {
	public JoglMeshDataBufferVectord2() { this(16); }
	public JoglMeshDataBufferVectord2(int capacity) { super(2, capacity); }

	public void set(Vector<JoglVectord2> v) {
		Clear();
		add(v);
	}

	public void add(Vector<JoglVectord2> v) {
		for (JoglVectord2 p : v) {
			Put(p.getX());
			Put(p.getY());
		}
	}

	public void drawNextTexCoord2d(GL2 gl) { gl.glTexCoord2d(buf.get(), buf.get()); }
}
