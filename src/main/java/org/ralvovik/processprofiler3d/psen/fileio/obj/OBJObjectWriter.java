package org.ralvovik.processprofiler3d.psen.fileio.obj;

import java.util.Vector;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Records what the scene writes as OBJObjects in memory instead of writing a file. Indices given
 * out by WriteVertex run across all objects, as in a file.
 */
public class OBJObjectWriter extends OBJWriter {
	public Vector<OBJObject> objList = new Vector<OBJObject>();
	private OBJObject current;
	private int numVerts = 0;
	private int base = 0;
	private String material = null;

	@Override
	public void WriteNewObject(String name) {
		current = new OBJObject(name);
		objList.add(current);
		// base is the index the next vertex will get. After 5 vertices base is 6, so vertex 6
		// becomes face index 0.
		base = numVerts + 1;
	}

	@Override
	public int WriteVertex(JoglVectord3 v) {
		// WriteNewObject must have been called first.
		current.verts.add(v);
		return ++numVerts;
	}

	@Override
	public void WriteUseMtl(String material) {
		// The material is kept across objects, as in a file, until the next WriteUseMtl.
		this.material = material;
	}

	@Override
	public void WriteFaceTri(int v1, int v2, int v3) {
		current.faces.add(new int[] { v1 - base, v2 - base, v3 - base });
		current.materials.add(material);
	}
}
