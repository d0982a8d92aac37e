package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * A transition: a box of the layout's width and depth, labelled with the transition's label.
 */
public class JSOPnTransition extends JSOPnNode {
	public Transition orgTransition;
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}

	@Override
	public PetrinetNode getOrgNode() {
		return orgTransition;
	}

	/**
	 * True when a subnet of the parent net hangs below this transition.
	 */
	public boolean hasSubnet() {
		// This needs the parent net to be set. The match is by identity.
		for (JSOSubNet sn : getParentNet().getChildSubNets())
			if (sn.getParent() == this)
				return true;
		return false;
	}

	/**
	 * Triangles of a box around the origin from y = yOffset to yOffset + height: the top first, then
	 * the four sides.
	 */
	public static Vector<JoglVectord3> GenerateGeometry3D(double w, double h, double height, double yOffset) {
		Vector<JoglVectord3> v = new Vector<JoglVectord3>();
		double x = w * 0.5, z = h * 0.5, top = yOffset + height;
		JoglVectord3[] c = { new JoglVectord3(-x, 0, -z), new JoglVectord3(-x, 0, z), new JoglVectord3(x, 0, z), new JoglVectord3(x, 0, -z) };
		v.add(new JoglVectord3(-x, top, -z));
		v.add(new JoglVectord3(-x, top, z));
		v.add(new JoglVectord3(x, top, z));
		v.add(new JoglVectord3(-x, top, -z));
		v.add(new JoglVectord3(x, top, z));
		v.add(new JoglVectord3(x, top, -z));
		for (int i = 0; i < 4; i++)
			AddQuad(v, c[(i + 1) % 4], c[i], yOffset, top);
		return v;
	}

	/** Adds the upright quad over the ground segment a-b (y ignored) from y0 to y1. */
	static void AddQuad(Vector<JoglVectord3> v, JoglVectord3 a, JoglVectord3 b, double y0, double y1) {
		JoglVectord3 a0 = new JoglVectord3(a.getX(), y0, a.getZ()), a1 = new JoglVectord3(a.getX(), y1, a.getZ());
		JoglVectord3 b0 = new JoglVectord3(b.getX(), y0, b.getZ()), b1 = new JoglVectord3(b.getX(), y1, b.getZ());
		v.add(a0);
		v.add(b0);
		v.add(b1);
		v.add(a0);
		v.add(b1);
		v.add(a1);
	}
}
