package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglModelStyle;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * A place or transition of a subnet, in net-local coordinates: the layout lies in the X/Z plane and
 * the node stands as a block of height NODE_HEIGHT on the ground at NODE_BASE. Its mesh is drawn by
 * the subnet's batch at the node's position.
 */
public abstract class JSOPnNode extends JoglSceneObject {
	/**
	 * The block spans y = -5 to -3 relative to the node position's y.
	 */
	public static final double NODE_BASE = -5.0, NODE_HEIGHT = 2.0;

	private JoglVectord3 position = JoglVectord3.ZERO;
	private JoglVectord2 size = JoglVectord2.ZERO;
	/**
	 * This stays null until setPosition or setSize is called.
	 */
	private JoglAABB aabb;
	private JSOSubNet parentNet;
	private JoglMesh mesh;
	private JoglVectord4 color = JoglModelStyle.defaultColor;

	public abstract PetrinetNode getOrgNode();

	public JoglVectord3 getPosition() { return position; }

	public void setPosition(JoglVectord3 p) {
		position = p;
		UpdateAABB();
	}

	public JoglVectord2 getSize() { return size; }

	public void setSize(float w, float h) {
		size = new JoglVectord2(w, h);
		UpdateAABB();
	}

	public void UpdateAABB() {
		// Size x is the width along X, and size y is the depth along Z. For a position (10, 0, 20)
		// and size 8×4, the box runs from (6, -5, 18) to (14, -3, 22).
		JoglVectord3 half = new JoglVectord3(size.getX() * 0.5, 0, size.getY() * 0.5);
		aabb = new JoglAABB(JoglVectord3.Add(JoglVectord3.Subtract(position, half), new JoglVectord3(0, NODE_BASE, 0)),
				JoglVectord3.Add(JoglVectord3.Add(position, half), new JoglVectord3(0, NODE_BASE + NODE_HEIGHT, 0)));
	}

	@Override
	public JoglAABB getAABB() { return aabb; }

	public JSOSubNet getParentNet() { return parentNet; }
	public void setParentNet(JSOSubNet n) { parentNet = n; }
	public JoglMesh getMesh() { return mesh; }
	public void setMesh(JoglMesh m) { mesh = m; }
	public JoglVectord4 getColor() { return color; }
	public void setColor(JoglVectord4 c) { color = c; }
}
