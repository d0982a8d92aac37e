/*
 * The renderer keeps the FontFormat it is given, not a copy, so the setters write into the
 * caller's object. Every setter that changes layout (align, text size, string) rebuilds the mesh
 * at once through BreakLines and LineWidth; colour and position only take effect at draw time and
 * need no rebuild. The font is fetched once in the constructor, its texture on each draw.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiTextRenderer;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Screen-space text of a label, one quad per visible character from the "DefaultFont" atlas. The
 * mesh is built around the anchor (y up): align 0 centres the text on it, 1 starts the text at it,
 * 2 ends the text at it; lines are stacked downwards and centred vertically. Drawing moves the mesh
 * to the position and scales it by forceScale.
 */
public class JoglGuiTextRenderer {
	/**
	 * Static, so one material is shared by every text renderer.
	 */
	private static MaterialGuiTextRenderer matTR = new MaterialGuiTextRenderer();

	private FontFormat textFormat;
	private FontData font;
	private JoglTexturedMesh mesh;
	/**
	 * Starts empty, so the constructor's build gives one empty line and no quads.
	 */
	private String str = "";
	/**
	 * 0 turns wrapping off in BreakLines.
	 */
	private double maxWidth = 0.0;
	private JoglVectord3 position = new JoglVectord3(0.0, 0.0, 0.0);
	/**
	 * Scales about the anchor, since DrawObject applies it before the translation.
	 */
	public double forceScale = 1.0;

	public JoglGuiTextRenderer(FontFormat ff) {
		textFormat = ff;
		font = (FontData) JoglResourceManager.GetResource("DefaultFont");
		BuildMesh();
	}

	public int getAlign() { return textFormat.align; }

	public void setAlign(int a) {
		textFormat.align = a;
		BuildMesh();
	}

	/**
	 * No rebuild: the colour is read only in DrawObject.
	 */
	public void setColor(float r, float g, float b) { textFormat.setColor(r, g, b); }
	public void setColor(JoglVectord3 v) { textFormat.setColor((float) v.getX(), (float) v.getY(), (float) v.getZ()); }

	public JoglTexturedMesh getMesh() { return mesh; }
	public void setPosition(double x, double y, double z) { position = new JoglVectord3(x, y, z); }

	public void setTextSize(float tx, float ty) {
		textFormat.width = tx;
		textFormat.height = ty;
		BuildMesh();
	}

	public FontFormat getTextFormat() { return textFormat; }
	public String getString() { return str; }

	/**
	 * Single line.
	 */
	public void setString(String s) {
		setString(s, 0.0);
	}

	/**
	 * Wrapped at spaces to lines no wider than maxWidth (0: no wrapping).
	 */
	public void setString(String s, double maxWidth) {
		str = s;
		this.maxWidth = maxWidth;
		BuildMesh();
	}

	/**
	 * Counts non-space characters, which is the number of quads produced.
	 */
	public static int getCharNum(String s) {
		// Matches BuildMesh, which emits a quad for every character other than a space.
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != ' ')
				n++;
		return n;
	}

	/**
	 * Adds each glyph width plus the gap after it, then removes the last gap; with glyphs of 0.02
	 * and a gap of 0.005, "ab" gives 0.02 + 0.005 + 0.02 + 0.005 - 0.005 = 0.045. An empty line
	 * gives 0.
	 */
	private double LineWidth(String line, FontFormat ff) {
		double w = 0.0;
		for (int i = 0; i < line.length(); i++)
			w += font.GetCharWidth(line.charAt(i), ff.width) + ff.tweenChars * ff.width;
		return Math.max(0.0, w - ff.tweenChars * ff.width);
	}

	/**
	 * Greedy: a word moves to a new line only when the current line is not empty, so a single word
	 * wider than maxWidth stays whole on its own line. Repeated spaces give empty words that are
	 * kept as spaces; trailing spaces are dropped by split. At least one line is always returned.
	 */
	private Vector<String> BreakLines(String s, FontFormat ff, double maxWidth) {
		Vector<String> lines = new Vector<String>();
		String line = "";
		for (String word : s.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (maxWidth > 0.0 && !line.isEmpty() && LineWidth(next, ff) > maxWidth) {
				lines.add(line);
				next = word;
			}
			line = next;
		}
		lines.add(line);
		return lines;
	}

	/**
	 * Width of the widest line and height of all lines.
	 */
	public JoglVectord2 MeasureText(String s, FontFormat ff, double maxWidth) {
		// Uses the given format rather than the renderer's own, with the same line breaking as
		// BuildMesh.
		Vector<String> lines = BreakLines(s, ff, maxWidth);
		double w = 0.0;
		for (String l : lines)
			w = Math.max(w, LineWidth(l, ff));
		return new JoglVectord2(w, lines.size() * ff.height);
	}

	public JoglVectord2 MeasureText(String s, FontFormat ff) {
		return MeasureText(s, ff, 0.0);
	}

	private void BuildMesh() {
		Vector<String> lines = BreakLines(str, textFormat, maxWidth);
		Vector<JoglVectord3> verts = new Vector<JoglVectord3>();
		Vector<JoglVectord2> uvs = new Vector<JoglVectord2>();
		double h = textFormat.height;
		// Starts at the first line's centre so the block is centred on the anchor: three lines of
		// height 0.1 sit at 0.1, 0 and -0.1.
		double y = (lines.size() - 1) * h * 0.5;
		for (String line : lines) {
			double x = 0.0;
			// ALIGN_LEFT keeps x at 0, so the text starts at the anchor.
			if (textFormat.align == FontFormat.ALIGN_CENTER)
				x = -LineWidth(line, textFormat) * 0.5;
			else if (textFormat.align == FontFormat.ALIGN_RIGHT)
				x = -LineWidth(line, textFormat);
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				// Spaces get a width too, so they advance x without adding a quad.
				double w = font.GetCharWidth(c, textFormat.width);
				if (c != ' ') {
					// cell (c - 32) of the 16 x 16 atlas, rows from the top, trimmed by the margins
					int cell = c - 32;
					double u0 = (cell % 16) / 16.0 + font.GetCharLeft(c);
					double u1 = (cell % 16 + 1) / 16.0 - font.GetCharRight(c);
					double v0 = 1.0 - (cell / 16) / 16.0;
					double v1 = v0 - 1.0 / 16.0;
					// Corners run top-left, top-right, bottom-right, bottom-left, matching the
					// order of the texture coordinates below.
					verts.add(new JoglVectord3(x, y + h * 0.5, 0.0));
					verts.add(new JoglVectord3(x + w, y + h * 0.5, 0.0));
					verts.add(new JoglVectord3(x + w, y - h * 0.5, 0.0));
					verts.add(new JoglVectord3(x, y - h * 0.5, 0.0));
					uvs.add(new JoglVectord2(u0, v0));
					uvs.add(new JoglVectord2(u1, v0));
					uvs.add(new JoglVectord2(u1, v1));
					uvs.add(new JoglVectord2(u0, v1));
				}
				// The gap follows every character, spaces included, as in LineWidth.
				x += w + textFormat.tweenChars * textFormat.width;
			}
			y -= h;
		}
		// 7 = GL_QUADS
		mesh = new JoglTexturedMesh(GL2.GL_QUADS, Math.max(verts.size(), 1));
		mesh.setVerts(verts);
		mesh.setTexCoords(uvs);
		mesh.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(verts.size()));
	}

	public void DrawObject(GraphicsPipeline pipe) {
		pipe.transform.Push();
		// Translation times scale: the mesh is scaled in its own space around the anchor, then
		// moved to the position.
		pipe.transform.MultMatrix(JoglMatrixd4x4.Multiply(JoglMatrixd4x4.CreateTranslation(position), JoglMatrixd4x4.CreateScale(forceScale)));

		JoglTexture tex = font.getTexture(pipe);
		tex.Bind(pipe);
		pipe.PushPipelineState(matTR);
		// Alpha is fixed at 1; only the RGB comes from the format.
		matTR.DrawColor(textFormat.colorR, textFormat.colorG, textFormat.colorB, 1.0f);

		mesh.draw(pipe);

		pipe.PopPipelineState(matTR);
		tex.Unbind(pipe);
		pipe.transform.Pop();
	}
}
