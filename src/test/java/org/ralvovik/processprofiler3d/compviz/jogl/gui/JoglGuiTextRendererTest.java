/*
 * Checks the mesh JoglGuiTextRenderer builds for a string: how the align setting places it
 * horizontally relative to the anchor, and how a wrap width splits text into stacked lines. Each
 * test reads the x or y extent of the mesh vertices and compares it with MeasureText.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralvovik.processprofiler3d.compviz.fileio.DefaultFontData;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.visualisation3d.JoglResourceManager;

public class JoglGuiTextRendererTest {

	/**
	 * Runs once before all tests of the class, so the font resource exists before any renderer is
	 * created.
	 */
	@BeforeAll
	public static void RegisterFont() {
		JoglResourceManager.AddResource("DefaultFont", new DefaultFontData());
	}

	/** Smallest and largest vertex coordinate on an axis (0 = x, 1 = y). */
	private static double[] Range(JoglGuiTextRenderer tr, int axis) {
		double[] v = tr.getMesh().getVerts();
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		// Vertices are flat x, y, z triples, so starting at the axis index and stepping by 3
		// visits that coordinate of each vertex.
		for (int i = axis; i < v.length; i += 3) {
			min = Math.min(min, v[i]);
			max = Math.max(max, v[i]);
		}
		return new double[] { min, max };
	}

	@Test
	public void alignAnchorsTheTextAtItsStartCentreOrEnd() {
		FontFormat ff = new FontFormat();
		ff.width = 0.05;
		ff.height = 0.05;
		JoglGuiTextRenderer tr = new JoglGuiTextRenderer(ff);
		tr.setString("Cohort A");
		double width = tr.MeasureText("Cohort A", ff).getX();

		tr.setAlign(FontFormat.ALIGN_LEFT);
		assertEquals(0.0, Range(tr, 0)[0], 1e-9);
		assertEquals(width, Range(tr, 0)[1], 1e-9);
		tr.setAlign(FontFormat.ALIGN_RIGHT);
		assertEquals(-width, Range(tr, 0)[0], 1e-9);
		assertEquals(0.0, Range(tr, 0)[1], 1e-9);
		tr.setAlign(FontFormat.ALIGN_CENTER);
		assertEquals(-width / 2, Range(tr, 0)[0], 1e-9);
	}

	@Test
	public void longTextWrapsAtSpacesIntoLinesBelowEachOther() {
		FontFormat ff = new FontFormat();
		ff.width = 0.05;
		ff.height = 0.05;
		JoglGuiTextRenderer tr = new JoglGuiTextRenderer(ff);
		double oneWord = tr.MeasureText("waiting", ff).getX();
		// A wrap width of 1.5 words holds "waiting" but not "waiting time", so the text breaks at
		// the space into two lines.
		tr.setString("waiting time", oneWord * 1.5);

		// two lines of height 0.05, centred on the anchor: the first above it, the second below
		assertEquals(0.1, tr.MeasureText("waiting time", ff, oneWord * 1.5).getY(), 1e-9);
		assertEquals(-0.05, Range(tr, 1)[0], 1e-9);
		assertEquals(0.05, Range(tr, 1)[1], 1e-9);
		// The widest line, "waiting", ends at half its width, so it sits centred on the anchor
		// horizontally as well.
		assertEquals(oneWord / 2, Range(tr, 0)[1], 1e-9);
	}
}
