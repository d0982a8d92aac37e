/*
 * Lets the user grab the trajectory layer's bounding cage by one of its four vertical edges. On a
 * button-1 press while the layer is visible, a ray from the camera through the mouse is tested
 * against those edges. The winning edge must also be hit between its bottom and its scaled height.
 * A successful grab is handed to a new JITrajectoryVisScale, which does the dragging, and this
 * object keeps no selection afterwards. The line helpers all work on an edge's infinite line with
 * a unit direction and differ in clamping and in which line the result is measured along.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTrajectoryVisualizationLayer;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglLine;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JITrajectoryVisUI extends JoglInteraction {

	private JoglInteractionManager iman;
	private JoglCamera cam;
	private JSOGraphicalUserInterface gui;
	private JSOPSENTrajectoryVisualizationLayer jptv;
	
	public JITrajectoryVisUI(JoglInteractionManager iman, JoglCamera cam, JoglScene s, JSOGraphicalUserInterface gui, JSOPSENTrajectoryVisualizationLayer jptv) {
		this.iman = iman;
		this.cam = cam;
		this.gui = gui;
		this.jptv = jptv;
		this.setZLevel(0.5f);
	}

	private boolean bUpdateScene = false;
	
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
        bUpdateScene = false;
	}
	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		// Returns true only when a grab was handed over; misses, other buttons or a hidden layer
		// give false.
		if (e.getButton() == 1 && jptv.bVisible) {
			SelectAtMousePos(e);
			if (selectedEdge != null) {
				// hand the drag over to a scaling interaction
				JITrajectoryVisScale jivs = new JITrajectoryVisScale(iman, cam, gui, jptv);
				jivs.InitSelection(selectedEdge, clickPos, clickLength, clickScale);
				iman.addInteraction(jivs);
				// Cleared here because the new interaction now owns the selection, so the next
				// press starts fresh.
				selectedEdge = null;
				clickPos = null;
				return true;
			}
		}
		return false;
	}

	@Override
	public void mouseDragged(JoglInputMouseEvent e) {
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		return false;
	}

	private CageEdge selectedEdge = null;
	private double clickLength;
	private double clickScale;
	private JoglVectord3 clickPos;

	public void SelectAtMousePos(JoglInputMouseEvent e) {
		JoglVectord2 vx = e.getPoint();
		JoglRay r = cam.GetRay(vx);
		
		Object hitObject = GetClosestHitObject(r);
		
		if (hitObject instanceof CageEdge) {
			CageEdge edge = (CageEdge)hitObject;
			// The edge height is multiplied by the current scale before it divides the grab
			// distance: height 10 at scale 0.5 gives 5, and a hit 3 along the edge gives sx 0.6,
			// which is accepted. A zero or negative length leaves sx at 0, which also passes.
			double edge_len = (edge.top.getY() - edge.bottom.getY()) * jptv.scale;
			double sx = 0.0;
			if (edge_len > 0.0) sx = GetClosestDistOnLine(edge.bottom, edge.top, r) / edge_len; 
			if (sx >= 0.0 && sx <= 1.0) {
				clickLength = GetClosestDistOnLine(edge.bottom, edge.top, r);
				clickScale = jptv.scale;
				clickPos = GetClosestPointOnLine(edge.bottom, edge.top, r);
				// At scale 0.5, a grab point with y = 3 is stored with y = 6, so
				// JITrajectoryVisScale can multiply by whatever scale is current.
				clickPos = JoglVectord3.Multiply(clickPos, new JoglVectord3(1.0, 1.0/jptv.scale, 1.0));
				
				// This fraction along the edge is only printed and does not affect the selection.
				double s = GetClosestScaleOnLine(edge.bottom, edge.top, r);
				selectedEdge = edge;
				System.out.println("Hit cage edge at " + s + "!");
			}
		}
		// A miss clears the selection, while a hit outside the 0 to 1 range leaves it unchanged.
		if (hitObject == null) {
			selectedEdge = null;
		}
	}
	
	/**
	 * Edges are rebuilt from the current bounding box on every call, and 10.0 is the largest
	 * distance from the ray that still counts. Because closestDist starts at infinity, any edge
	 * GetClosestEdge returns is accepted.
	 */
	protected Object GetClosestHitObject(JoglRay r) {
		Object hitObject = null;
		double closestDist = Double.POSITIVE_INFINITY;
		
		Vector<CageEdge> edges = constructEdges();
		
		HitData hdata = GetClosestEdge(edges, r, 10.0);
		CageEdge edge = (CageEdge) hdata.getHitObject();
		if (edge != null && hdata.getHitDistance() < closestDist) {
			hitObject = edge;
			closestDist = hdata.getHitDistance();
		}
		
		return hitObject;
	}
	
	// the four vertical edges of the layer's bounding box, starting at y = 0
	private Vector<CageEdge> constructEdges() {
		// With no bounding box the list stays empty, and GetClosestEdge then reports no edge.
		Vector<CageEdge> edges = new Vector<CageEdge>();
		JoglAABB aabb = jptv.getAABB();
		if (aabb != null) {
			JoglVectord3 vmin = aabb.getMin();
			JoglVectord3 vmax = aabb.getMax();
			JoglVectord3 vbottom1 = new JoglVectord3(vmin.getX(), 0.0, vmin.getZ());
			JoglVectord3 vtop1 = new JoglVectord3(vmin.getX(), vmax.getY(), vmin.getZ());
			JoglVectord3 vbottom2 = new JoglVectord3(vmin.getX(), 0.0, vmax.getZ());
			JoglVectord3 vtop2 = new JoglVectord3(vmin.getX(), vmax.getY(), vmax.getZ());
			JoglVectord3 vbottom3 = new JoglVectord3(vmax.getX(), 0.0, vmin.getZ());
			JoglVectord3 vtop3 = new JoglVectord3(vmax.getX(), vmax.getY(), vmin.getZ());
			JoglVectord3 vbottom4 = new JoglVectord3(vmax.getX(), 0.0, vmax.getZ());
			JoglVectord3 vtop4 = new JoglVectord3(vmax.getX(), vmax.getY(), vmax.getZ());
			
			edges.add(new CageEdge(vbottom1, vtop1));
			edges.add(new CageEdge(vbottom2, vtop2));
			edges.add(new CageEdge(vbottom3, vtop3));
			edges.add(new CageEdge(vbottom4, vtop4));
		}
		return edges;
	}
	
	/**
	 * Scores each edge as 20 × distance from the ray plus depth along the ray, keeping the lowest
	 * score among edges nearer the ray than mdist. The best score starts at 20 × mdist + infinity,
	 * so the first qualifying edge always takes the lead. An edge 0.1 from the ray at depth 5
	 * scores 7 and beats one 0.05 from it at depth 8, which scores 9. With no qualifying edge, the
	 * hit object is null and the distance is infinite.
	 */
	public HitData GetClosestEdge(Vector<CageEdge> edges, JoglRay r, double mdist) {
		CageEdge closestEdge = null;
		double closestDistFromRay = mdist;
		double closestDistOnRay = Double.POSITIVE_INFINITY;
		
		for (CageEdge eso : edges) {			
			double minDistFromRay = Double.POSITIVE_INFINITY;
			double minDistOnRay = Double.POSITIVE_INFINITY;

			JoglVectord3 start = eso.bottom;
			JoglVectord3 end = eso.top;
			
			double distFromRay = GetClosestDistFromLine(start, end, r);
			double distOnRay = GetClosestPointFromLine(start, end, r);
			if (distFromRay < minDistFromRay) {
				minDistFromRay = distFromRay;
				minDistOnRay = distOnRay;
			}
			
			// distance from the ray is weighted much stronger than depth along the ray
			if (minDistFromRay < mdist && (minDistFromRay*20.0+minDistOnRay < closestDistFromRay*20.0+closestDistOnRay) ) {
				closestDistFromRay = minDistFromRay;
				closestEdge = eso;
				closestDistOnRay = minDistOnRay;
			}
		}
		// The returned distance is the combined score, not a geometric distance.
		return new HitData(closestEdge, closestDistFromRay*20.0+closestDistOnRay);
	}	
	
	/**
	 * The ray is passed as the first line, so the result is the parameter along the ray, not along
	 * the edge, to the point nearest the edge's line.
	 */
	public double GetClosestPointFromLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double closest = JoglLine.GetClosestPointDist(r.getOrigin(), r.getDir(), start, dirN);

		return closest;
	}
	
	/**
	 * The point on the edge is clamped to the segment from bottom to top, while the ray-side point
	 * is the one nearest the edge's infinite line. A ray whose nearest approach lies above the top
	 * is therefore measured from the top endpoint, not from the extended line.
	 */
	public double GetClosestDistFromLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double len = dir.getMagnitude();
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());
		JoglVectord3 closestP2 = JoglLine.GetClosestPoint(r.getOrigin(), r.getDir(), start, dirN);
		closest = Math.min(len, Math.max(closest, 0.0));
		
		JoglVectord3 closestP = JoglVectord3.Add(start, JoglVectord3.Multiply(dirN, closest));
		double dist = JoglVectord3.Subtract(closestP2, closestP).getMagnitude();
		return dist;
	}
	
	/**
	 * Fraction along the edge: 0 at bottom, 1 at top, outside that range beyond either end; 5
	 * along a 10-unit edge gives 0.5.
	 */
	public double GetClosestScaleOnLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double len = dir.getMagnitude();
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());

		return closest/len;
	}
	
	/**
	 * Same measure as in JITrajectoryVisScale: the signed, unclamped distance from bottom along
	 * the edge's unit direction.
	 */
	public double GetClosestDistOnLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());

		return closest;
	}
	
	/**
	 * Not clamped, so the returned point can lie beyond either end of the edge.
	 */
	public JoglVectord3 GetClosestPointOnLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());
		
		JoglVectord3 closestP = JoglVectord3.Add(start, JoglVectord3.Multiply(dirN, closest));
		
		return closestP;
	}

	/**
	 * Inner (non-static) class, so each edge belongs to a JITrajectoryVisUI instance;
	 * JITrajectoryVisScale keeps one as its selection.
	 */
	public class CageEdge {
		public JoglVectord3 bottom;
		public JoglVectord3 top;
		public CageEdge(JoglVectord3 b, JoglVectord3 t) {
			bottom = b;
			top = t;
		}
	}
	
	/**
	 * Pairs the chosen edge, or null, with the combined score from GetClosestEdge.
	 */
	protected class HitData {
		private Object hitObject;
		private double hitDistance;
		public HitData(Object o, double dist) {
			hitObject = o;
			hitDistance = dist;
		}
		public Object getHitObject() {
			return hitObject;
		}
		public double getHitDistance() {
			return hitDistance;
		}
	}
	
}
