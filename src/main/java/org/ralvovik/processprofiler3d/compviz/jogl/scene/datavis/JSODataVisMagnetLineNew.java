/*
 * Lifts the arc path into an arch and keeps the lifted points for bounds and picking. It draws
 * them through a lazily built vertex array with the magnet-line material. setHeight is the one
 * place the geometry changes: it rebuilds the points and drops the GPU mesh, and the next
 * DrawTriangles builds a new one. The colour list goes to the material on each draw; setColor
 * should come before any addColor.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialMagnetLineNew;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * A magnet line that follows the net's arc path (source, bends, place, bends, target) and rises
 * over it: at a fraction s of the path length it is height * sin(pi * s) above the path. Its
 * points are the lifted path, so picking and bounds follow the drawn line.
 */
public class JSODataVisMagnetLineNew extends JSODataVisMagnetLine
{
	/**
	 * Each path segment yields this many samples, so a path of n points gives 8 * (n - 1) + 1
	 * lifted points.
	 */
	private static final int STEPS_PER_SEGMENT = 8;
	private static MaterialMagnetLineNew matML = new MaterialMagnetLineNew();

	private Vector<JoglVectord3> path;
	private Vector<JoglVectord3> cols = new Vector<JoglVectord3>();
	private IMeshDrawer vao;
	private double pathLength;

	public JSODataVisMagnetLineNew(Vector<JoglVectord3> pathPoints)
	{
		super(pathPoints);
		path = pathPoints;
		setHeight(0);
	}

	@Override
	public void setHeight(double h)
	{
		super.setHeight(h);
		// The total length comes first so that s below runs from 0 to 1 over the whole path, not
		// per segment.
		double total = 0;
		for (int i = 0; i < path.size() - 1; i++)
		{
			total += JoglVectord3.Distance(path.get(i), path.get(i + 1));
		}
		Vector<JoglVectord3> pts = new Vector<JoglVectord3>();
		double dist = 0;
		for (int i = 0; i < path.size() - 1; i++)
		{
			double seg = JoglVectord3.Distance(path.get(i), path.get(i + 1));
			for (int j = 0; j < STEPS_PER_SEGMENT; j++)
			{
				double f = j / (double) STEPS_PER_SEGMENT;
				// Example: two points 10 apart with h = 4. At j = 4, f = 0.5 and s = 0.5, so the
				// sample rises 4 * sin(pi / 2) = 4 at the middle. A zero-length path keeps s at 0
				// and stays flat.
				double s = total > 0 ? (dist + seg * f) / total : 0;
				pts.add(JoglVectord3.Add(JoglVectord3.Blend(path.get(i), path.get(i + 1), f), new JoglVectord3(0, h * Math.sin(Math.PI * s), 0)));
			}
			dist += seg;
		}
		// The end point is added unlifted; sin(pi) is zero there anyway.
		pts.add(path.lastElement());
		points = pts;
		pathLength = total;
		aabb = updateAABB();
		// Frees the old vertex array so that the next draw builds one from the new points.
		Dispose();
	}

	@Override
	public JoglAABB updateAABB()
	{
		JoglVectord3 min = points.get(0);
		JoglVectord3 max = points.get(0);
		for (JoglVectord3 v : points)
		{
			min = new JoglVectord3(Math.min(min.getX(), v.getX()), Math.min(min.getY(), v.getY()), Math.min(min.getZ(), v.getZ()));
			max = new JoglVectord3(Math.max(max.getX(), v.getX()), Math.max(max.getY(), v.getY()), Math.max(max.getZ(), v.getZ()));
		}
		// a flat line still gets a box one unit thick
		return new JoglAABB(JoglVectord3.Subtract(min, new JoglVectord3(1, 1, 1)), JoglVectord3.Add(max, new JoglVectord3(1, 1, 1)));
	}

	@Override
	public void setColor(JoglVectord3 col)
	{
		super.setColor(col);
		// setColor starts a fresh list with one colour and addColor appends to it, so call
		// setColor first.
		cols = new Vector<JoglVectord3>();
		cols.add(col);
	}

	@Override
	public void addColor(JoglVectord3 col)
	{
		super.addColor(col);
		cols.add(col);
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
		if (vao != null)
		{
			vao.Dispose();
			vao = null;
		}
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		pipe.PushPipelineState(matML);
		// The material gets the path length and the colour list before the triangles are drawn.
		matML.DrawMagnetLine(pathLength, cols);
		DrawTriangles(pipe);
		pipe.PopPipelineState(matML);
	}

	@Override
	public void DrawMasked(GraphicsPipeline pipe)
	{
		pipe.PushPipelineState(matML);
		matML.DrawMagnetLineMasked(pathLength, cols);
		jsoPnet.getMaskTexture().Bind(pipe);
		DrawTriangles(pipe);
		pipe.PopPipelineState(matML);
		jsoPnet.getMaskTexture().Unbind(pipe);
	}

	@Override
	public void DrawTriangles(GraphicsPipeline pipe)
	{
		if (vao == null)
		{
			JoglTexturedMesh m = new JoglTexturedMesh(GL.GL_TRIANGLES);
			m.setVerts(GenerateGeometry3D(points, 1.0));
			m.setTexCoords(GenerateTexCoords3D(points, 1.0));
			m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
			vao = new VAODrawer();
			vao.LoadMesh(pipe, m);
		}
		vao.Draw(pipe);
	}
}
