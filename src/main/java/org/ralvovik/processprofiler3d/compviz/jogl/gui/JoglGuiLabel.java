/*
 * Draws a text label with an optional solid background quad: text work goes to a
 * JoglGuiTextRenderer, while the background rectangle is a four-vertex colored mesh loaded once
 * into a VAODrawer. Setters only record new state and raise bUpdateVerts or bUpdateColors. On its
 * first background draw, DrawObject creates the VAO and the shared colored shader, and after that
 * it re-uploads only the flagged vertex or color buffer before drawing. Alignment and padding
 * decide where the text renderer is anchored inside the rectangle, and that anchor is recomputed
 * whenever rect, padding or alignment change.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultColored;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiLabel extends JoglGuiObject {

	/**
	 * Created by the only constructor, so every delegating method can dereference it; it holds the
	 * string, font format, text color and text mesh.
	 */
	private JoglGuiTextRenderer textRenderer;

	/**
	 * The background defaults to opaque black; its alpha also decides whether the background is
	 * drawn at all.
	 */
	private float bgcolorR = 0.0f;
	private float bgcolorG = 0.0f;
	private float bgcolorB = 0.0f;
	private float bgcolorA = 1.0f;

	/**
	 * Layout rectangle used for text anchoring, hit testing and the background quad; setRect
	 * replaces it rather than mutating it.
	 */
	private JoglScreenRect rect = new JoglScreenRect(0.0f, 0.0f, 1.0f, 1.0f);
	private float padding = 0.0f;

	/**
	 * Off by default, so IsInside reports no hit until setCanTouch(true) is called.
	 */
	private boolean bCanTouch = false;

	public int getAlign() {
		return textRenderer.getAlign();
	}

	public void setAlign(int a) {
		// The renderer must hold the new alignment first, because updateAlignment reads it back
		// from there.
		textRenderer.setAlign(a);
		updateAlignment();

		bUpdateVerts = true;
	}

	/**
	 * Keeps the current alpha; only the four-argument and vector-4 overloads change it.
	 */
	public void setBackColor(float r, float g, float b) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;

		// Only flags the change; the GPU color buffer is rewritten on the next DrawObject, so no
		// GL context is needed here.
		bUpdateColors = true;
	}

	public void setBackColor(float r, float g, float b, float a) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
		bgcolorA = a;

		bUpdateColors = true;
	}

	public void setBackColor(JoglVectord3 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();

		bUpdateColors = true;
	}

	public void setBackColor(JoglVectord4 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
		// Alpha is taken from component index 3 of the vector.
		bgcolorA = (float) v.getValue(3);

		bUpdateColors = true;
	}

	@Override
	public boolean getCanTouch() {
		return bCanTouch;
	}

	public void setCanTouch(boolean b) {
		bCanTouch = b;
	}

	public void setColor(float r, float g, float b) {
		// Text color lives in the renderer; no background flag is raised because the quad is
		// unaffected.
		textRenderer.setColor(r, g, b);
	}

	public void setColor(JoglVectord3 v) {
		textRenderer.setColor(v);
	}

	public JoglVectord4 getRect() {
		return rect.getRect();
	}

	public void setRect(float x, float y, float w, float h) {
		rect = new JoglScreenRect(x, y, w, h);
		updateAlignment();

		bUpdateVerts = true;
	}

	public void setRect(JoglVectord4 v) {
		rect = new JoglScreenRect(v);
		updateAlignment();

		bUpdateVerts = true;
	}

	// in case you want to change the font scale behind the scenes without
	// affecting the layout
	public double forceScale = 1.0;

	/**
	 * The label's copy scales the background quad in GenerateGeometry, while the renderer's copy
	 * scales the text; neither changes rect, so alignment and hit testing keep the unscaled
	 * layout.
	 */
	public void setForceScale(double fs) {
		forceScale = fs;
		textRenderer.forceScale = fs;

		bUpdateVerts = true;

	}

	public JoglTexturedMesh getTextMesh() {
		return textRenderer.getMesh();
	}

	/**
	 * Anchors the text vertically at the rect's middle in every case, and horizontally at the
	 * center, at the left edge plus padding, or at the right edge minus padding; any other
	 * alignment value leaves the previous position untouched. Example: left 0.2, width 0.4, top
	 * 0.1, height 0.2 with ALIGN_CENTER gives (0.4, 0.2).
	 */
	private void updateAlignment() {
		int align = textRenderer.getAlign();

		if (align == FontFormat.ALIGN_CENTER) { // centered text
			textRenderer.setPosition(rect.getLeft() + rect.getWidth() * 0.5,
					rect.getTop() + rect.getHeight() * 0.5, 0.0);
		} else if (align == FontFormat.ALIGN_LEFT) {
			textRenderer.setPosition(rect.getLeft() + padding, rect.getTop()
					+ rect.getHeight() * 0.5, 0.0);
		} else if (align == FontFormat.ALIGN_RIGHT) {
			textRenderer.setPosition(rect.getRight() - padding, rect.getTop()
					+ rect.getHeight() * 0.5, 0.0);
		}
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float p) {
		padding = p;
		updateAlignment();

		bUpdateVerts = true;
	}

	public void setTextSize(float tx, float ty) {
		textRenderer.setTextSize(tx, ty);
	}

	/**
	 * Measures with the renderer's current font format, so the result follows whatever format the
	 * label already uses.
	 */
	public JoglVectord2 MeasureText(String s) {
		FontFormat ff = textRenderer.getTextFormat();

		return textRenderer.MeasureText(s, ff);
	}

	public JoglVectord2 MeasureText(String s, double mwidth) {
		FontFormat ff = textRenderer.getTextFormat();

		return textRenderer.MeasureText(s, ff, mwidth);
	}

	public JoglGuiLabel(FontFormat ff) {
		textRenderer = new JoglGuiTextRenderer(ff);
	}

	public String getText() {
		return textRenderer.getString();
	}

	public void setText(String s) {
		textRenderer.setString(s);
	}

	public void setText(String s, double mwidth) {
		textRenderer.setString(s, mwidth);
	}

	/**
	 * Both conditions must hold: touch enabled and the point inside rect, in the same coordinate
	 * space as rect.
	 */
	public boolean IsInside(float x, float y) {
		if (bCanTouch && rect.IsInside(x, y))
			return true;
		return false;
	}

	/**
	 * Builds the corners around the rect's center with half extents scaled by forceScale, in the
	 * order (rleft, rtop), (rright, rtop), (rright, rbottom), (rleft, rbottom), which forms one
	 * GL_QUADS quad. Example: center x 0.5, width 0.4 and forceScale 1.5 give hwidth 0.3, so x
	 * runs from 0.2 to 0.8.
	 */
	private Vector<JoglVectord3> GenerateGeometry() {
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();

		JoglVectord2 rcenter = rect.getCenter();
		float hwidth = (float)(rect.getWidth() * 0.5 * forceScale);
		float hheight = (float)(rect.getHeight() * 0.5 * forceScale);

		float rleft = (float) (rcenter.getX() - hwidth);
		float rright = (float) (rcenter.getX() + hwidth);
		float rtop = (float) (rcenter.getY() - hheight);
		float rbottom = (float) (rcenter.getY() + hheight);

		lst.add(new JoglVectord3(rleft, rtop, 0.0));
		lst.add(new JoglVectord3(rright, rtop, 0.0));
		lst.add(new JoglVectord3(rright, rbottom, 0.0));
		lst.add(new JoglVectord3(rleft, rbottom, 0.0));

		return lst;
	}

	/**
	 * Repeats one color for each corner, giving a flat fill; there must be as many entries as
	 * vertices.
	 */
	private Vector<JoglVectord4> GenerateColors() {
		Vector<JoglVectord4> lst = new Vector<JoglVectord4>();

		lst.add(new JoglVectord4(bgcolorR, bgcolorG, bgcolorB, bgcolorA));
		lst.add(new JoglVectord4(bgcolorR, bgcolorG, bgcolorB, bgcolorA));
		lst.add(new JoglVectord4(bgcolorR, bgcolorG, bgcolorB, bgcolorA));
		lst.add(new JoglVectord4(bgcolorR, bgcolorG, bgcolorB, bgcolorA));

		return lst;
	}

	/**
	 * The full mesh is built only for the initial VAO load; later changes go through the
	 * per-buffer updates below.
	 */
	public JoglColoredMesh CreateMesh() {
		// 7 = GL_QUADS
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		jcm.setVerts(GenerateGeometry());
		jcm.setColors(GenerateColors());
		// Quad indices are generated from the vertex count, which is 4 here.
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm
				.getNumVerts()));

		return jcm;
	}

	// keep track whether to update vertices / colors
	private boolean bUpdateVerts = false;
	private boolean bUpdateColors = false;

	// optimization: we don't really have dynamic meshes
	// so we should hold a mesh drawer, instead of a complete mesh
	private IMeshDrawer vao = null;

	/**
	 * Static, so all labels share one shader, which the first label to draw looks up or creates
	 * under a resource key.
	 */
	private static JoglShader shad = null;

	/**
	 * Static material shared by every label and pushed around each background draw; each label
	 * sets its own alpha on it right before drawing.
	 */
	private static MaterialGuiColoredRect matCR = new MaterialGuiColoredRect();

	/**
	 * Rewrites buffer slot 0 with freshly generated corners; it does nothing while no VAO exists.
	 */
	private void updateVAOVerts(GraphicsPipeline pipe) {
		if (vao != null) {
			vao.UpdateDataBufferJV3(pipe, 0, GenerateGeometry());

		}
	}

	private void updateVAOColors(GraphicsPipeline pipe) {
		if (vao != null) {
			// Slot 1 receives the per-corner colors.
			vao.UpdateDataBufferJV4(pipe, 1, GenerateColors());

		}
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		// When alpha is zero or below, the whole background branch is skipped, including VAO
		// creation, but the text is still drawn.
		if (bVisible) {
			// draw colored rect
			if (bgcolorA > 0.0f) {
				pipe.PushPipelineState(matCR);
				matCR.DrawAlpha(bgcolorA);

				// Here's the contract of this module:
				// we only create the VAO on the GPU here
				// disposal will be done from the outside

				if (vao == null) {
					vao = new VAODrawer();
					vao.LoadMesh(pipe, CreateMesh());

					// The new mesh already reflects the current state, so pending flags are
					// dropped to avoid a redundant upload straight away.
					bUpdateVerts = false;
					bUpdateColors = false;
				}

				if (shad == null) {
					// NOTE: this is the global colored shader
					// so this should not be a problem
					if (JoglResourceManager
							.HasResource("PipelineDefaultColoredShader"))
						shad = (JoglShader) JoglResourceManager
								.GetResource("PipelineDefaultColoredShader");
					else {
						// Created and registered only when no other object has stored the key, so
						// later lookups reuse this instance.
						shad = new JoglShaderPipelineDefaultColored();
						shad.Create(pipe);
						JoglResourceManager.AddResource(
								"PipelineDefaultColoredShader", shad);
					}
				}

				// Uploads come before binding and drawing, so this frame already shows the change.
				if (bUpdateVerts) {
					updateVAOVerts(pipe);
					bUpdateVerts = false;
				}
				if (bUpdateColors) {
					updateVAOColors(pipe);
					bUpdateColors = false;
				}

				shad.Bind(pipe);

				vao.Draw(pipe);

				shad.Unbind(pipe);
				// Pops the state pushed above so the text renderer runs with the previous pipeline
				// state.
				pipe.PopPipelineState(matCR);
			}

			// draw text
			textRenderer.DrawObject(pipe);

		}
	}

}
