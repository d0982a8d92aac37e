/*
 * Picks Petri-net scene objects (transitions, places, edge vertices and edges) either under the
 * mouse, by casting a camera ray, or inside a screen rectangle, by building a frustum clipper, and
 * keeps them in a JoglSelection. A left press creates a JIDragSelection interaction that is handed
 * this object. A single pick also moves an orbit camera's focus to the hit object, or to a hit
 * subnet or the whole net. Selection and focus changes set bUpdateScene, which ShouldAnimate
 * reports and UpdateScene clears. Edge vertices are only considered while a JIMoveModelElement
 * interaction is registered and enabled.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdgeVertex;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglFrustumClipper;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglLine;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JISelectModelElement extends JoglInteraction
{
	/**
	 * Looked up at call time to find the active camera, orbit camera and move interactions, so
	 * those can be added or removed after construction.
	 */
	protected JoglInteractionManager iman;
	protected JoglScene scene;
	protected JSOPetriNet pnet;
	protected PetriNetIndexed pnetIdx;
	protected JSOGraphicalUserInterface gui;

	/**
	 * For transitions, places and vertices the distance comes from an AABB intersection; for edges
	 * it is the weighted score built in GetClosestEdge.
	 */
	protected class HitData
	{
		private Object hitObject;
		private double hitDistance;

		public HitData(Object o, double dist)
		{
			hitObject = o;
			hitDistance = dist;
		}

		public Object getHitObject()
		{
			return hitObject;
		}

		public double getHitDistance()
		{
			return hitDistance;
		}
	}

	/**
	 * Set by any change that needs a redraw; UpdateScene resets it.
	 */
	protected boolean bUpdateScene = false;
	protected JoglSelection selection;

	/**
	 * At most one drag selection is owned at a time; each left press replaces it.
	 */
	protected JIDragSelection jids = null;

	public JoglSelection getSelection()
	{
		return selection;
	}

	public JISelectModelElement(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, JSOPetriNet pnet)
	{
		this.iman = iman;
		this.scene = scene;
		this.gui = gui;
		this.pnet = pnet;
		this.pnetIdx = new PetriNetIndexed(pnet.getPetriNet());
		this.setZLevel(1.0f);

		selection = new JoglSelection();
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e)
	{
		// Button 1 is the left button. The previous drag interaction is disposed and unregistered
		// before the new one is added, so only one stays in the manager.
		if (e.getButton() == 1)
		{
			// Left-Click
			if (jids != null)
			{
				jids.Dispose();
				iman.removeInteraction(jids);
			}

			jids = new JIDragSelection(iman, scene, gui, this, e);
			iman.addInteraction(jids);

		}

		return false;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e)
	{
		return false;
	}

	public boolean ShouldAnimate()
	{
		return bUpdateScene;
	}

	public void UpdateScene(JoglScene scene)
	{
		bUpdateScene = false;
	}

	/**
	 * Prefers the headset camera while the VR camera is active. Requires a JICameraBase-derived
	 * interaction to be registered, since jcb is used without a null check.
	 */
	public JoglCamera getCamera()
	{
		JICameraBase jcb = (JICameraBase)iman.findInteraction(JICameraBase.class);
		if (jcb instanceof JICameraVR)
		{
			JICameraVR cvr = (JICameraVR)jcb;
			return cvr.getHMDCamera();
		}
		return jcb.getCamera();
	}

	/**
	 * Without Shift the rectangle replaces the selection; with Shift its contents are added to it.
	 */
	public void SelectAllInRect(JoglInputMouseEvent e, JoglVectord2 startRay, JoglVectord2 endRay)
	{
		if (!e.isShiftDown())
		{
			selection.clear();
		}

		Vector<JoglSceneObject> lst = GetAllInRect(startRay, endRay);
		for(JoglSceneObject jso: lst)
		{
			selection.add(jso);
		}
		bUpdateScene = true;
	}

	/**
	 * The two corners may come in any drag order. For start (0.4, 0.2) and end (0.1, 0.6) this
	 * gives l=0.1, r=0.4, t=0.2, b=0.6. The vertical bounds are then passed negated and swapped,
	 * as -0.6 and -0.2, so screen y is flipped for the clipper.
	 */
	public Vector<JoglSceneObject> GetAllInRect(JoglVectord2 startRay, JoglVectord2 endRay)
	{
		JoglCamera cam = getCamera();

		Vector<JoglSceneObject> objs = new Vector<JoglSceneObject>();

		double l = Math.min(startRay.getX(), endRay.getX());
		double r = Math.max(startRay.getX(), endRay.getX());
		double t = Math.min(startRay.getY(), endRay.getY());
		double b = Math.max(startRay.getY(), endRay.getY());

		JoglFrustumClipper jfc = new JoglFrustumClipper(cam, cam.getCameraLens().getAspect(), l, r, -b, -t);

		// Edge vertices go straight into the selection, not into the returned list.
		JIMoveModelElement jmt = (JIMoveModelElement)iman.findInteraction(JIMoveModelElement.class);
		if (jmt != null && jmt.IsEnabled())
		{
			for(JSOSubNet snet: pnet.getAllSubNets())
			{
				if (!snet.getIsVisible()) { continue; }

				// The subnet's absolute origin; element positions are local to their subnet and
				// are shifted by it before testing.
				JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
				for(JSOPnEdgeVertex ev: snet.getEdgeVertices())
				{
					JoglVectord3 pos = JoglVectord3.Add(ev.getPosition(), offset);

					if (jfc.IsPointInside(pos))
					{
						selection.add(ev);
					}
				}
			}
		}

		// Places and transitions count as inside when their single position point is inside the
		// frustum.
		for(JSOSubNet snet: pnet.getAllSubNets())
		{
			if (!snet.getIsVisible()) { continue; }

			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnPlace p: snet.getPlaces())
			{
				JoglVectord3 pos = JoglVectord3.Add(p.getPosition(), offset);
				if (jfc.IsPointInside(pos))
				{
					objs.add(p);
				}
			}
		}

		for(JSOSubNet snet: pnet.getAllSubNets())
		{
			if (!snet.getIsVisible()) { continue; }

			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnTransition p: snet.getTransitions())
			{
				JoglVectord3 pos = JoglVectord3.Add(p.getPosition(), offset);
				if (jfc.IsPointInside(pos))
				{
					objs.add(p);
				}
			}
		}

		for(JSOSubNet snet: pnet.getAllSubNets())
		{
			if (!snet.getIsVisible()) { continue; }

			JoglVectord3 off = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnEdge p: snet.getEdges())
			{
				// An edge counts as inside only if all its points are inside
				boolean bInside = true;
				for(JoglVectord3 vpos: p.getPoints())
				{
					JoglVectord3 pt = JoglVectord3.Add(vpos, off);
					if (!jfc.IsPointInside(pt))
					{
						bInside = false;
						break;
					}
				}

				if (bInside)
				{
					objs.add(p);
				}
			}
		}

		return objs;
	}

	/**
	 * Casts a ray through the mouse point, updates the selection from the closest hit, then
	 * refocuses the orbit camera on whatever was hit.
	 */
	public void SelectAtMousePos(JoglInputMouseEvent e)
	{
		JoglVectord2 vx = e.getPoint();
		JoglCamera cam = getCamera();
		JoglRay r = cam.GetRay(vx);

		Object hitObject = GetClosestHitObject(r);
		UpdateSelection(e, hitObject);

		// Transitions, places and edges move the camera focus; a vertex hit only requests a
		// redraw.
		if (hitObject instanceof JSOPnTransition)
		{
			JSOPnTransition jso = (JSOPnTransition)hitObject;
			System.out.println("Hit transition: " + jso.getLabel());
			FocusCamOn(jso);
		}
		else if (hitObject instanceof JSOPnPlace)
		{
			JSOPnPlace jso = (JSOPnPlace)hitObject;
			System.out.println("Hit place: ");
			FocusCamOn(jso);
		}
		else if (hitObject instanceof JSOPnEdge)
		{
			JSOPnEdge edge = (JSOPnEdge)hitObject;
			FocusCamOn(edge);
		}
		else if (hitObject instanceof JSOPnEdgeVertex)
		{
			System.out.println("Hit Vertex: ");

			bUpdateScene = true;
		}

		// On empty space the focus goes to the first visible subnet whose box the ray crosses, in
		// getAllSubNets order, or to the whole net if none is crossed.
		if (hitObject == null)
		{
			Vector<JSOSubNet> hitSubnets = new Vector<JSOSubNet>();
			for(JSOSubNet snet: pnet.getAllSubNets())
			{
				if (!snet.getIsVisible()) { continue; }

				if (!snet.getAABB().Intersects(r))
				{
					continue;
				}

				hitSubnets.add(snet);
			}

			if (hitSubnets.isEmpty())
			{
				FocusCamOn(pnet);
			}
			else
			{
				FocusCamOn(hitSubnets.get(0));
			}
		}
	}

	protected void FocusCamOn(JSOPetriNet net)
	{
		JICameraOrbit jcio = (JICameraOrbit)iman.findInteraction(JICameraOrbit.class);
		if (jcio != null)
		{
			JoglVectord3 focusPos = net.GetPetrinetCenter();

			jcio.setCamFocus(focusPos);

			bUpdateScene = true;
		}
	}

	/**
	 * The subnet centre is in local coordinates and is converted to absolute before focusing.
	 */
	protected void FocusCamOn(JSOSubNet net)
	{
		JICameraOrbit jcio = (JICameraOrbit)iman.findInteraction(JICameraOrbit.class);
		if (jcio != null)
		{
			JoglVectord3 focusPos = net.GetPetrinetCenter();
			focusPos = net.relativeToAbsolute(focusPos);

			jcio.setCamFocus(focusPos);

			bUpdateScene = true;
		}
	}

	protected void FocusCamOn(JSOPnTransition jso)
	{
		JICameraOrbit jcio = (JICameraOrbit)iman.findInteraction(JICameraOrbit.class);
		if (jcio != null)
		{
			// Element positions are local, so the parent net's offset is added to get a
			// world-space focus point.
			jcio.setCamFocus(JoglVectord3.Add(jso.getPosition(), jso.getParentNet().getOffset()));
		}
	}

	protected void FocusCamOn(JSOPnPlace jso)
	{
		JICameraOrbit jcio = (JICameraOrbit)iman.findInteraction(JICameraOrbit.class);
		if (jcio != null)
		{
			jcio.setCamFocus(JoglVectord3.Add(jso.getPosition(), jso.getParentNet().getOffset()));

			bUpdateScene = true;
		}
	}

	/**
	 * Focuses on the plain mean of the edge's points. For the points (0,0,0), (2,0,0) and (4,2,0),
	 * the mean is (2, 0.667, 0) before the parent offset is added.
	 */
	protected void FocusCamOn(JSOPnEdge edge)
	{
		JICameraOrbit jcio = (JICameraOrbit)iman.findInteraction(JICameraOrbit.class);
		if (jcio != null)
		{
			JoglVectord3 avg = new JoglVectord3(0, 0, 0);
			int num = 0;
			for(JoglVectord3 v: edge.getPoints())
			{
				avg = JoglVectord3.Add(avg, v);
				num++;
			}

			avg = JoglVectord3.Multiply(avg, 1.0 / num);

			jcio.setCamFocus(JoglVectord3.Add(avg, edge.getParentNet().getOffset()));

			bUpdateScene = true;
		}
	}

	/**
	 * A hit that is already selected is removed with Shift, or becomes the only selection without
	 * it. A new hit is added with Shift, or replaces the selection without it. A miss clears the
	 * selection unless Shift is held. Any non-null hit must be a JoglSceneObject for the casts to
	 * succeed.
	 */
	protected void UpdateSelection(JoglInputMouseEvent e, Object hitObject)
	{
		if (hitObject != null)
		{
			// Hit something
			if (selection.contains((JoglSceneObject)hitObject))
			{
				if (e.isShiftDown())
				{
					// Deselect
					selection.remove((JoglSceneObject)hitObject);
					bUpdateScene = true;
				}
				else
				{
					selection.clear();
					selection.add((JoglSceneObject)hitObject);
					bUpdateScene = true;
				}
			}
			else
			{
				if (!e.isShiftDown())
				{
					selection.clear();
				}

				selection.add((JoglSceneObject)hitObject);
				bUpdateScene = true;
			}
		}
		else
		{
			if (!e.isShiftDown())
			{
				selection.clear();
				bUpdateScene = true;
			}
		}
	}

	public Object GetClosestHitObject(JoglInputMouseEvent e)
	{
		JoglVectord2 vx = e.getPoint();
		JoglCamera cam = getCamera();
		JoglRay r = cam.GetRay(vx);

		return GetClosestHitObject(r);
	}

	/**
	 * A broad phase keeps only the visible subnets whose box the ray crosses. Each element's local
	 * AABB is then translated by its subnet origin and tested. Strict less-than keeps the earlier
	 * candidate on a tie, so transitions win ties over places, and places over vertices.
	 */
	protected Object GetClosestHitObject(JoglRay r)
	{
		Object hitObject = null;
		double closestDist = Double.POSITIVE_INFINITY;
		Vector<JSOSubNet> hitSubnets = new Vector<JSOSubNet>();
		for(JSOSubNet snet: pnet.getAllSubNets())
		{
			if (!snet.getIsVisible()) { continue; }

			if (!snet.getAABB().Intersects(r))
			{
				continue;
			}

			hitSubnets.add(snet);
		}

		for(JSOSubNet snet: hitSubnets)
		{
			JoglVectord3 v = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnTransition jso: snet.getTransitions())
			{
				JoglAABB aabb = jso.getAABB();
				aabb = aabb.Translate(v);

				if (aabb.Intersects(r))
				{
					double dist = aabb.GetIntersectionDist(r);

					if (dist < closestDist)
					{
						hitObject = jso;
						closestDist = dist;
					}
				}
			}
		}

		for(JSOSubNet snet: hitSubnets)
		{
			JoglVectord3 v = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnPlace jso: snet.getPlaces())
			{
				JoglAABB aabb = jso.getAABB();
				aabb = aabb.Translate(v);

				if (aabb.Intersects(r))
				{
					double dist = aabb.GetIntersectionDist(r);

					if (dist < closestDist)
					{
						hitObject = jso;
						closestDist = dist;
					}
				}
			}
		}

		// Vertices can only be picked while the move interaction is enabled.
		JIMoveModelElement jmt = (JIMoveModelElement)iman.findInteraction(JIMoveModelElement.class);
		if (jmt != null && jmt.IsEnabled())
		{
			for (JSOSubNet snet : hitSubnets)
			{
				JoglVectord3 v = snet.relativeToAbsolute(JoglVectord3.ZERO);
				for (JSOPnEdgeVertex vtx : snet.getEdgeVertices())
				{
					JoglAABB aabb = vtx.getAABB();
					aabb = aabb.Translate(v);

					if (aabb.Intersects(r))
					{
						double dist = aabb.GetIntersectionDist(r);

						if (dist < closestDist)
						{
							hitObject = vtx;
							closestDist = dist;
						}
					}
				}
			}
		}

		// Edges are tested with a 5.0 limit on distance from the ray. Their weighted score is
		// compared directly with the AABB hit distances above.
		HitData hdata = GetClosestEdge(hitSubnets, r, 5.0);
		JSOPnEdge edge = (JSOPnEdge)hdata.getHitObject();

		if (edge != null && hdata.getHitDistance() < closestDist)
		{
			hitObject = edge;
			closestDist = hdata.getHitDistance();
		}

		return hitObject;
	}

	/**
	 * For each edge, finds the segment nearest the ray and scores the edge as 20 × distance from
	 * the ray plus distance along it. The lowest score wins. For example, an edge 1 unit off the
	 * ray at 10 along scores 30. It beats an edge 0.5 off at 25 along, which scores 35. With no
	 * edge under mdist, the result holds null and an infinite score.
	 */
	public HitData GetClosestEdge(Vector<JSOSubNet> hitSubnets, JoglRay r, double mdist)
	{
		JSOPnEdge closestEdge = null;
		double closestDistFromRay = mdist;
		double closestDistOnRay = Double.POSITIVE_INFINITY;

		for(JSOSubNet snet: hitSubnets)
		{
			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for(JSOPnEdge eso: snet.getEdges())
			{

				double minDistFromRay = Double.POSITIVE_INFINITY;
				double minDistOnRay = Double.POSITIVE_INFINITY;

				List<JoglVectord3> lst = eso.getPoints();
				// An edge with fewer than two points has no segments, keeps an infinite distance
				// and is never chosen.
				for(int i = 0; i < lst.size() - 1; i++)
				{
					JoglVectord3 start = JoglVectord3.Add(lst.get(i), offset);
					JoglVectord3 end = JoglVectord3.Add(lst.get(i + 1), offset);
					double distFromRay = GetClosestDistFromLine(start, end, r);
					double distOnRay = GetClosestPointFromLine(start, end, r);
					if (distFromRay < minDistFromRay)
					{
						minDistFromRay = distFromRay;
						// The along-ray distance kept is that of the segment nearest the ray, not
						// the smallest along-ray distance.
						minDistOnRay = distOnRay;
					}
				}

				// Distance from the ray is weighted 20x over distance along the ray
				if (minDistFromRay < mdist && (minDistFromRay * 20.0 + minDistOnRay) < (closestDistFromRay * 20.0 + closestDistOnRay))
				{
					closestDistFromRay = minDistFromRay;
					closestEdge = eso;
					closestDistOnRay = minDistOnRay;
				}
			}
		}

		return new HitData(closestEdge, closestDistFromRay * 20.0 + closestDistOnRay);
	}

	/**
	 * Returns the position along the ray of its point nearest the infinite line through the
	 * segment; this value is not clamped to the segment.
	 */
	public double GetClosestPointFromLine(JoglVectord3 start, JoglVectord3 end, JoglRay r)
	{
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		double closest = JoglLine.GetClosestPointDist(r.getOrigin(), r.getDir(), start, dirN);
		return closest;
	}

	/**
	 * Projects the ray onto the segment's line and clamps the result to the segment. For a segment
	 * of length 4, a projection of -1.5 becomes 0 (the start) and 6 becomes 4 (the end). Then
	 * measures from that clamped point to the ray's nearest point on the segment's line.
	 */
	public double GetClosestDistFromLine(JoglVectord3 start, JoglVectord3 end, JoglRay r)
	{
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		double len = dir.getMagnitude();
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());
		JoglVectord3 closestP2 = JoglLine.GetClosestPoint(r.getOrigin(), r.getDir(), start, dirN);
		// Clamp the closest point to the segment
		closest = Math.min(len, Math.max(closest, 0.0));
		JoglVectord3 closestP = JoglVectord3.Add(start, JoglVectord3.Multiply(dirN, closest));
		double dist = JoglVectord3.Subtract(closestP2, closestP).getMagnitude();
		return dist;
	}
}
