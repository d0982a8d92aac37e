// Stand-in for the 3D engine's maths library: 4x4 double matrix stored column-major (OpenGL order),
// element (row, col) at data[col*4+row].
package org.ralvovik.visualisation3d.maths;

public class JoglMatrixd4x4 {
	private final double[] data = new double[16];

	public JoglMatrixd4x4() {}

	public void SetValue(int row, int col, double v) { data[col * 4 + row] = v; }
	public double GetValue(int row, int col) { return data[col * 4 + row]; }
	public double[] GetData() { return data; }

	public static JoglMatrixd4x4 CreateIdentity() {
		JoglMatrixd4x4 m = new JoglMatrixd4x4();
		for (int i = 0; i < 4; i++)
			m.SetValue(i, i, 1);
		return m;
	}

	public static JoglMatrixd4x4 CreateTranslation(double x, double y, double z) {
		JoglMatrixd4x4 m = CreateIdentity();
		m.SetValue(0, 3, x);
		m.SetValue(1, 3, y);
		m.SetValue(2, 3, z);
		return m;
	}

	public static JoglMatrixd4x4 CreateTranslation(JoglVectord3 v) { return CreateTranslation(v.getX(), v.getY(), v.getZ()); }

	public static JoglMatrixd4x4 CreateScale(double s) {
		JoglMatrixd4x4 m = CreateIdentity();
		for (int i = 0; i < 3; i++)
			m.SetValue(i, i, s);
		return m;
	}

	public static JoglMatrixd4x4 CreateTranspose(JoglMatrixd4x4 a) {
		JoglMatrixd4x4 m = new JoglMatrixd4x4();
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				m.SetValue(r, c, a.GetValue(c, r));
		return m;
	}

	/** Rotation part of a look-at view matrix: rows are side, up and -forward. */
	public static JoglMatrixd4x4 CreateRotationFromLookAt(JoglVectord3 pos, JoglVectord3 lookAt, JoglVectord3 up) {
		JoglVectord3 f = JoglVectord3.Normal(JoglVectord3.Subtract(lookAt, pos));
		JoglVectord3 s = JoglVectord3.Normal(JoglVectord3.Cross(f, up));
		JoglVectord3 u = JoglVectord3.Cross(s, f);
		JoglMatrixd4x4 m = CreateIdentity();
		for (int c = 0; c < 3; c++) {
			m.SetValue(0, c, s.getValue(c));
			m.SetValue(1, c, u.getValue(c));
			m.SetValue(2, c, -f.getValue(c));
		}
		return m;
	}

	public static JoglMatrixd4x4 Multiply(JoglMatrixd4x4 a, JoglMatrixd4x4 b) {
		JoglMatrixd4x4 m = new JoglMatrixd4x4();
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++) {
				double s = 0;
				for (int k = 0; k < 4; k++)
					s += a.GetValue(r, k) * b.GetValue(k, c);
				m.SetValue(r, c, s);
			}
		return m;
	}

	/** M * (v, 0): transforms a direction. */
	public JoglVectord3 Transformv3(JoglVectord3 v) {
		double[] o = new double[3];
		for (int r = 0; r < 3; r++)
			o[r] = GetValue(r, 0) * v.getX() + GetValue(r, 1) * v.getY() + GetValue(r, 2) * v.getZ();
		return new JoglVectord3(o[0], o[1], o[2]);
	}
}
