/*
 * Holds the shared state of a link scene object: its point list, which is kept as the given
 * vector, its owning subnet, its reference strings and label, its polyline length and its bounding
 * box. Subclasses override the empty Highlight, Unhighlight and Export hooks, and they fill aabb.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.IDataVisMagnetLine;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisMagnetLineBase extends JoglSceneObject implements IDataVisMagnetLine
{	
	protected JSOSubNet jsoPnet;	
	protected String parentRef = "";
	protected String cohortRef = "";
	protected String label = "";
	protected Vector<JoglVectord3> points;
	protected double length = 100;//recomputed from the points in the constructor
	protected JoglAABB aabb = null;
			
	public JSOSubNet getJSOPnet() {
		return jsoPnet;
	}	
	
	public void setJSOPnet(JSOSubNet snet) {
		jsoPnet = snet;
	}	
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String pr) {
		label = pr;
	}	
	
	public String getCohortRef() {
		return cohortRef;
	}
	public void setCohortRef(String pr) {
		cohortRef = pr;
	}	
	
	public String getParentRef() {
		return parentRef;
	}
	public void setParentRef(String pr) {
		parentRef = pr;
	}		
	
	/**
	 * Length is the sum of the segment distances. For points (0,0,0), (3,4,0) and (3,4,2) it is 5
	 * + 2 = 7. A list with zero or one point gives 0.
	 */
	public JSODataVisMagnetLineBase(Vector<JoglVectord3> pts) {
		points = pts;
		length = 0;
		for(int i=0; i<pts.size()-1; i++)
			length+=JoglVectord3.Distance(pts.get(i), pts.get(i+1));
	}
	
	/**
	 * Needs at least one point.
	 */
	public JoglVectord3 getStartPoint()
	{
		return points.get(0);
	}
	
	public JoglVectord3 getEndPoint()
	{
		return points.get(points.size()-1);
	}	
	
	public Vector<JoglVectord3> getPoints()
	{
		return points;
	}	
	
	public JoglAABB getAABB() {
		return aabb;
	}	

	/**
	 * Returns the middle of the straight start-to-end chord, not of the curve, shifted by the
	 * subnet's offset. jsoPnet must be set.
	 */
	public JoglVectord3 getCamFocusPoint()
	{
		JoglVectord3 dir = JoglVectord3.Subtract(getEndPoint(), getStartPoint());
		JoglVectord3 center = JoglVectord3.Add(getStartPoint(), JoglVectord3.Multiply(dir,0.5));
		return JoglVectord3.Add(center, getJSOPnet().getOffset());		
	}	

	/**
	 * These no-op defaults let the base class stand alone.
	 */
	public void Highlight(){}	
	public void Unhighlight(){}		
	
	public void Export(JSOSubNet snet, OBJWriter out) {}
	
	/**
	 * Get export material name based on magnetline color
	 */
	public String getExportMaterialNameFromColor(JoglVectord3 col)
	{
		// Matches only exact 0 or 1 components; any other colour falls through to "ModelPedestal".
		if(col.getX()==1&&col.getY()==0&&col.getZ()==0)
			return "CohortRed";
		if(col.getX()==0&&col.getY()==1&&col.getZ()==0)
			return "CohortGreen";		
		if(col.getX()==0&&col.getY()==0&&col.getZ()==1)
			return "CohortBlue";	
		if(col.getX()==1&&col.getY()==1&&col.getZ()==0)
			return "CohortYellow";	
		if(col.getX()==0&&col.getY()==1&&col.getZ()==1)
			return "CohortCyan";	
		if(col.getX()==1&&col.getY()==0&&col.getZ()==1)
			return "CohortMagenta";	
		if(col.getX()==1&&col.getY()==1&&col.getZ()==1)
			return "CohortWhite";						
		if(col.getX()==0&&col.getY()==0&&col.getZ()==0)
			return "CohortBlack";	
		//default
		return "ModelPedestal";
	}
}
