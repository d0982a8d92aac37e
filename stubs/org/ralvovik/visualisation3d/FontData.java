// Stand-in for the 3D engine's bitmap fonts: a glyph atlas texture of 16 x 16 cells (codes 32 to 287,
// row by row from the top) and a data file giving the atlas width in pixels on its first line, then,
// for each code, the empty margins "left right" in pixels inside its cell.
package org.ralvovik.visualisation3d;

import java.util.Scanner;

import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;

public class FontData {
	private final double[] left = new double[256], right = new double[256];
	private final String texFileLoc;
	private JoglTexture texture;

	public FontData(String dataFileLoc, String texFileLoc) {
		this.texFileLoc = texFileLoc;
		try {
			Scanner s = new Scanner(FontData.class.getResourceAsStream(dataFileLoc));
			try {
				double size = s.nextInt();
				for (int i = 0; i < 256; i++) {
					left[i] = s.nextInt() / size;
					right[i] = s.nextInt() / size;
				}
			} finally {
				s.close();
			}
		} catch (Exception e) {
			System.err.println("Font data " + dataFileLoc + " not read: " + e);
		}
	}

	private static boolean InTable(char c) { return c >= 32 && c < 288; }

	/** Empty margin left of the glyph inside its cell, in texture units (0 .. 1/16). */
	public double GetCharLeft(char c) { return InTable(c) ? left[c - 32] : 0; }
	public double GetCharRight(char c) { return InTable(c) ? right[c - 32] : 0; }

	/** Width of the glyph's visible part for a font whose cell is width wide. */
	public double GetCharWidth(char c, double width) { return InTable(c) ? width * (1 - 16 * (left[c - 32] + right[c - 32])) : 0; }

	/** The atlas, or null before the first getTexture(pipe). */
	public JoglTexture getTexture() { return texture; }

	/** The atlas, loaded on the first call (GL thread). */
	public JoglTexture getTexture(GraphicsPipeline pipe) {
		if (texture == null)
			texture = JoglTexture.LoadTextureFromFile(pipe, texFileLoc, true);
		return texture;
	}
}
