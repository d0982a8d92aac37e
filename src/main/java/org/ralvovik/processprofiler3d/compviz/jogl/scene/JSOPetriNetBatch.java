package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglModelStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.JoglTextRenderer;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Merges the meshes of a subnet's places, transitions and arcs into one net-local mesh and keeps the
 * vertex range of each element, so every element is drawn in its current colour: node tops in the
 * second default colour unless highlighted or an invisible transition, node sides and arcs in the
 * element colour. The
 * transition labels are drawn over it.
 */
public class JSOPetriNetBatch {
	private final JSOSubNet snet;
	private JoglMesh mesh;
	/**
	 * Negating x and z turns a point half round the y axis: (x, y, z) becomes (-x, y, -z).
	 */
	private static final JoglMatrixd4x4 halfTurn = JoglMatrixd4x4.CreateIdentity();
	static {
		halfTurn.SetValue(0, 0, -1);
		halfTurn.SetValue(2, 2, -1);
	}
	private final Vector<Part> parts = new Vector<Part>();

	/** Vertex range [start, end) of one element; [start, top) is the top face of a node. */
	private static class Part {
		JoglSceneObject el;
		int start, top, end;
	}

	public JSOPetriNetBatch(JoglPanel panel, JSOSubNet snet) {
		this.snet = snet;
	}

	/**
	 * Rebuilds the mesh and the ranges from scratch, in element order. Only nodes and arcs go in;
	 * other elements are skipped. Node meshes are shifted by the node position, while arc meshes
	 * are taken as they are.
	 */
	public void BuildScene() {
		mesh = new JoglMesh(GL.GL_TRIANGLES);
		parts.clear();
		for (JoglSceneObject jso : snet.getElements()) {
			JoglMesh m;
			JoglVectord3 off = JoglVectord3.ZERO;
			if (jso instanceof JSOPnNode) {
				m = ((JSOPnNode) jso).getMesh();
				off = ((JSOPnNode) jso).getPosition();
			} else if (jso instanceof JSOPnEdge)
				m = ((JSOPnEdge) jso).getMesh();
			else
				continue;
			Part p = new Part();
			p.el = jso;
			p.start = mesh.getNumVerts();
			mesh.addVerts(m, off);
			p.end = mesh.getNumVerts();
			// Arcs get no top range (top == start), so their whole range is drawn in the element
			// colour.
			p.top = jso instanceof JSOPnNode ? p.start + TopVerts(m) : p.start;
			parts.add(p);
		}
	}

	/** Number of leading vertices whose triangles lie at the mesh's greatest height. */
	private static int TopVerts(JoglMesh m) {
		double[] v = m.getVerts();
		double top = Double.NEGATIVE_INFINITY;
		for (int i = 1; i < v.length; i += 3)
			top = Math.max(top, v[i]);
		int n = 0;
		// The bound keeps the third vertex of the triangle inside the array.
		while (n + 3 <= v.length / 3 && v[3 * n + 1] == top && v[3 * n + 4] == top && v[3 * n + 7] == top)
			n += 3;
		return n;
	}

	/**
	 * Only nodes and arcs reach here, since BuildScene skips everything else.
	 */
	private static JoglVectord4 ColorOf(JoglSceneObject jso) {
		return jso instanceof JSOPnNode ? ((JSOPnNode) jso).getColor() : ((JSOPnEdge) jso).getColor();
	}

	private static void SetColor(GraphicsPipeline pipe, JoglVectord4 c) {
		pipe.gl.glColor4d(c.getX(), c.getY(), c.getZ(), c.getW());
	}

	public void DrawObject(GraphicsPipeline pipe) {
		if (mesh == null)
			return;
		for (Part p : parts) {
			JoglVectord4 c = ColorOf(p.el);
			if (p.top > p.start) {
				boolean bSilent = p.el instanceof JSOPnTransition && ((JSOPnTransition) p.el).orgTransition.isInvisible();
				// This is a reference comparison, so only the shared default instance is swapped
				// for the second default colour. Invisible transitions keep their own colour on
				// top.
				SetColor(pipe, c == JoglModelStyle.defaultColor && !bSilent ? JoglModelStyle.defaultColor2 : c);
				mesh.draw(pipe, p.start, p.top);
			}
			SetColor(pipe, c);
			mesh.draw(pipe, p.top, p.end);
		}
		// Resets to white so the labels are not tinted by the last element's colour.
		pipe.gl.glColor4d(1, 1, 1, 1);
		// The text renderer lays glyphs out towards -x with their tops towards +z, while the scene
		// keeps the layout's x and y as x and z: each label is turned half round its upright axis
		// to read along the layout.
		for (JoglSceneObject jso : snet.getElements())
			if (jso instanceof JoglTextRenderer) {
				JoglVectord3 p = ((JoglTextRenderer) jso).getPosition();
				// Translating there and back makes the half turn pivot about the label's own
				// position rather than the net origin.
				pipe.transform.Push();
				pipe.transform.Translated(p.getX(), p.getY(), p.getZ());
				pipe.transform.MultMatrix(halfTurn);
				pipe.transform.Translated(-p.getX(), -p.getY(), -p.getZ());
				jso.DrawObject(pipe);
				pipe.transform.Pop();
			}
	}

	/** Silhouette of the subnet in white, for the screen mask. */
	public void DrawMask(GraphicsPipeline pipe) {
		if (mesh == null)
			return;
		pipe.gl.glColor4d(1, 1, 1, 1);
		mesh.draw(pipe);
	}

	/**
	 * One OBJ object per element in absolute coordinates: node tops in "ModelElementWhite" (black for
	 * an invisible transition, as drawn), node sides and arcs in "ModelElementBlack".
	 */
	public void Export(JoglScene scene, OBJWriter out) {
		// Before BuildScene or after Dispose there is nothing to write.
		if (mesh == null)
			return;
		double[] v = mesh.getVerts();
		for (int k = 0; k < parts.size(); k++) {
			Part p = parts.get(k);
			boolean bSilent = p.el instanceof JSOPnTransition && ((JSOPnTransition) p.el).orgTransition.isInvisible();
			// The number k is the element's index in the batch, not an id of the model.
			out.WriteNewObject((p.el instanceof JSOPnPlace ? "Place " : p.el instanceof JSOPnTransition ? "Transition " : "Arc ") + k);
			for (int i = p.start; i < p.end; i += 3) {
				// The material changes only where the range starts and where the top face ends.
				// For arcs both points coincide, so they get black only.
				if (i == p.start || i == p.top)
					out.WriteUseMtl(i < p.top && !bSilent ? "ModelElementWhite" : "ModelElementBlack");
				int[] f = new int[3];
				for (int j = 0; j < 3; j++)
					f[j] = out.WriteVertex(snet.relativeToAbsolute(new JoglVectord3(v[3 * (i + j)], v[3 * (i + j) + 1], v[3 * (i + j) + 2])));
				out.WriteFaceTri(f[0], f[1], f[2]);
			}
		}
	}

	public void Dispose(GraphicsPipeline pipe) {
		// DrawObject, DrawMask and Export do nothing until BuildScene runs again.
		mesh = null;
		parts.clear();
	}
}
