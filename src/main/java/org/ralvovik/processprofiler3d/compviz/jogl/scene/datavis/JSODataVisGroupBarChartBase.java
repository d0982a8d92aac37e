package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.TreeSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * A bar chart standing on a transition: upright coloured quads in the transition's x/y plane
 * through its centre, in net coordinates. The quads go into the layer's shared mesh, and the group
 * draws its own index range of it. The bars split the transition's width among the cohorts that
 * have a value, in proportion to their (scaled) dimension-1 values.
 */
public class JSODataVisGroupBarChartBase extends JSODataVisGroup
{
	private Vector<JoglVectord3> verts = new Vector<JoglVectord3>();
	private Vector<JoglVectord3> colors = new Vector<JoglVectord3>();
	private int indexStart = 0;
	private int indexCount = 0;

	protected JSOPnTransition t;
	/** The cohorts drawn, sorted by name, with their left and right bar edges. */
	protected Vector<String> cohorts = new Vector<String>();
	protected Vector<double[]> spans = new Vector<double[]>();

	/**
	 * bNeedsMap2: only cohorts with a value in both maps get a bar.
	 */
	protected JSODataVisGroupBarChartBase(JSOPnTransition t, VisualisationDataPipeline tdp, boolean bNeedsMap2)
	{
		this.t = t;
		parentRef = t.orgTransition.getLocalID().toString();
		Vector<Double> shares = new Vector<Double>();
		double sum = 0;
		// The TreeSet sorts the names, so bars run left to right in name order.
		for (String c : new TreeSet<String>(tdp.classifiers))
		{
			if (tdp.map1.hasValue(t.orgTransition, c) && (!bNeedsMap2 || tdp.map2.hasValue(t.orgTransition, c)))
			{
				double s = tdp.TransformScale1(tdp.map1.getValueR(t.orgTransition, c));
				// Non-positive shares are dropped, so sum > 0 whenever a span is added. With no
				// cohorts there are no spans and no division.
				if (s > 0)
				{
					cohorts.add(c);
					shares.add(s);
					sum += s;
				}
			}
		}
		double w = t.getSize().getX();
		double x = t.getPosition().getX() - w * 0.5;
		for (double s : shares)
		{
			// Spans start at the transition's left edge. For a width of 12 and shares 1 and 2,
			// they are [x, x + 4] and [x + 4, x + 12].
			spans.add(new double[] { x, x + w * s / sum });
			x += w * s / sum;
		}
	}

	/**
	 * An upright quad from x0 to x1 and y0 to y1 through the transition's centre.
	 */
	protected void addQuad(double x0, double x1, double y0, double y1, JoglVectord3 col)
	{
		// z is fixed at the transition's centre, so every quad lies in one x/y plane.
		double z = t.getPosition().getZ();
		verts.add(new JoglVectord3(x0, y0, z));
		verts.add(new JoglVectord3(x1, y0, z));
		verts.add(new JoglVectord3(x1, y1, z));
		verts.add(new JoglVectord3(x0, y1, z));
		for (int i = 0; i < 4; i++)
		{
			colors.add(col);
		}
		updateAABB();
	}

	@Override
	public boolean isEmpty()
	{
		return verts.isEmpty();
	}

	@Override
	public JoglAABB updateAABB()
	{
		// This needs at least one vertex; it is only called after a quad is added.
		JoglVectord3 min = verts.get(0);
		JoglVectord3 max = verts.get(0);
		for (JoglVectord3 v : verts)
		{
			min = new JoglVectord3(Math.min(min.getX(), v.getX()), Math.min(min.getY(), v.getY()), Math.min(min.getZ(), v.getZ()));
			max = new JoglVectord3(Math.max(max.getX(), v.getX()), Math.max(max.getY(), v.getY()), Math.max(max.getZ(), v.getZ()));
		}
		aabb = new JoglAABB(min, max);
		return aabb;
	}

	/**
	 * Appends the quads; the mesh's quad indices then hold 6 per quad.
	 */
	public void LoadMesh(JoglColoredMesh jcm)
	{
		// This assumes the shared mesh holds whole quads, each 4 vertices becoming 6 indices. With
		// 8 vertices already there, the range starts at 12. A second call appends again and moves
		// the range.
		indexStart = jcm.getNumVerts() / 4 * 6;
		indexCount = verts.size() / 4 * 6;
		jcm.addVerts(verts);
		jcm.addColors3(colors);
	}

	public void DrawObjectFast(GraphicsPipeline pipe, IMeshDrawer drawer)
	{
		drawer.DrawSlim(pipe, indexStart, indexCount);
	}

	/**
	 * The group holds no GPU data of its own; the layer owns the shared mesh.
	 */
	public void Dispose()
	{
	}

	@Override
	public void Export(JSOSubNet snet, OBJWriter out)
	{
		for (int i = 0; i < verts.size(); i += 4)
		{
			// One OBJ object per quad, all named after the same parentRef.
			out.WriteNewObject("BarChart " + parentRef);
			int id = 0;
			for (int j = 0; j < 4; j++)
			{
				id = out.WriteVertex(snet.relativeToAbsolute(verts.get(i + j)));
			}
			// All four corners share one colour, so the first one picks the material.
			out.WriteUseMtl(new JSODataVisTriangle().getExportMaterialNameFromColor(colors.get(i)));
			// id is the fourth vertex's index, so with vertices numbered in write order the quad
			// starts at id - 3.
			out.WriteFaceTri(id - 3, id - 2, id - 1);
			out.WriteFaceTri(id - 3, id - 1, id);
		}
	}
}
