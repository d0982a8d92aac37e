/*
 * Pickable handle on one bend point of an arc. The constructor and UpdateAABB build a collision
 * box 6 units wide, centred 2.5 below the stored position. DrawObject draws a red cube of the same
 * size and centre, but only between Show and Hide. setPosition does not move the box, so after
 * setting a position UpdateAABB has to be called, as JSOPnEdge.setPoints does.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialEdgeVertex;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Handle on a bend point of an arc (vertexId = index of the bend in the layout's edge points); drawn
 * as a small red box while shown, i.e. while selected.
 */
public class JSOPnEdgeVertex extends JoglSceneObject {
	/**
	 * This is half the cube's edge, so both the box and the drawn cube are 6 units across.
	 */
	private static final double HALF = 3.0;
	private static MaterialEdgeVertex mat = new MaterialEdgeVertex();

	public JSOPnEdge myEdge;
	public int vertexId;
	private JoglVectord3 position;
	private JoglAABB aabb;
	private boolean bShown = false;

	public JSOPnEdgeVertex(JSOPnEdge edge, int vertexId, JoglVectord3 pos) {
		myEdge = edge;
		this.vertexId = vertexId;
		setPosition(pos);
		UpdateAABB();
	}

	public JoglVectord3 getPosition() { return position; }
	public void setPosition(JoglVectord3 p) { position = p; }

	public void UpdateAABB() {
		JoglVectord3 h = new JoglVectord3(HALF, HALF, HALF);
		// This centre must match the one used in DrawObject, so that picking hits exactly what is
		// drawn.
		JoglVectord3 c = new JoglVectord3(position.getX(), position.getY() - 2.5, position.getZ());
		aabb = new JoglAABB(JoglVectord3.Subtract(c, h), JoglVectord3.Add(c, h));
	}

	@Override
	public JoglAABB getAABB() { return aabb; }

	public JSOSubNet getParentNet() { return myEdge.getParentNet(); }

	public void Show() { bShown = true; }
	public void Hide() { bShown = false; }

	/** Emits the six faces (counter-clockwise from outside) of the cube around c, inside glBegin(GL_QUADS). */
	static void AddBox(GL2 gl, JoglVectord3 c, double half) {
		for (int f = 0; f < 6; f++) {
			// Faces come in pairs per axis: f = 0 is the +x face and f = 1 the -x face; f = 2 and
			// 3 are ±y; f = 4 and 5 are ±z.
			int a = f / 2, s = f % 2 == 0 ? 1 : -1;
			for (int k = 0; k < 4; k++) {
				double[] p = { c.getX(), c.getY(), c.getZ() };
				p[a] += s * half;
				// For k = 0..3 the offsets on the other two axes run (-h,-h), (+h,-h), (+h,+h),
				// (-h,+h). On a negative face s flips the first offset, which mirrors the order.
				p[(a + 1) % 3] += (k == 0 || k == 3 ? -half : half) * s;
				p[(a + 2) % 3] += k < 2 ? -half : half;
				gl.glVertex3d(p[0], p[1], p[2]);
			}
		}
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		// A hidden handle draws nothing, but its box still exists for picking.
		if (!bShown)
			return;
		pipe.PushPipelineState(mat);
		pipe.gl.glBegin(GL2.GL_QUADS);
		AddBox(pipe.gl, new JoglVectord3(position.getX(), position.getY() - 2.5, position.getZ()), HALF);
		pipe.gl.glEnd();
		pipe.PopPipelineState(mat);
	}
}
