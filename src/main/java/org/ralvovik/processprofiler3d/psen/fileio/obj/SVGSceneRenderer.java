/*
 * Projects each recorded triangle with the camera and keeps it only if all three vertices lie
 * within depth -1..1. The kept triangles are sorted by summed depth and written as filled polygons
 * after a full-size background rectangle. x and y are not clipped, so partly off-screen triangles
 * remain.
 */
package org.ralvovik.processprofiler3d.psen.fileio.obj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

/**
 * Draws recorded scene triangles as the camera sees them into an SVG of the view's size, on the
 * 3D views' background colour. Triangles outside the camera's depth range are left out, the others
 * are painted from far to near; the fill comes from the triangle's material.
 */
public class SVGSceneRenderer {
	/**
	 * Fill colours by material name; a material missing here falls back to black in Style.
	 */
	private static final HashMap<String, String> colors = new HashMap<String, String>();
	static {
		colors.put("ModelElementWhite", "#ffffff");
		colors.put("CohortWhite", "#ffffff");
		colors.put("CohortRed", "#ff0000");
		colors.put("CohortGreen", "#00ff00");
		colors.put("CohortBlue", "#0000ff");
		colors.put("CohortYellow", "#ffff00");
		colors.put("CohortCyan", "#00ffff");
		colors.put("CohortMagenta", "#ff00ff");
	}

	public static void RenderSceneToSVGFile(String path, JoglCamera cam, JSOGraphicalUserInterface gui, OBJObjectWriter oow) {
		double w = gui.getWidth(), h = gui.getHeight();
		Vector<SimpleEntry<Double, String>> tris = new Vector<SimpleEntry<Double, String>>();
		for (OBJObject oo : oow.objList) {
			for (int i = 0; i < oo.faces.size(); i++) {
				StringBuilder pts = new StringBuilder();
				double depth = 0;
				boolean inside = true;
				for (int k : oo.faces.get(i)) {
					JoglVectord3 s = cam.ProjectToScreen(oo.verts.get(k), w / h);
					// One vertex outside the depth range drops the whole triangle.
					inside &= Math.abs(s.getZ()) <= 1;
					// The sum rather than the mean of z; for three vertices it gives the same
					// order.
					depth += s.getZ();
					// Maps projected -1..1 to pixels with both axes flipped: x = 1 goes to 0, x =
					// 0 to w/2, x = -1 to w; Locale.ROOT keeps a decimal point.
					pts.append(String.format(Locale.ROOT, "%.2f,%.2f ", (1 - s.getX()) / 2 * w, (1 - s.getY()) / 2 * h));
				}
				if (inside)
					tris.add(new SimpleEntry<Double, String>(depth, "<polygon points=\"" + pts.toString().trim() + "\" " + Style(oo.materials.get(i)) + "/>\n"));
			}
		}
		// Largest summed z first, so later polygons paint over earlier ones; the sort is stable,
		// so equal depths keep their recorded order.
		Collections.sort(tris, new Comparator<SimpleEntry<Double, String>>() {
			@Override
			public int compare(SimpleEntry<Double, String> a, SimpleEntry<Double, String> b) {
				return Double.compare(b.getKey(), a.getKey());
			}
		});
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF8");
			try {
				out.write(String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.0f\" height=\"%.0f\" viewBox=\"0 0 %.0f %.0f\">\n", w, h, w, h));
				out.write("<rect width=\"100%\" height=\"100%\" fill=\"#4d80b3\" stroke=\"none\"/>\n");
				for (SimpleEntry<Double, String> t : tris)
					out.write(t.getValue());
				out.write("</svg>\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failure to open or write is only reported, and a partly written file may remain.
			System.err.println("Cannot write " + path + ": " + e.getMessage());
		}
	}

	/** ModelPedestal is white at 30 %, unknown materials are black. */
	private static String Style(String material) {
		if ("ModelPedestal".equals(material))
			return "fill=\"#ffffff\" fill-opacity=\"0.3\" stroke=\"none\"";
		// A null material is not a key either, so it also gets black.
		String c = colors.containsKey(material) ? colors.get(material) : "#000000";
		return "fill=\"" + c + "\" stroke=\"" + c + "\" stroke-width=\"0.5\"";
	}
}
