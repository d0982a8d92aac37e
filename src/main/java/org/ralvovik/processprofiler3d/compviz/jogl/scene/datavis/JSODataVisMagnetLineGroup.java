/*
 * Keeps one magnet line per distinct height between a source and a target transition. Cohorts
 * whose heights fall within 2.0 of each other are merged into one line that gains an extra color.
 * AddCohortValue keeps prevValues sorted in ascending order and aligned by index with elements, so
 * a height's position in one list is its line's position in the other. Drawing splits the lines at
 * topBottomCutoff into a bottom set and a top set; each set is drawn as a color pass followed by a
 * depth pass. The two mesh drawers are built on the first draw and released in Dispose.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialColorOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialDepthOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.MagnetLineMeshCreator;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisMagnetLineGroup extends JSODataVisMagnetLineGroupBase
{
	/**
	 * Shared by all groups; each Push of one of these materials in the draw passes is matched by a
	 * Pop of the same object.
	 */
	private static MaterialColorOnly matCO = new MaterialColorOnly();
	private static MaterialDepthOnly matDO = new MaterialDepthOnly();
	
	/**
	 * Static, so turning it off stops the merging of near heights in every group at once, and each
	 * cohort then gets its own line.
	 */
	public static boolean bAllowGrouping = true;
	
	private double maxHeight = 50;
	/**
	 * Lines with heights at or above this value go to the top set and lines below it go to the
	 * bottom set; DrawObject also compares the camera Y against it.
	 */
	private double topBottomCutoff = -5.0f;
	
	private MagnetLineMeshCreator mlmc;
	private JoglTexturedMesh meshTop;
	private JoglTexturedMesh meshBottom;
	private IMeshDrawer drawerTop;
	private IMeshDrawer drawerBottom;
	
	public JSODataVisMagnetLineGroup(JSOSubNet snet, JSOPnTransition sourceNode, JSOPnTransition targetNode, String localIDs, 
			MagnetLineMeshCreator mlmc, double maxHeight)
	{
		super(snet, sourceNode, targetNode, localIDs);
		this.mlmc = mlmc;
		this.maxHeight = maxHeight;
		// The meshes are taken once, at +0.5 and -0.5; every line with a non-negative scale shares
		// meshTop and every line with a negative scale shares meshBottom.
		meshTop = mlmc.getMesh(0.5);
		meshBottom = mlmc.getMesh(-0.5);
	}
	
	public boolean NeedsUpdate(JoglVectord3 startPos, JoglVectord3 endPos, double maxHeight, int numPoints)
	{
		return mlmc.NeedsUpdate(startPos, endPos, maxHeight, numPoints);
	}
	
	/**
	 * The drawers exist only after a first draw, hence the null checks; the lines in elements are
	 * not disposed here.
	 */
	public void Dispose()
	{
		mlmc = null;
		meshTop = null;
		meshBottom = null;
		
		if (drawerTop != null)
			drawerTop.Dispose();
		if (drawerBottom != null)
			drawerBottom.Dispose();
	}
	
	/**
	 * Holds the line heights (scale * maxHeight) in ascending order; entry i belongs to
	 * elements.get(i), so the two lists must always be changed together.
	 */
	private Vector<Double> prevValues = new Vector<Double>();
	
	/**
	 * Returns the line the cohort was added to: either an existing line whose height is within
	 * 2.0, or a new line inserted at its sorted place. For example, with maxHeight 50 and
	 * prevValues [10, 30], scale 0.43 gives 21.5, which matches neither value, so a new line is
	 * inserted at index 1. A later scale of 0.4 gives 20, which is within 1.5 of 21.5, so it only
	 * adds its color to that line.
	 */
	public JSODataVisMagnetLineBase AddCohortValue(double scale, JoglVectord3 color, String cohortName)
	{
		double mx = scale * maxHeight;
		
		int groupId = 0;
		boolean isGrouped = false;
		
		if (bAllowGrouping)
		{
			// The first match wins, so a value within 2.0 of two neighbours joins the lower one;
			// groupId tracks the matching index in elements.
			for (double prev : prevValues)
			{
				if (Math.abs(prev - mx) < 2.0)
				{
					JSODataVisMagnetLine eso = (JSODataVisMagnetLine)elements.get(groupId);
					eso.addColor(color);
					isGrouped = true;
					return eso;
				}
				
				groupId++;
			}
		}
		
		if (!isGrouped)
		{
			// Finds the first stored height that is greater than mx; inserting there keeps the
			// list sorted, and an equal height is placed after the existing ones.
			for (int i = 0; i < prevValues.size(); i++)
			{			
				if (mx < prevValues.get(i))
				{
					prevValues.insertElementAt(mx, i);
					
					JSODataVisMagnetLine eso = AddMagnetLine(maxHeight, scale);
					eso.setParentRef(parentRef);
					eso.setCohortRef(cohortName);
					eso.setLabel(label + " (" + cohortName + ")");
					eso.setColor(color);
					
					elements.insertElementAt(eso, i);
					return eso;
				}
			}
			
			// mx is not below any stored height, so the new line goes at the end.
			prevValues.add(mx);
			
			JSODataVisMagnetLine eso = AddMagnetLine(maxHeight, scale);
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
	 * ts is the cohort scale; its sign picks the shared mesh, and the line's height is ts *
	 * lHeight.
	 */
	private JSODataVisMagnetLine AddMagnetLine(double lHeight, double ts)
	{
		Vector<JoglVectord3> vec = mlmc.getPoints(ts);
		JSODataVisMagnetLine eso = new JSODataVisMagnetLine(vec);
		
		eso.setHeight(ts * lHeight);
		if (ts >= 0)
			eso.SetMesh(meshTop);
		else
			eso.SetMesh(meshBottom);
		
		eso.setJSOPnet(snet);
		
		return eso;
	}
	
	/**
	 * Disposes the lines and empties both lists together so their indices stay aligned; the shared
	 * drawers and meshes are kept.
	 */
	public void ClearMagnetLines()
	{
		for (JoglSceneObject jso : elements)
			if (jso instanceof JSODataVisMagnetLine)
				((JSODataVisMagnetLine)jso).Dispose();
		
		prevValues.clear();
		elements.clear();
	}
	
	/**
	 * When the camera Y is above the cutoff, the bottom set is drawn masked and the top set
	 * plainly; when it is below, the reverse holds. At exactly -5 both sets are drawn plainly, and
	 * the bottom set is always drawn before the top set.
	 */
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		JoglCamera c = pipe.cam;
		double camY = c.GetPosition().getY();
		DrawBottom(pipe, camY > topBottomCutoff);
		DrawTop(pipe, camY < topBottomCutoff);
	}
	
	public void DrawTop(GraphicsPipeline pipe, boolean bMasked)
	{
		DrawTopColor(pipe, bMasked);
		DrawTopDepth(pipe, bMasked);
	}
	
	/**
	 * The depth pass always runs in ascending height order, unlike the color pass.
	 */
	private void DrawTopDepth(GraphicsPipeline pipe, boolean bMasked)
	{
		pipe.PushPipelineState(matDO);
		for (int j = 0; j < elements.size(); j++)
		{
			JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
			
			if (line.getHeight() >= topBottomCutoff)
			{
				if (bMasked)
					DrawLineMasked(pipe, line);
				else
					DrawLine(pipe, line);
			}
		}
		pipe.PopPipelineState(matDO);
	}
	
	private void DrawTopColor(GraphicsPipeline pipe, boolean bMasked)
	{
		JoglCamera c = pipe.cam;
		
		pipe.PushPipelineState(matCO);
		double camY = c.GetPosition().getY();
		
		// When the camera is at least 1.0 above the subnet, lines are drawn from lowest to
		// highest; otherwise they are drawn from highest to lowest.
		if (camY >= 1.0 + snet.getSubnetYPos())
		{
			for (int j = 0; j < elements.size(); j++)
			{
				JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
				
				if (line.getHeight() >= topBottomCutoff)
				{
					if (bMasked)
						DrawLineMasked(pipe, line);
					else
						DrawLine(pipe, line);
				}
			}
		}
		else
		{
			for (int j = elements.size() - 1; j >= 0; j--)
			{
				JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
				
				if (line.getHeight() >= topBottomCutoff)
				{
					if (bMasked)
						DrawLineMasked(pipe, line);
					else
						DrawLine(pipe, line);
				}
			}
		}
		pipe.PopPipelineState(matCO);
	}
	
	public void DrawBottom(GraphicsPipeline pipe, boolean bMasked)
	{
		DrawBottomColor(pipe, bMasked);
		DrawBottomDepth(pipe, bMasked);
	}
	
	private void DrawBottomDepth(GraphicsPipeline pipe, boolean bMasked)
	{
		pipe.PushPipelineState(matDO);
		for (int j = 0; j < elements.size(); j++)
		{
			JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
			
			if (line.getHeight() < topBottomCutoff)
			{
				if (bMasked)
					DrawLineMasked(pipe, line);
				else
					DrawLine(pipe, line);
			}
		}
		pipe.PopPipelineState(matDO);
	}
	
	private void DrawBottomColor(GraphicsPipeline pipe, boolean bMasked)
	{
		JoglCamera c = pipe.cam;
		
		pipe.PushPipelineState(matCO);
		double camY = c.GetPosition().getY();
		
		if (camY >= 1.0 + snet.getSubnetYPos())
		{
			for (int j = 0; j < elements.size(); j++)
			{
				JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
				
				if (line.getHeight() < topBottomCutoff)
				{
					if (bMasked)
						DrawLineMasked(pipe, line);
					else
						DrawLine(pipe, line);
				}
			}
		}
		else
		{
			for (int j = elements.size() - 1; j >= 0; j--)
			{
				JSODataVisMagnetLine line = (JSODataVisMagnetLine)elements.get(j);
				
				if (line.getHeight() < topBottomCutoff)
				{
					if (bMasked)
						DrawLineMasked(pipe, line);
					else
						DrawLine(pipe, line);
				}
			}
		}
		pipe.PopPipelineState(matCO);
	}
	
	/**
	 * The drawers are created on first use because LoadMesh needs the pipeline. The drawer is then
	 * chosen by the sign of the height at 0, not by the cutoff, so a line at height -3 is drawn in
	 * the top set using the bottom mesh.
	 */
	private void DrawLine(GraphicsPipeline pipe, JSODataVisMagnetLine line)
	{
		if (drawerTop == null)
		{
			drawerTop = new VAODrawer();
			drawerTop.LoadMesh(pipe, meshTop);
		}
		if (drawerBottom == null)
		{
			drawerBottom = new VAODrawer();
			drawerBottom.LoadMesh(pipe, meshBottom);
		}
		
		if (line.getHeight() >= 0)
			line.SetVAODrawer(drawerTop);
		else
			line.SetVAODrawer(drawerBottom);
		
		line.DrawObject(pipe);
	}

	/**
	 * Uses the same drawer setup as DrawLine, but draws the line through DrawMasked.
	 */
	private void DrawLineMasked(GraphicsPipeline pipe, JSODataVisMagnetLine line)
	{
		if (drawerTop == null)
		{
			drawerTop = new VAODrawer();
			drawerTop.LoadMesh(pipe, meshTop);
		}
		if (drawerBottom == null)
		{
			drawerBottom = new VAODrawer();
			drawerBottom.LoadMesh(pipe, meshBottom);
		}

		if (line.getHeight() >= 0)
			line.SetVAODrawer(drawerTop);
		else
			line.SetVAODrawer(drawerBottom);
		
		line.DrawMasked(pipe);
	}
}
