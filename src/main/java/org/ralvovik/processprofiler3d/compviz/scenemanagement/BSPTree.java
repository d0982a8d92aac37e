package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * Back-to-front order of subnets for alpha blending. Build separates the subnets of one level (all
 * at one height) by vertical planes between their pedestal rectangles.
 */
public class BSPTree {
	public BSPTreeNode root;

	/** False when some subnets cannot be separated (their pedestals overlap). */
	public boolean Build(Vector<JSOSubNet> layer) {
		root = Split(layer);
		return root != null;
	}

	private static BSPTreeNode Split(Vector<JSOSubNet> nets) {
		BSPTreeNode node = new BSPTreeNode();
		// An empty list makes no leaf and finds no split, so it returns null and Build reports
		// false.
		if (nets.size() == 1) {
			node.leafs = new Vector<JSOSubNet>(nets);
			return node;
		}
		// This tries a split along world x first, then along z.
		for (int axis = 0; axis < 2; axis++) {
			final int a = axis;
			Vector<JSOSubNet> sorted = new Vector<JSOSubNet>(nets);
			Collections.sort(sorted, new Comparator<JSOSubNet>() {
				@Override
				public int compare(JSOSubNet n1, JSOSubNet n2) {
					return Double.compare(Low(n1, a), Low(n2, a));
				}
			});
			// reach is the highest upper edge among the first k sorted pedestals. A split exists
			// where it does not pass the next lower edge, and touching edges count. Example: x
			// ranges [0,4] and [5,9] put the plane at x = 4.5.
			double reach = Double.NEGATIVE_INFINITY;
			for (int k = 1; k < sorted.size(); k++) {
				reach = Math.max(reach, High(sorted.get(k - 1), a));
				double next = Low(sorted.get(k), a);
				if (reach <= next) {
					// Both halves must split down to leaves, or the whole tree fails.
					BSPTreeNode back = Split(new Vector<JSOSubNet>(sorted.subList(0, k)));
					BSPTreeNode front = Split(new Vector<JSOSubNet>(sorted.subList(k, sorted.size())));
					if (back == null || front == null)
						return null;
					// The normal points towards larger coordinates, so the lower-side subnets form
					// the back subtree.
					node.plx = new BSPPlane(a == 0 ? new JoglVectord3(1, 0, 0) : new JoglVectord3(0, 0, 1), (reach + next) * 0.5);
					node.front = front;
					node.back = back;
					return node;
				}
			}
		}
		return null;
	}

	/** Lower edge of the pedestal along world x (axis 0) or z (axis 1). */
	private static double Low(JSOSubNet n, int axis) {
		JoglVectord4 r = n.ped.getPedestalMaxRect();
		// Read this way, getX and getY are the rectangle's centre and getZ and getW its
		// half-extents. Example: (10, 2, 3, 1) spans x 7..13 and z 1..3.
		return axis == 0 ? r.getX() - r.getZ() : r.getY() - r.getW();
	}

	private static double High(JSOSubNet n, int axis) {
		JoglVectord4 r = n.ped.getPedestalMaxRect();
		return axis == 0 ? r.getX() + r.getZ() : r.getY() + r.getW();
	}

	/** Appends the subnets in drawing order: far side of each plane from the camera first. */
	public void Traverse(JoglCamera cam, Vector<JSOSubNet> out) {
		// Without a built root, nothing is appended.
		if (root != null)
			root.Traverse(cam.GetPosition(), out);
	}
}
