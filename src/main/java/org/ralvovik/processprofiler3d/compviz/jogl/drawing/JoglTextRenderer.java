/*
 * Builds a textured quad mesh for a string and draws it at a translated position with a shared
 * text material. setString lays out one quad per non-space character, using glyph widths from the
 * DefaultFont resource and the FontFormat settings. The maxWidth overload first wraps the text
 * into lines that are stacked around z = 0. Texture coordinates pick each glyph from a 16 by 16
 * atlas grid, in the same corner order as the vertices, so the two lists stay aligned. Size and
 * alignment changes take effect on the next setString, while color is read at every draw.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.drawing;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialTextRenderer;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JoglTextRenderer extends JoglSceneObject {
	// material
	private static MaterialTextRenderer matTR = new MaterialTextRenderer();

	private JoglShader shader;
	private JoglTexturedMesh mesh;
	/**
	 * Count of non-space characters, which equals the number of quads in the mesh.
	 */
	private int charNum = 0;
	private String str;
	private FontFormat textFormat;
	
	private FontData font; 
	
	private JoglVectord3 position = new JoglVectord3(0.0, 0.0, 0.0);
	/**
	 * Kept in step with position by both setPosition overloads and applied in DrawWithTextureOnly.
	 */
	private JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
	
	public JoglTextRenderer() {
		textFormat = new FontFormat();
		
		// The DefaultFont resource must be registered before construction; a null font is only
		// reported here, while layout and drawing dereference it.
		font = (FontData)JoglResourceManager.GetResource("DefaultFont");
		if (font == null) {
			System.out.println("JoglTextRenderer: no font data present!");
		}
	}
	
	/**
	 * Keeps the given FontFormat object itself, so setColor and setTextSize also change the
	 * caller's object.
	 */
	public JoglTextRenderer(FontFormat ff) {
		textFormat = ff;
		
		font = (FontData)JoglResourceManager.GetResource("DefaultFont");
		if (font == null) {
			System.out.println("JoglTextRenderer: no font data present!");
		}
	}
	
	public void setColor(float r, float g, float b) {
		textFormat.setColor(r, g, b);
	}
	
	public JoglVectord3 getPosition() {
		return position;
	}
	
	public void setPosition(double x, double y, double z) {
		position = new JoglVectord3(x, y, z);
		transform = JoglMatrixd4x4.CreateTranslation(x, y, z);
	}
	
	public void setPosition(JoglVectord3 position) {
		this.position = position;
		transform = JoglMatrixd4x4.CreateTranslation(position.getX(), position.getY(), position.getZ());
	}
	
	/**
	 * Rebuilds the mesh from scratch; call it before the first draw, since mesh stays null until
	 * then.
	 */
	public void setString(String s) {
		str = s;
		
		JoglTexturedMesh m = new JoglTexturedMesh(GL2.GL_QUADS);
		m.setVerts(GenerateGeometry(str, textFormat));
		m.setTexCoords(GenerateTextureCoords(str));
		
		setMesh(m);
		
		charNum = getCharNum(str);
	}
	
	public void setString(String s, double maxWidth) {
		str = s;
		
		// Quads here, as in setString(String), because each character yields
		// four corners.
		JoglTexturedMesh m = new JoglTexturedMesh(GL2.GL_QUADS,0);
		m.setVerts(GenerateGeometry(str, textFormat, maxWidth));
		m.setTexCoords(GenerateTextureCoords(str));
		
		setMesh(m);
		
		charNum = getCharNum(str);
	}
	
	/**
	 * Only stores the size; the current mesh keeps its geometry until setString runs again.
	 */
	public void setTextSize(float tx, float ty) {
		textFormat.width = tx;
		textFormat.height = ty;
	}
	
	public JoglTexturedMesh getMesh() {
		return mesh;
	}
	
	public void setMesh(JoglTexturedMesh m) {
		mesh = m;
	}
	
	/**
	 * Counts characters other than ' ' only, so tabs and other whitespace still count.
	 */
	public static int getCharNum(String s) {
		int cNum = 0;
		
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			
			if (c != ' ') {
				cNum++;
			}
		}
		
		return cNum;
	}
	
	/**
	 * Sums the glyph widths plus a gap of tweenChars*width after each glyph, then drops the
	 * trailing gap. Example: width 1, tweenChars 0.1 and two glyphs of width 1 give 1.1 + 1.1 -
	 * 0.1 = 2.1, and an empty line gives -0.1.
	 */
	private double MeasureLineLength(String line, FontFormat ff) {
		//compute line length
		double lineWidth = 0.0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			double w = font.GetCharWidth(c, ff.width);
			
			lineWidth += w + ff.tweenChars * ff.width;
		}
		lineWidth -= ff.tweenChars * ff.width; //remove tweenspace from end of line
		return lineWidth;
	}
	
	/**
	 * Greedy wrap that adds up glyph widths and gaps until twidth is exceeded. It then splits at
	 * the last space seen or, with no space, inside the word, and the rest of the text carries on
	 * as the new line; every line it emits is trimmed.
	 */
	private Vector<String> BreakTextIntoLines(String text, FontFormat ff, double twidth) {
		Vector<String> lines = new Vector<String>();
		double lineWidth = 0.0;
		int splitPos = -1;
		String line = text;
		
		for (int ix = 0; ix < line.length(); ix++) {
			lineWidth += font.GetCharWidth(line.charAt(ix), ff.width);
			
			// Remembers the most recent space as the preferred break point.
			if (line.charAt(ix) == ' ') {
				splitPos = ix;
			}
			
			if (lineWidth > twidth) {
				if (splitPos > -1) { // break at space
					lines.add(line.substring(0,splitPos).trim());
					// The remainder keeps its leading space, which trim removes when that line is
					// emitted.
					line = line.substring(splitPos);
					
					splitPos = -1;
					ix = 1;
				} else { //break word
					// Breaks before the character that overflowed, keeping at least one
					// character per line.
					int cut = Math.max(ix - 1, 1);
					lines.add(line.substring(0, cut).trim());
					line = line.substring(cut);
					ix = 0;
				}
				
				lineWidth = 0.0;
			}
			
			// No gap is added right after a reset, so the width restarts from 0.
			if (lineWidth > 0.0) {
				lineWidth += ff.tweenChars * ff.width;
			}
		}
		
		// The leftover text, possibly empty, becomes the last line.
		lines.add(line.trim());
		
		return lines;
	}
	
	public Vector<JoglVectord3> GenerateGeometry(String text, FontFormat ff) {
		Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
		
		// A single line at vertical offset 0.
		GenerateLineGeometry(text, ff, 0.0, vlist);
		return vlist;
	}
	
	public Vector<JoglVectord3> GenerateGeometry(String text, FontFormat ff, double twidth) {
		Vector<String> lines = BreakTextIntoLines(text, ff, twidth);
		Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
		
		// Starts the first line half the block height above 0 so the block is centred on z = 0.
		// Example: 3 lines of height 1 get offsets 1, 0 and -1.
		double yoff = (lines.size() - 1) * ff.height * 0.5;
		
		for (int j = 0; j < lines.size(); j++) {
			String lstr = lines.get(j);
			
			GenerateLineGeometry(lstr, ff, yoff, vlist);
			yoff -= ff.height;
		}
		
		return vlist;
	}
	
	/**
	 * Lays characters right to left: the first glyph ends at xoff, and each later glyph sits
	 * further toward negative x, one glyph width plus tweenChars*width along.
	 */
	private void GenerateLineGeometry(String lstr, FontFormat ff, double yoff, Vector<JoglVectord3> vlist) {
		double halfheight = ff.height * 0.5;
		double xoff = 0.0;
		
		double lineWidth2 = MeasureLineLength(lstr, ff);
		// xoff is where the first glyph ends. Example: centred with line width 2.1 gives xoff
		// 1.05, so the quads span 0.05 to 1.05 and -1.05 to -0.05. Left alignment places the line
		// in negative x, right alignment in 0 to width, and any other code acts like left.
		if (ff.align == FontFormat.ALIGN_CENTER) {
			xoff = lineWidth2 * 0.5;
		} else if (ff.align == FontFormat.ALIGN_LEFT) {
			xoff = 0.0;
		} else if (ff.align == FontFormat.ALIGN_RIGHT) {
			xoff = lineWidth2 *1.0;
		}
		
		for (int i = 0; i < lstr.length(); i++) {
			double cwidth = font.GetCharWidth(lstr.charAt(i), ff.width);
			
			// Spaces advance xoff but emit no quad, matching getCharNum and GenerateTextureCoords.
			if (lstr.charAt(i) != ' ') {
				// Each quad lies in the x-z plane at y = 0, with z as the vertical axis; corners
				// run left-top, right-top, right-bottom, left-bottom.
				vlist.add(new JoglVectord3(xoff - cwidth,0.0,halfheight + yoff));
				vlist.add(new JoglVectord3(xoff        ,0.0,halfheight + yoff));
				vlist.add(new JoglVectord3(xoff        ,0.0,-halfheight + yoff));
				vlist.add(new JoglVectord3(xoff - cwidth,0.0,-halfheight + yoff));
			}
			
			xoff -= (cwidth + ff.tweenChars * ff.width);
		}
	}
	
	public Vector<JoglVectord2> GenerateTextureCoords(String text) {
		double xmin = 0.0;
		double xmax = 1.0;
		double ymin = 0.0;
		double ymax = 1.0;
		double invx = 0.0625;//1.0/16.0
		
		Vector<JoglVectord2> vlist = new Vector<JoglVectord2>();
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			
			if (c != ' ') {
				// Atlas cells are numbered from ASCII 32 (space) in rows of 16. Example: 'A' (65)
				// gives ic 33, column 1 and row 2, so u spans 0.0625 to 0.125 and v runs from
				// 0.875 down to 0.8125.
				int ic = c - 32;
				int x = ic % 16;
				int y = (ic - x) / 16;
			
				// Per-glyph insets in texture units that trim the cell to the glyph's width.
				float left = (float)font.GetCharLeft(c);
				float right = (float)font.GetCharRight(c);
				
				xmin = (double)x * invx;
				xmax = xmin + invx;
				ymin = 1.0 - (double)y * invx;
				ymax = 1.0 - ((double)y * invx + invx);
				
				// u falls as vertex x rises, matching the right-to-left layout, and ymin is the
				// top of the cell.
				vlist.add(new JoglVectord2(xmax - (double)right,ymin));
				vlist.add(new JoglVectord2(xmin + (double)left,ymin));
				vlist.add(new JoglVectord2(xmin + (double)left,ymax));
				vlist.add(new JoglVectord2(xmax - (double)right,ymax));
			}
		}
		
		return vlist;
	}
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		DrawWithTextureOnly(pipe);
	}
	
	/**
	 * Transform, texture and material are pushed or bound before drawing and released afterwards,
	 * so later objects see unchanged state.
	 */
	private void DrawWithTextureOnly(GraphicsPipeline pipe) {
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);
		
		JoglTexture tex = font.getTexture(pipe);
		tex.Bind(pipe);
		pipe.PushPipelineState(matTR);
		
		//set color
		matTR.DrawColor(textFormat.colorR, textFormat.colorG, textFormat.colorB, 1.0f);
		
		// Draws with the color just set, always at alpha 1.0.
		mesh.draw(pipe);
		
		tex.Unbind(pipe);
		pipe.PopPipelineState(matTR);
		pipe.transform.Pop();
	}
}
