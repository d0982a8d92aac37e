package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * A place: a disc (cylinder with NumVerts sides) of the layout's width and depth.
 */
public class JSOPnPlace extends JSOPnNode {
	public Place orgPlace;
	/**
	 * This is the number of sides. Setting it only stores the count and leaves the mesh alone.
	 */
	public int NumVerts;

	public JSOPnPlace(int numVerts) {
		NumVerts = numVerts;
	}

	public void setNumVerts(int n) {
		NumVerts = n;
	}

	@Override
	public PetrinetNode getOrgNode() {
		return orgPlace;
	}

	/**
	 * Triangles of a cylinder around the origin from y = yOffset to yOffset + height: the top disc
	 * first, then the side.
	 */
	public static Vector<JoglVectord3> GenerateGeometry3D(double w, double h, double height, double yOffset, int numVerts) {
		Vector<JoglVectord3> v = new Vector<JoglVectord3>();
		double top = yOffset + height;
		for (int i = 0; i < numVerts; i++) {
			double a0 = 2 * Math.PI * i / numVerts, a1 = 2 * Math.PI * (i + 1) / numVerts;
			v.add(new JoglVectord3(0, top, 0));
			v.add(new JoglVectord3(Math.cos(a1) * w * 0.5, top, Math.sin(a1) * h * 0.5));
			v.add(new JoglVectord3(Math.cos(a0) * w * 0.5, top, Math.sin(a0) * h * 0.5));
		}
		for (int i = 0; i < numVerts; i++) {
			double a0 = 2 * Math.PI * i / numVerts, a1 = 2 * Math.PI * (i + 1) / numVerts;
			JoglVectord3 p0 = new JoglVectord3(Math.cos(a0) * w * 0.5, 0, Math.sin(a0) * h * 0.5);
			JoglVectord3 p1 = new JoglVectord3(Math.cos(a1) * w * 0.5, 0, Math.sin(a1) * h * 0.5);
			JSOPnTransition.AddQuad(v, p0, p1, yOffset, top);
		}
		return v;
	}
}
