package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglModelStyle;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * An arc of a subnet in net-local coordinates: its points run from the clipped source end over the
 * layout's bend points to the clipped target end; each bend point has a vertex handle.
 */
public class JSOPnEdge extends JoglSceneObject {
	public JSOPnNode startObj, endObj;
	public String transitionPairID;
	public int edgeLayoutID;

	private List<JoglVectord3> points;
	private Vector<JSOPnEdgeVertex> verts = new Vector<JSOPnEdgeVertex>();
	private JSOSubNet parentNet;
	private JoglMesh mesh;
	private JoglVectord4 color = JoglModelStyle.defaultColor;

	public JSOPnEdge(List<JoglVectord3> points) {
		this.points = points;
		for (int i = 1; i < points.size() - 1; i++)
			verts.add(new JSOPnEdgeVertex(this, i - 1, points.get(i)));
	}

	public List<JoglVectord3> getPoints() { return points; }

	/** Takes new points (same bend count) and moves the vertex handles, with their boxes, onto them. */
	public void setPoints(List<JoglVectord3> pts) {
		points = pts;
		for (JSOPnEdgeVertex v : verts) {
			v.setPosition(pts.get(v.vertexId + 1));
			v.UpdateAABB();
		}
	}

	public Vector<JSOPnEdgeVertex> getVerts() { return verts; }
	public JSOSubNet getParentNet() { return parentNet; }
	public void setParentNet(JSOSubNet n) { parentNet = n; }
	public JoglMesh getMesh() { return mesh; }
	public void setMesh(JoglMesh m) { mesh = m; }
	public JoglVectord4 getColor() { return color; }
	public void setColor(JoglVectord4 c) { color = c; }

	/**
	 * Triangles of a flat ribbon of the given width at y = yOff along the points, with an arrow head
	 * (arrowW wide, arrowL long) ending at the last point.
	 */
	public static Vector<JoglVectord3> GenerateGeometry3D(List<JoglVectord3> pts, double yOff, double width, double arrowW, double arrowL) {
		Vector<JoglVectord3> v = new Vector<JoglVectord3>();
		int n = pts.size();
		if (n < 2)
			return v;
		JoglVectord3 up = new JoglVectord3(0, 1, 0), lift = new JoglVectord3(0, yOff, 0);
		JoglVectord3 end = pts.get(n - 1), dir = JoglVectord3.Normal(Flat(JoglVectord3.Subtract(end, pts.get(n - 2))));
		double lastLen = Flat(JoglVectord3.Subtract(end, pts.get(n - 2))).getMagnitude();
		JoglVectord3 neck = JoglVectord3.Subtract(end, JoglVectord3.Multiply(dir, Math.min(arrowL, lastLen)));
		for (int i = 0; i < n - 1; i++) {
			JoglVectord3 a = Flat(pts.get(i)), b = i == n - 2 ? Flat(neck) : Flat(pts.get(i + 1));
			JoglVectord3 side = JoglVectord3.Multiply(JoglVectord3.Normal(JoglVectord3.Cross(up, JoglVectord3.Subtract(b, a))), width * 0.5);
			JoglVectord3 a0 = JoglVectord3.Add(JoglVectord3.Add(a, side), lift), a1 = JoglVectord3.Add(JoglVectord3.Subtract(a, side), lift);
			JoglVectord3 b0 = JoglVectord3.Add(JoglVectord3.Add(b, side), lift), b1 = JoglVectord3.Add(JoglVectord3.Subtract(b, side), lift);
			v.add(a0); v.add(b1); v.add(b0);
			v.add(a0); v.add(a1); v.add(b1);
		}
		JoglVectord3 side = JoglVectord3.Multiply(JoglVectord3.Normal(JoglVectord3.Cross(up, dir)), arrowW * 0.5);
		v.add(JoglVectord3.Add(JoglVectord3.Add(Flat(neck), side), lift));
		v.add(JoglVectord3.Add(JoglVectord3.Subtract(Flat(neck), side), lift));
		v.add(JoglVectord3.Add(Flat(end), lift));
		return v;
	}

	private static JoglVectord3 Flat(JoglVectord3 p) {
		return new JoglVectord3(p.getX(), 0, p.getZ());
	}
}
