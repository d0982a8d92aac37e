package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiMesh;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;

/**
 * A prebuilt mesh of glyph quads (e.g. all lines of a list) drawn at a position with the font
 * texture; an index range (6 per quad) limits drawing to the visible part.
 */
public class JoglGuiMesh extends JoglGuiObject {
	/**
	 * One material is shared by all meshes.
	 */
	private static MaterialGuiMesh matGM = new MaterialGuiMesh();

	private JoglTexturedMesh mesh;
	private JoglTexture tex;
	private IMeshDrawer vao = null;
	private JoglVectord3 position = new JoglVectord3(0.0, 0.0, 0.0);
	private int drawStart = 0;
	private int drawCount;

	public JoglGuiMesh(JoglTexturedMesh mesh, JoglTexture fontTexture) {
		this.mesh = mesh;
		tex = fontTexture;
		if (mesh.getIndexBuffer() == null)
			mesh.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(mesh.getNumVerts()));
		// Four vertices per quad and six indices per quad: 40 vertices give 10 quads and 60
		// indices; leftover vertices are dropped by the integer division.
		drawCount = mesh.getNumVerts() / 4 * 6;
	}

	public void setPosition(double x, double y, double z) { position = new JoglVectord3(x, y, z); }
	public void setPosition(JoglVectord3 v) { position = v; }
	public JoglVectord3 getPosition() { return position; }

	/**
	 * Start and count are in indices, so whole glyphs need multiples of 6.
	 */
	public void setDrawRange(int start, int count) {
		drawStart = start;
		drawCount = count;
	}

	public void Dispose() {
		if (vao != null)
			vao.Dispose();
		vao = null;
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		if (!bVisible)
			return;
		// The VAO is made on the first visible draw, when the pipeline's GL is at hand; after
		// Dispose the next draw builds it again.
		if (vao == null) {
			vao = new VAODrawer();
			vao.LoadMesh(pipe, mesh);
		}
		// the font texture is loaded on the first text draw; this mesh may be made before it
		if (tex == null)
			tex = ((FontData) JoglResourceManager.GetResource("DefaultFont")).getTexture(pipe);

		// The texture and the material state are undone in the reverse order of setting them up.
		pipe.transform.Push();
		pipe.transform.MultMatrix(JoglMatrixd4x4.CreateTranslation(position));
		tex.Bind(pipe);
		pipe.PushPipelineState(matGM);
		vao.Draw(pipe, drawStart, drawCount);
		pipe.PopPipelineState(matGM);
		tex.Unbind(pipe);
		pipe.transform.Pop();
	}
}
