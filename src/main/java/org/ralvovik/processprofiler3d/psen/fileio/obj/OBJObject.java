package org.ralvovik.processprofiler3d.psen.fileio.obj;

import java.util.Vector;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * One recorded OBJ object: its vertices and its triangles, each triangle with the material in use
 * when it was written. Face indices are 0-based into this object's vertices.
 */
public class OBJObject {
	public String name;
	public Vector<JoglVectord3> verts = new Vector<JoglVectord3>();
	public Vector<int[]> faces = new Vector<int[]>();
	/**
	 * materials.get(i) belongs to faces.get(i); it is null for faces written before any
	 * WriteUseMtl.
	 */
	public Vector<String> materials = new Vector<String>();

	public OBJObject(String name) {
		this.name = name;
	}
}
