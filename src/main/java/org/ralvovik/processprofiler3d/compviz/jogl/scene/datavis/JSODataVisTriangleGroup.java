/*
 * Builds the triangle chart of one transition: each classifier with positive scaled values in both
 * data maps becomes a cohort-colored triangle. Its width scales the transition width and its
 * height scales a given height. The triangles are sorted tallest first, stacked 2 units apart
 * along z, and their bounding box is computed. Drawing runs a color pass whose order depends on
 * which z side of the box center the camera is on, then a depth-only pass over every element.
 * DrawObjectFast repeats this with the slices that LoadMesh appended to a shared mesh, so LoadMesh
 * has to run before it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialColorOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialDepthOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisTriangleGroup extends JSODataVisGroup
{
	/**
	 * Static materials shared by every group; each pass pushes one and pops it again when the pass
	 * ends.
	 */
	private static MaterialColorOnly matCO = new MaterialColorOnly();
	private static MaterialDepthOnly matDO = new MaterialDepthOnly();
	
	/**
	 * Used to turn the box center into absolute coordinates for the comparison with the camera.
	 */
	private JSOSubNet snet = null;
	
	public JSODataVisTriangleGroup(JSOSubNet subNet, JSOPnTransition t, VisualisationDataPipeline tdp, double triHeight)
	{
		snet = subNet;
		
		HashSet<String> classifiers = tdp.classifiers;
		JoglVectord3 pos =  t.getPosition();
		
		JoglVectord2 size =  t.getSize();
				
		// Counts every classifier, including skipped ones, so the first z offset in
		// AddDataVisTriangle follows classifier order; the final placement below uses sorted rank
		// instead.
		int index = 0;				
		
		Vector<JSODataVisTriangle> tris = new Vector<JSODataVisTriangle>();
		
		for (String classifier : classifiers)
		{			
			if (tdp.map1.hasValue(t.orgTransition, classifier) 
			 && tdp.map2.hasValue(t.orgTransition, classifier))
			{			
				double val1 = tdp.map1.getValueR(t.orgTransition, classifier);
				double val2 = tdp.map2.getValueR(t.orgTransition, classifier);
				
				val1 = tdp.TransformScale1(val1);
				val2 = tdp.TransformScale2(val2);
				
				// A zero on either side skips the classifier silently; only negative values print
				// a warning.
				if (val2 > 0 && val1 > 0)
				{										
					JSODataVisTriangle tri = AddDataVisTriangle(t, tdp, triHeight, val1, val2, index, classifier);
					
					tris.add(tri); 				
				}
				else
				{
					if (val1 < 0)
					{
						System.out.println(t.getLabel()+": Triangle Width is negative. This should not happen!");
					}
										
					if (val2 < 0)
					{
						System.out.println(t.getLabel()+": Triangle Height is negative. This should not happen!");
					}							
				}												
			}
			index++;
		}		
		
		Collections.sort(tris);
		
		int id = 0;
		
		parentRef = t.orgTransition.getLocalID().toString();
		
		for (JSODataVisTriangle tri : tris)
		{
			JoglVectord2 triSize = tri.getSize();
			
			// Final x placement: for a transition at x 0 with width 20 and a triangle of width 10,
			// posX = 0 + 10 - 5 = 5, and since the local base spans -5 to 5 the triangle covers x
			// 0 to 10.
			double posX = pos.getX() + size.getX() * 0.5 - triSize.getX() * 0.5;
			// Uses sorted rank, not classifier index: the tallest triangle sits at pos.z +
			// height*0.5 and each following one 2 units lower.
			double posY = pos.getZ() + size.getY() * 0.5 - (id*2);
									
			tri.setPosition(posX, 0, posY);				
			addElement(tri);
			
			id++;
		}
		
		// The box has to be set here, because both draw methods read its center.
		updateAABB();		
	}


	private JSODataVisTriangle AddDataVisTriangle(JSOPnTransition t, VisualisationDataPipeline tdp, double tHeight, double val1, double val2, int id, String classifier)
	{									
		JoglVectord3 col = tdp.cohortColors.getColorForCohort(classifier);					
		
		JoglVectord3 pos =  t.getPosition();
		JoglVectord2 size =  t.getSize();
			
		// For example, a transition width of 20 with val1 0.5 gives width 10, and tHeight 30 with
		// val2 0.2 gives height 6.
		double triWidth = size.getX() * val1;
		double triHeight = tHeight * val2;
								
		// A first placement only; the constructor overwrites it after sorting.
		double posX = pos.getX() + size.getX() * 0.5 - triWidth * 0.5;
		double posY = pos.getZ() + size.getY() * 0.5 - (id*2);
	
		JSODataVisTriangle tri = new JSODataVisTriangle();
		
		tri.setPosition(posX,  0, posY);
		tri.setSize((float)triWidth, (float)triHeight);
		tri.setColor(col);
		
		return tri;
	}
	
	@Override
	public JoglAABB updateAABB()
	{
		double minx = java.lang.Double.POSITIVE_INFINITY;
		double miny = java.lang.Double.POSITIVE_INFINITY;
		double minz = java.lang.Double.POSITIVE_INFINITY;
		
		double maxx = java.lang.Double.NEGATIVE_INFINITY;
		double maxy = java.lang.Double.NEGATIVE_INFINITY;
		double maxz = java.lang.Double.NEGATIVE_INFINITY;

		for (int i = 0; i < elements.size(); i++)
		{
			JoglSceneObject jso = elements.get(i);
			
			if (jso instanceof JSODataVisTriangle)
			{
				JSODataVisTriangle tri = (JSODataVisTriangle)jso;
							
				JoglVectord3 pos = tri.getPosition();
				JoglVectord2 size = tri.getSize();
				
				minx = Math.min( minx, pos.getX() + size.getX() * 0.5);
				minx = Math.min( minx, pos.getX() + size.getX() * (-0.5));
				miny = Math.min( miny, pos.getY() + size.getY());
				miny = Math.min( miny, pos.getY() + 0);
				minz = Math.min( minz, pos.getZ());			
				
				maxx = Math.max(maxx, pos.getX() + size.getX() * 0.5);
				maxx = Math.max(maxx, pos.getX() + size.getX() * (-0.5));
				maxy = Math.max(maxy, pos.getY() + size.getY());		
				maxy = Math.max(maxy, pos.getY() + 0);
				maxz = Math.max(maxz, pos.getZ());			
			}
		}
		
		JoglVectord3 vmin = new JoglVectord3(minx, miny, minz);
		JoglVectord3 vmax = new JoglVectord3(maxx, maxy, maxz);
		aabb = new JoglAABB(vmin, vmax);
		return aabb;
	}

	
	public void LoadMesh(JoglColoredMesh jcm)
	{				
		// Each triangle records its own slice, so the element order at this call sets the order of
		// the slices in the mesh.
		for (JoglSceneObject jso : elements)
		{
			if (jso instanceof JSODataVisTriangle)
			{
				JSODataVisTriangle tri = (JSODataVisTriangle) jso;
				tri.LoadMesh(jcm);
			}			
		}
	}

	
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{			
		JoglCamera cam = pipe.cam;
		
		// Color pass, drawing order depends on which side the camera is on
		pipe.PushPipelineState(matCO);
		
		double camPosZ = cam.GetPosition().getZ();
		double triPosZ = snet.relativeToAbsolute(aabb.getCenter()).getZ();
		
		// Index 0 holds the tallest triangle, at the largest z. A camera at smaller z therefore
		// sees it as farthest and draws forward; otherwise the order reverses, so in both cases
		// farther triangles are drawn before nearer ones.
		if (camPosZ < triPosZ)	
		{
			for (int j = 0; j < elements.size(); j++)
			{
				elements.get(j).DrawObject(pipe);	
			}
		}
		else
		{
			for (int j = elements.size()-1; j >= 0; j--)
			{
				elements.get(j).DrawObject(pipe);	
			}		
		}
 
		pipe.PopPipelineState(matCO);

		
		// Depth-only pass
		pipe.PushPipelineState(matDO);			
		
		// Unlike the color pass, this pass always runs forward.
		for (int j = 0; j < elements.size(); j++)
		{
			elements.get(j).DrawObject(pipe);			
		}
				
		pipe.PopPipelineState(matDO);			

	}

	
	public void DrawObjectFast(GraphicsPipeline pipe, IMeshDrawer drawer)
	{		
		JoglCamera cam = pipe.cam;
		
		pipe.PushPipelineState(matCO);
		
		double camPosZ = cam.GetPosition().getZ();
		double triPosZ = snet.relativeToAbsolute(aabb.getCenter()).getZ();
		
		// Follows the same ordering rule as DrawObject, but each triangle draws its slice of the
		// shared mesh through the given drawer.
		if (camPosZ < triPosZ)	
		{
			for (int j = 0; j < elements.size(); j++)
			{
				if (elements.get(j) instanceof JSODataVisTriangle)
				{
					JSODataVisTriangle tri = (JSODataVisTriangle) elements.get(j);
					tri.DrawObjectFast(pipe, drawer);	
				}
			}
		}
		else
		{
			for (int j = elements.size()-1; j >= 0; j--)
			{
				if (elements.get(j) instanceof JSODataVisTriangle)
				{
					JSODataVisTriangle tri = (JSODataVisTriangle) elements.get(j);
					tri.DrawObjectFast(pipe, drawer);	
				}
			}		
		}
 
		pipe.PopPipelineState(matCO);

		
		// Depth-only pass
		pipe.PushPipelineState(matDO);			
		
		for (int j = 0; j < elements.size(); j++)
		{
			if (elements.get(j) instanceof JSODataVisTriangle)
			{
				JSODataVisTriangle tri = (JSODataVisTriangle) elements.get(j);
				tri.DrawObjectFast(pipe, drawer);	
			}		
		}
				
		pipe.PopPipelineState(matDO);			

	}
	
	
	public void Dispose()
	{
		// Frees each triangle's own vertex array; the static shader and materials stay.
		for (JoglSceneObject jso : elements)
		{
			if (jso instanceof JSODataVisTriangle)
			{
				JSODataVisTriangle tri = (JSODataVisTriangle) jso;
				tri.Dispose();
			}			
		}
	}

}
