/*
 * Emits one MTL statement per call through the inherited line writer; the caller sets the order,
 * newmtl first and then that material's properties, and doubles print in Java's default form, e.g.
 * 1 as "1.0".
 */
package org.ralvovik.processprofiler3d.psen.fileio.obj;

/**
 * Writes a Wavefront MTL material library: each material opens with newmtl, followed by its
 * properties.
 */
public class MTLWriter extends TextFileWriter {
	public void WriteNewMaterial(String name) {
		Write("newmtl " + name);
	}

	public void WriteSpecularPower(double ns) {
		Write("Ns " + ns);
	}

	public void WriteAmbientColor(double r, double g, double b) {
		// The channels follow the keyword in r g b order, e.g. "Ka 0.2 0.2 0.2".
		Write("Ka " + r + " " + g + " " + b);
	}

	public void WriteDiffuseColor(double r, double g, double b) {
		Write("Kd " + r + " " + g + " " + b);
	}

	public void WriteSpecularColor(double r, double g, double b) {
		Write("Ks " + r + " " + g + " " + b);
	}

	public void WriteEmissiveColor(double r, double g, double b) {
		Write("Ke " + r + " " + g + " " + b);
	}

	public void WriteTransparencyDissolve(double d) {
		Write("d " + d);
	}

	public void WriteIlluminationModel(int illum) {
		Write("illum " + illum);
	}
}
