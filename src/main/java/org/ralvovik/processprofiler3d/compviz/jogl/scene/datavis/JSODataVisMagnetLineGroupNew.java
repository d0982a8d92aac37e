/*
 * Variant of the magnet line group whose lines follow the subnet's own edges from the source
 * transition, through a connecting place, to the target. AddCohortValue keeps prevValues sorted
 * and aligned by index with elements, and it always merges heights that are within 2.0 of each
 * other. Drawing sets no pipeline state; each line draws itself, and DrawTop and DrawBottom split
 * the lines at topBottomCutoff.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisMagnetLineGroupNew extends JSODataVisMagnetLineGroupBase 
{
	private double maxHeight = 50;
	private double topBottomCutoff = -5.0f;
	
	public JSODataVisMagnetLineGroupNew(JSOSubNet snet, JSOPnTransition sourceNode, JSOPnTransition targetNode, String localIDs, double maxHeight)
	{
		super(snet, sourceNode, targetNode, localIDs);
		this.maxHeight = maxHeight;
	}
	
	/**
	 * Always reports that an update is needed, whatever the arguments.
	 */
	public boolean NeedsUpdate(JoglVectord3 startPos, JoglVectord3 endPos, double maxHeight)
	{
		return true;
	}
	
	public void Dispose()
	{
	}
	
	private Vector<Double> prevValues = new Vector<Double>();
	
	/**
	 * Uses the same sorting and merging as the other group, but merging is not governed by
	 * bAllowGrouping. A scale whose height is within 2.0 of a stored height only adds its color to
	 * that line.
	 */
	public JSODataVisMagnetLineBase AddCohortValue(double scale, JoglVectord3 color, String cohortName)
	{
		double mx = scale * maxHeight;
		
		int groupId = 0;
		boolean isGrouped = false;
		for (double prev : prevValues)
		{
			if (Math.abs(prev - mx) < 2.0)
			{
				JSODataVisMagnetLineNew eso = (JSODataVisMagnetLineNew)elements.get(groupId);
				eso.addColor(color);
				isGrouped = true;
				return eso;
			}
			groupId++;
		}
		
		if (!isGrouped)
		{
			for (int i = 0; i < prevValues.size(); i++)
			{			
				if (mx < prevValues.get(i))
				{
					prevValues.insertElementAt(mx, i);
					
					JSODataVisMagnetLineNew eso = AddMagnetLine(maxHeight, scale);
					eso.setParentRef(parentRef);
					eso.setCohortRef(cohortName);
					eso.setLabel(label + " (" + cohortName + ")");
					eso.setColor(color);
					
					elements.insertElementAt(eso, i);
					return eso;
				}
			}
			
			prevValues.add(mx);
			
			JSODataVisMagnetLineNew eso = AddMagnetLine(maxHeight, scale);
			eso.setParentRef(parentRef);
			eso.setCohortRef(cohortName);
			eso.setLabel(label + " (" + cohortName + ")");
			eso.setColor(color);
			
			elements.add(eso);
			return eso;
		}
		
		return null;
	}
	
	/**
	 * Builds the polyline from the source position to the target position. In between it uses the
	 * first place in the subnet that has an edge from the source and an edge to the target, adding
	 * the first edge's points, the place and the second edge's points. With no such place the line
	 * has only its two end points; offset is zero, so positions are used unchanged.
	 */
	private JSODataVisMagnetLineNew AddMagnetLine(double lHeight, double ts)
	{
		Vector<JoglVectord3> vec = new Vector<JoglVectord3>();
		JoglVectord3 offset = new JoglVectord3(0,0,0);
		
		vec.add(JoglVectord3.Add(sourceNode.getPosition(), offset));
		for (JSOPnPlace p : snet.getPlaces())
		{
			JSOPnEdge bStart = null;
			JSOPnEdge bEnd = null;
			
			// If several edges match, the last one in the list is kept.
			for (JSOPnEdge e : snet.getEdges())
			{
				if (e.startObj == sourceNode && e.endObj == p)
					bStart = e;
				if (e.endObj == targetNode && e.startObj == p)
					bEnd = e;
			}
			
			if (bStart != null && bEnd != null)
			{
				for (JoglVectord3 v : bStart.getPoints())
					vec.add(JoglVectord3.Add(v, offset));
				vec.add(JoglVectord3.Add(p.getPosition(), offset));
				for (JoglVectord3 v : bEnd.getPoints())
					vec.add(JoglVectord3.Add(v, offset));
				
				break;
			}
		}
		
		vec.add(JoglVectord3.Add(targetNode.getPosition(), offset));
		JSODataVisMagnetLineNew eso = new JSODataVisMagnetLineNew(vec);
		
		eso.setHeight(ts * lHeight);		
		eso.setJSOPnet(snet);
		
		return eso;
	}
	
	public void ClearMagnetLines()
	{
		for (JoglSceneObject jso : elements)
			if (jso instanceof JSODataVisMagnetLineNew)
				((JSODataVisMagnetLineNew)jso).Dispose();
		
		prevValues.clear();
		elements.clear();
	}
	
	/**
	 * Draws every line plainly in stored order, which is ascending height, with no top/bottom
	 * split.
	 */
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		for (int j = 0; j < elements.size(); j++)
		{
			JSODataVisMagnetLineNew line = (JSODataVisMagnetLineNew)elements.get(j);
			DrawLine(pipe, line);
		}
	}
	
	public void DrawTop(GraphicsPipeline pipe, boolean bMasked)
	{
		for (int j = 0; j < elements.size(); j++)
		{
			JSODataVisMagnetLineNew line = (JSODataVisMagnetLineNew)elements.get(j);
			
			// Heights at or above -5 count as top, so a slightly negative height such as -3 is
			// still drawn in the top set.
			if (line.getHeight() >= topBottomCutoff)
			{
				if (bMasked)
					DrawLineMasked(pipe, line);
				else
					DrawLine(pipe, line);
			}
		}
	}
	
	public void DrawBottom(GraphicsPipeline pipe, boolean bMasked)
	{
		for (int j = 0; j < elements.size(); j++)
		{
			JSODataVisMagnetLineNew line = (JSODataVisMagnetLineNew)elements.get(j);
			
			if (line.getHeight() < topBottomCutoff)
			{
				if (bMasked)
					DrawLineMasked(pipe, line);
				else
					DrawLine(pipe, line);
			}
		}
	}
	
	private void DrawLine(GraphicsPipeline pipe, JSODataVisMagnetLineNew line)
	{
		line.DrawObject(pipe);
	}
	
	private void DrawLineMasked(GraphicsPipeline pipe, JSODataVisMagnetLineNew line)
	{
		line.DrawMasked(pipe);
	}
}
