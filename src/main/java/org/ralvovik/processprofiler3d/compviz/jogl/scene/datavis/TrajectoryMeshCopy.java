/*
 * Copies a flat x, y, z coordinate array and lets callers shift each vertex's Y in turn, tracking
 * the resulting Y range.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

public class TrajectoryMeshCopy
{

	public double miny = Double.POSITIVE_INFINITY;
	public double maxy = Double.NEGATIVE_INFINITY;
	private int vertCount = 0;
	private double[] vertsd;	
	private Vector<Integer> indices = null;	
	private int ypos = 1;
	
	public TrajectoryMeshCopy(double[] coords, Vector<Integer> indxs)
	{
		vertCount = coords.length / 3;
		vertsd = coords.clone();
		indices = indxs;
	}

	/**
	 * Each call moves on to the next vertex: the first adjusts array index 1, the second index 4.
	 */
	public void addY(double y)
	{
		vertsd[ypos] += y;
		miny = Math.min(miny, vertsd[ypos]);
		maxy = Math.max(maxy, vertsd[ypos]);
		ypos += 3;
	}
	
	public double[] getVertsD()
	{
		return vertsd;
	}
	
	
	public Vector<Integer> getIndices()
	{
		return indices;
	}	
}
