package org.ralvovik.processprofiler3d.psen.fileio.obj;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Writes a Wavefront OBJ file. Vertex indices run from 1 across all objects of the file.
 */
public class OBJWriter extends TextFileWriter {
	/**
	 * Counts every vertex written to this file and is never reset, so indices keep running across
	 * objects.
	 */
	private int numVerts = 0;

	public void WriteMtlLib(String mtlFile) {
		Write("mtllib " + mtlFile);
	}

	/** Blanks in the name become underscores, since OBJ readers take the first word as the name. */
	public void WriteNewObject(String name) {
		// E.g. "Cohort A" becomes "Cohort_A".
		Write("o " + name.replaceAll("\\s", "_"));
	}

	/** Writes an object recorded by an OBJObjectWriter, with its indices moved to this file's. */
	public void WriteNewObject(OBJObject oo) {
		WriteNewObject(oo.name);
		// E.g. after 10 vertices base is 11, and a recorded face {0, 1, 2} is written as "f 11 12
		// 13".
		int base = numVerts + 1;
		for (JoglVectord3 v : oo.verts)
			WriteVertex(v);
		String mtl = null;
		for (int i = 0; i < oo.faces.size(); i++) {
			String m = oo.materials.get(i);
			// usemtl is written only when the material changes; null materials write nothing, so
			// the previous one stays in force. mtl restarts at null for each object, so each
			// object repeats its first usemtl.
			if (m != null && !m.equals(mtl))
				WriteUseMtl(mtl = m);
			int[] f = oo.faces.get(i);
			WriteFaceTri(base + f[0], base + f[1], base + f[2]);
		}
	}

	/** Returns the index by which faces refer to this vertex. */
	public int WriteVertex(JoglVectord3 v) {
		Write("v " + v.getX() + " " + v.getY() + " " + v.getZ());
		return ++numVerts;
	}

	public void WriteUseMtl(String material) {
		Write("usemtl " + material);
	}

	public void WriteFaceTri(int v1, int v2, int v3) {
		Write("f " + v1 + " " + v2 + " " + v3);
	}
}
