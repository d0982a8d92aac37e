/*
 * Base class for magnet line groups. It records the subnet, the source and target transitions and
 * a label, collects the magnet lines from elements and computes their shared bounding box.
 * ClearMagnetLines, Dispose, AddCohortValue, DrawTop and DrawBottom do nothing here, and
 * AddCohortValue returns null, so subclasses supply the behaviour.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisMagnetLineGroupBase extends JSODataVisGroup
{
	protected JSOPnTransition sourceNode = null;
	protected JSOPnTransition targetNode = null;
	
	protected String label = "";
	
	protected JSOSubNet snet;
	
	public JSODataVisMagnetLineGroupBase(JSOSubNet snet, JSOPnTransition sourceNode, JSOPnTransition targetNode, String localIDs)
	{
		super();
		
		this.snet = snet;
		// The local IDs string becomes parentRef, which subclasses copy onto each line they
		// create.
		parentRef = localIDs;
		
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;
	}
	
	public String getLabel() { return label; }
	public void setLabel(String l) { label = l; }
	
	public String getSourceRef()
	{
		// Uses the local ID of the transition's org node, so sourceNode must not be null.
		return sourceNode.getOrgNode().getLocalID().toString();
	}
	
	public String getTargetRef()
	{
		return targetNode.getOrgNode().getLocalID().toString();
	}
	
	/**
	 * Returns a new vector holding only the elements that are magnet line bases, in their stored
	 * order.
	 */
	public Vector<JSODataVisMagnetLineBase> getMagnetLines()
	{
		Vector<JSODataVisMagnetLineBase> lines = new Vector<JSODataVisMagnetLineBase>();
		
		for (JoglSceneObject jso : elements)
			if (jso instanceof JSODataVisMagnetLineBase)
				lines.add((JSODataVisMagnetLineBase)jso);
		
		return lines;
	}
	
	public void ClearMagnetLines()
	{
	}
	
	public void Dispose()
	{
	}
	
	/**
	 * Builds the union of the boxes of the JSODataVisMagnetLine elements only; other elements are
	 * ignored. With no such elements, the result keeps min at positive infinity and max at
	 * negative infinity. The box is also stored in aabb.
	 */
	@Override
	public JoglAABB updateAABB()
	{
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double minz = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxz = Double.NEGATIVE_INFINITY;
		
		for (int i = 0; i < elements.size(); i++)
		{
			JoglSceneObject jso = elements.get(i);
			if (jso instanceof JSODataVisMagnetLine)
			{
				JSODataVisMagnetLine line = (JSODataVisMagnetLine)jso;
				JoglAABB aabb = line.getAABB();
				
				minx = Math.min(minx, aabb.getMin().getX());
				miny = Math.min(miny, aabb.getMin().getY());
				minz = Math.min(minz, aabb.getMin().getZ());
				maxx = Math.max(maxx, aabb.getMax().getX());
				maxy = Math.max(maxy, aabb.getMax().getY());
				maxz = Math.max(maxz, aabb.getMax().getZ());
			}
		}
		
		JoglVectord3 vmin = new JoglVectord3(minx, miny, minz);
		JoglVectord3 vmax = new JoglVectord3(maxx, maxy, maxz);
		aabb = new JoglAABB(vmin, vmax);
		
		return aabb;
	}
	
	public JSODataVisMagnetLineBase AddCohortValue(double scale, JoglVectord3 color, String cohortName)
	{
		return null;
	}
	
	public void DrawTop(GraphicsPipeline pipe, boolean bMasked)
	{
	}
	
	public void DrawBottom(GraphicsPipeline pipe, boolean bMasked)
	{
	}
}
