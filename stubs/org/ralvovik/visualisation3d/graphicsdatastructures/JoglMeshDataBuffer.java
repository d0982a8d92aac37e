// Stand-in for the 3D engine's mesh data: growable store of vectors of n doubles in a direct buffer
// (limit = n * count); its position is the read cursor of the immediate-mode drawNext* calls. The GPU
// copy is made on demand and uploaded again after a change.
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.nio.DoubleBuffer;

import com.jogamp.common.nio.Buffers;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;

abstract class JoglMeshDataBuffer {
	private final int n;
	protected DoubleBuffer buf;
	private JoglVertexArrayObjectBuffer vao;
	private boolean changed;

	JoglMeshDataBuffer(int n, int capacity) {
		this.n = n;
		buf = Buffers.newDirectDoubleBuffer(Math.max(capacity, 1) * n);
		buf.limit(0);
	}

	protected void Put(double v) {
		int l = buf.limit();
		if (l == buf.capacity()) {
			DoubleBuffer b = Buffers.newDirectDoubleBuffer(2 * l);
			b.put(buf.duplicate().position(0));
			buf = b;
		}
		buf.limit(l + 1);
		buf.put(l, v);
		changed = true;
	}

	protected void Clear() {
		buf.limit(0);
		changed = true;
	}

	public void set(double[] v) {
		Clear();
		add(v);
	}

	public void add(double[] v) {
		for (double d : v)
			Put(d);
	}

	public void add(DoubleBuffer b) {
		for (int i = 0; i < b.limit(); i++)
			Put(b.get(i));
	}

	public double[] getArray() {
		double[] a = new double[buf.limit()];
		buf.duplicate().position(0).get(a);
		return a;
	}

	public DoubleBuffer getNativeBuffer() { return buf; }
	public int getNum() { return buf.limit() / n; }
	public void position(int i) { buf.position(i * n); }

	public JoglVertexArrayObjectBuffer getVAOBuffer(GraphicsPipeline pipe) {
		if (vao == null) {
			vao = new JoglVertexArrayObjectBuffer(pipe, n);
			changed = true;
		}
		if (changed)
			vao.Upload(pipe, buf);
		changed = false;
		return vao;
	}
}
