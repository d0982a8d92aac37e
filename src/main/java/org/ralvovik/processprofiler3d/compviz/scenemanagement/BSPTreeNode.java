package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Either an inner node (plane with front and back subtrees) or a leaf (leafs not null).
 */
public class BSPTreeNode {
	public BSPTreeNode front;
	public BSPTreeNode back;
	public BSPPlane plx;
	public Vector<JSOSubNet> leafs;

	/** Appends the subnets far from the eye first. */
	void Traverse(JoglVectord3 eye, Vector<JSOSubNet> out) {
		if (leafs != null) {
			out.addAll(leafs);
			return;
		}
		// An eye exactly on the plane counts as in front, so the back subtree is drawn first.
		boolean inFront = plx.Distance(eye) >= 0;
		BSPTreeNode far = inFront ? back : front, near = inFront ? front : back;
		if (far != null)
			far.Traverse(eye, out);
		if (near != null)
			near.Traverse(eye, out);
	}
}
