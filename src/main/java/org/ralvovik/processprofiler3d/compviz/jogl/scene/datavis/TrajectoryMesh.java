/*
 * Accumulates vertices and indices for a trajectory mesh while tracking the smallest and largest
 * vertex Y.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class TrajectoryMesh
{

	/**
	 * Both bounds stay infinite until the first vertex is added.
	 */
	public double miny = Double.POSITIVE_INFINITY;
	public double maxy = Double.NEGATIVE_INFINITY;
	private Vector<JoglVectord3> verts = null;
	private Vector<Integer> indices = null;
	
	public TrajectoryMesh()
	{
		verts = new Vector<JoglVectord3>();
		indices = new Vector<Integer>();
	}

	/**
	 * Keeps the given index vector itself, so later addIndex calls also change the caller's
	 * vector.
	 */
	public TrajectoryMesh(int vCapacity, Vector<Integer> indxs)
	{
		verts = new Vector<JoglVectord3>(vCapacity);
		indices = indxs;
	}

	public int addVert(JoglVectord3 vert)
	{
		// The returned id is the vertex's position in the list, ready to pass to addIndex.
		int id = verts.size();
		verts.add(vert);
		miny = Math.min(miny, vert.getY());
		maxy = Math.max(maxy, vert.getY());
		return id;
	}
	
	public void addIndex(int idx)
	{
		indices.add(idx);
	}

	
	public Vector<JoglVectord3> getVerts()
	{
		return verts;
	}
	
	public double[] getVertsD()
	{
		// Flattens into x, y, z triples; two vertices give a six-element array.
		double[] vertsd = new double[verts.size() * 3];
		int vid = 0;
		for(int i=0; i<verts.size(); i++)
		{
			JoglVectord3 v = verts.get(i);
			vertsd[vid]   = v.getX();
			vertsd[vid+1] = v.getY();
			vertsd[vid+2] = v.getZ();
			vid += 3;
		}
		return vertsd;
	}	
	
	public Vector<Integer> getIndices()
	{
		return indices;
	}	
}
