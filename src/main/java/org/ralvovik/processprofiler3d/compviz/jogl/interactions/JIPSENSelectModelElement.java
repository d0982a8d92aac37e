/*
 * Picks elements of a Petri net scene that carries performance statistics, either by dragging a
 * screen rectangle or by clicking, and opens the matching statistics panel. SelectAllInRect turns
 * the rectangle into a frustum and tests element positions against it. SelectAtMousePos casts a
 * camera ray, lets GetClosestHitObject choose the nearest magnet line, transition, place, edge
 * vertex or edge, then refocuses the camera. The inherited selection, the infoPanel field and the
 * bUpdateScene redraw flag are shared by all methods. A panel is registered with the interaction
 * manager while open, and CloseExistingInfoPanel must run before a new one is assigned.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.IDataVisMagnetLine;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdgeVertex;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineGroupBase;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglFrustumClipper;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Interaction for selecting elements in a performance statistics enriched
 * net.
 */
public class JIPSENSelectModelElement extends JISelectModelElement {

	/**
	 * Statistics source handed to transition info panels.
	 */
	private IPerformanceStatisticsEnrichedNet psnet = null;
	/**
	 * Default statistics source for edge and magnet line panels; SelectAtMousePos also checks its
	 * transitions before opening an edge panel.
	 */
	private IPerformanceStatisticsEnrichedNet pwtt = null;
	/**
	 * Statistics source used instead of pwtt when the edge visualisation method is "Quality
	 * Lines".
	 */
	private IPerformanceStatisticsEnrichedNet pq = null;
	/**
	 * Currently open panel, or null; a click only opens a new panel when this is non-null
	 * beforehand.
	 */
	private JIPSENBaseInfo infoPanel = null;

	/**
	 * Returns null whenever no panel is open.
	 */
	public JIPSENBaseInfo getInfoPanel() {
		return infoPanel;
	}

	/**
	 * Only stores the three statistics nets; no panel is opened and nothing is selected yet.
	 */
	public JIPSENSelectModelElement(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui,
			JSOPetriNet pnet, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet pwtt,
			IPerformanceStatisticsEnrichedNet pq) {
		super(iman, scene, gui, pnet);

		psnet = psen;
		this.pwtt = pwtt;
		this.pq = pq;
	}

	/**
	 * Without shift the old selection and any open panel are dropped; with shift, hits are added
	 * to the existing selection.
	 */
	public void SelectAllInRect(JoglInputMouseEvent e, JoglVectord2 startRay, JoglVectord2 endRay) {

		JoglCamera cam = getCamera();
		if (!e.isShiftDown()) {
			selection.clear();
			CloseExistingInfoPanel();
		}

		// Sorting the corners makes the drag direction irrelevant, e.g. start (0.4, 0.1) and end
		// (0.2, 0.3) give l=0.2, r=0.4, t=0.1, b=0.3.
		double l = Math.min(startRay.getX(), endRay.getX());
		double r = Math.max(startRay.getX(), endRay.getX());
		double t = Math.min(startRay.getY(), endRay.getY());
		double b = Math.max(startRay.getY(), endRay.getY());
		// The vertical bounds are negated and swapped, so b=0.3 and t=0.1 become -0.3 and -0.1 and
		// the lower bound stays below the upper one.
		JoglFrustumClipper jfc = new JoglFrustumClipper(cam, cam.getCameraLens().getAspect(), l, r, -b, -t);

		// Edge vertices can only be box-selected while the move interaction exists and is enabled.
		JIMoveModelElement jmt = (JIMoveModelElement) iman.findInteraction(JIMoveModelElement.class);
		if (jmt != null && jmt.IsEnabled()) {
			for (JSOSubNet snet : pnet.getAllSubNets()) {
				if (!snet.getIsVisible())
					continue;

				// Element positions are relative to their subnet, so the subnet origin is added
				// before each frustum test.
				JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
				for (JSOPnEdgeVertex ev : snet.getEdgeVertices()) {
					JoglVectord3 pos = JoglVectord3.Add(ev.getPosition(), offset);
					if (jfc.IsPointInside(pos))
						selection.add(ev);
				}
			}
		}

		for (JSOSubNet snet : pnet.getAllSubNets()) {
			if (!snet.getIsVisible())
				continue;

			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for (JSOPnPlace p : snet.getPlaces()) {
				JoglVectord3 pos = JoglVectord3.Add(p.getPosition(), offset);
				if (jfc.IsPointInside(pos))
					selection.add(p);
			}
		}

		for (JSOSubNet snet : pnet.getAllSubNets()) {
			if (!snet.getIsVisible())
				continue;

			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for (JSOPnTransition p : snet.getTransitions()) {
				JoglVectord3 pos = JoglVectord3.Add(p.getPosition(), offset);
				if (jfc.IsPointInside(pos))
					selection.add(p);
			}
		}

		for (JSOSubNet snet : pnet.getAllSubNets()) {
			if (!snet.getIsVisible())
				continue;

			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			// An edge is selected only if every one of its points lies in the frustum; an edge
			// with no points keeps bInside true and is selected.
			for (JSOPnEdge p : snet.getEdges()) {
				boolean bInside = true;
				for (JoglVectord3 vpos : p.getPoints()) {
					JoglVectord3 pt = JoglVectord3.Add(vpos, offset);
					if (!jfc.IsPointInside(pt)) {
						bInside = false;
						break;
					}
				}

				if (bInside) {
					selection.add(p);
				}
			}
		}

		// Requests a redraw so the new selection is shown.
		bUpdateScene = true;
	}

	/**
	 * bHasInfoOpen is taken before UpdateSelection so that an already open panel follows the
	 * clicked element, while no panel appears if none was open.
	 */
	public void SelectAtMousePos(JoglInputMouseEvent e) {
		boolean bHasInfoOpen = false;
		if (infoPanel != null)
			bHasInfoOpen = true;

		JoglVectord2 mouseScreenPos = e.getPoint();
		JoglCamera cam = getCamera();
		JoglRay r = cam.GetRay(mouseScreenPos);

		Object hitObject = GetClosestHitObject(r);
		UpdateSelection(e, hitObject);
		// Places and edge vertices never open a panel; clicking them leaves the current panel as
		// it is.
		if (hitObject instanceof JSODataVisMagnetLineBase) {
			JSODataVisMagnetLineBase line = (JSODataVisMagnetLineBase) hitObject;
			System.out.println("Hit MagnetLine: " + line.getLabel());
			FocusCamOn(line);
			if (bHasInfoOpen) {
				OpenInfoPanel(line);
			}
		} else if (hitObject instanceof JSOPnTransition) {
			JSOPnTransition jso = (JSOPnTransition) hitObject;
			System.out.println("Hit transition: " + jso.getLabel());
			FocusCamOn(jso);

			if (bHasInfoOpen) {
				OpenInfoPanel(jso);
			}
		} else if (hitObject instanceof JSOPnPlace) {
			JSOPnPlace jso = (JSOPnPlace) hitObject;
			System.out.println("Hit place: ");
			FocusCamOn(jso);
		} else if (hitObject instanceof JSOPnEdge) {
			JSOPnEdge edge = (JSOPnEdge) hitObject;
			FocusCamOn(edge);
			// An edge only gets a panel when its transition pair is present in the pwtt
			// statistics.
			if (pwtt.getTransitions().contains(edge.transitionPairID)) {
				if (bHasInfoOpen) {
					OpenInfoPanel(edge);
				}
				
			}
		} else if (hitObject instanceof JSOPnEdgeVertex) {
			System.out.println("Hit Vertex: ");
			bUpdateScene = true;
		}

		// A click on empty space refocuses the camera on the whole net and closes the panel.
		if (hitObject == null) {
			FocusCamOn(pnet);
			CloseExistingInfoPanel();
		}
	}

	/**
	 * Does nothing, not even a redraw request, when no camera orbit interaction is registered.
	 */
	protected void FocusCamOn(JSODataVisMagnetLineBase line) {
		JICameraOrbit jcio = (JICameraOrbit) iman.findInteraction(JICameraOrbit.class);
		if (jcio != null) {
			jcio.setCamFocus(line.getCamFocusPoint());
			bUpdateScene = true;
		}
	}

	/**
	 * The panel is removed from the manager before closing, and the field is nulled so later
	 * OpenInfoPanel calls can test it for null.
	 */
	public void CloseExistingInfoPanel() {
		if (infoPanel != null) {
			iman.removeInteraction(infoPanel);
			infoPanel.Close();
			infoPanel = null;

			bUpdateScene = true;
		}
	}

	/**
	 * Any previous panel is closed first, so at most one panel is registered at a time.
	 */
	public void OpenInfoPanel(JSOPnTransition jso) {
		CloseExistingInfoPanel();

		infoPanel = new JIPSENTransitionInfo(iman, gui, jso, psnet);

		HashSet<String> visibleCats = new HashSet<String>();

		JIPSENTransVisDriver jtvd = (JIPSENTransVisDriver) iman.findInteraction(JIPSENTransVisDriver.class);
		if (jtvd != null) {
			DetermineVisibleCategoriesTrans(visibleCats, jtvd);
		}
		// An empty category set is passed when no transition visualisation driver is registered.
		infoPanel.setVisibleCats(visibleCats);

		JIPSENFilter filter = (JIPSENFilter) iman.findInteraction(JIPSENFilter.class);
		if (filter != null) {
			// Without a filter interaction the panel keeps its default cohorts.
			infoPanel.setVisibleCohorts(filter.getCheckedClassifiers());
		}

		iman.addInteraction(infoPanel);

		bUpdateScene = true;
	}

	/**
	 * With method "None" every label name is shown; otherwise only the driver's first and second
	 * labels, plus "aligned_frequency" in every case.
	 */
	private void DetermineVisibleCategoriesTrans(HashSet<String> visibleCats, JIPSENTransVisDriver jtvd) {
		if (jtvd.GetTransitionVisMethodName().equals("None")) {
			visibleCats.addAll(jtvd.GetLabelNames());
		} else {
			if (jtvd.HasLabel1()) {
				visibleCats.add(jtvd.GetLabel1Name());
			}

			if (jtvd.HasLabel2()) {
				visibleCats.add(jtvd.GetLabel2Name());
			}
			if (!visibleCats.contains("aligned_frequency")) {
				visibleCats.add("aligned_frequency");
			}
		}
	}

	/**
	 * Without a transition pair id no panel is created, and after the close call infoPanel stays
	 * null.
	 */
	public void OpenInfoPanel(JSOPnEdge edge) {
		CloseExistingInfoPanel();

		if (edge.transitionPairID != null) {
			String infoTitle = pnetIdx.getTransitionPairLabel(edge.transitionPairID);

			HashSet<String> visibleCats = new HashSet<String>();

			JIPSENEdgeVisDriver jtvd = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
			if (jtvd != null) {
				DetermineVisibleCategoriesEdge(visibleCats, jtvd);

				// Quality Lines mode reads from pq; in every other case, or when no edge driver is
				// registered, the null check below falls back to pwtt.
				if (jtvd.GetEdgeVisMethodName().equals("Quality Lines")) {
					infoPanel = new JIPSENEdgeInfo(iman, gui, edge, infoTitle, pq);
				}
			}

			// Relies on CloseExistingInfoPanel having set infoPanel to null.
			if (infoPanel == null)
				infoPanel = new JIPSENEdgeInfo(iman, gui, edge, infoTitle, pwtt);

			infoPanel.setVisibleCats(visibleCats);

			JIPSENFilter filter = (JIPSENFilter) iman.findInteraction(JIPSENFilter.class);
			if (filter != null) {
				infoPanel.setVisibleCohorts(filter.getCheckedClassifiers());
			}

			iman.addInteraction(infoPanel);
		}

		bUpdateScene = true;
	}

	public void OpenInfoPanel(JSODataVisMagnetLineBase closestLine) {
		CloseExistingInfoPanel();
		String infoTitle = closestLine.getLabel();
		// Strips the cohort suffix from the title, e.g. label "a -> b (c1)" with cohort ref "c1"
		// becomes "a -> b".
		infoTitle = infoTitle.replace(" (" + closestLine.getCohortRef() + ")", "");

		HashSet<String> visibleCats = new HashSet<String>();

		JIPSENEdgeVisDriver jtvd = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
		if (jtvd != null) {
			DetermineVisibleCategoriesEdge(visibleCats, jtvd);

			// Same pq or pwtt choice as for edges, but the panel is built around the magnet line
			// itself.
			if (jtvd.GetEdgeVisMethodName().equals("Quality Lines")) {
				infoPanel = new JIPSENEdgeInfo(iman, gui, closestLine, infoTitle, pq);
			}
		}

		if (infoPanel == null)
			infoPanel = new JIPSENEdgeInfo(iman, gui, closestLine, infoTitle, pwtt);

		System.out.println("Opening info for: " + closestLine.getLabel() + "(" + closestLine.getParentRef() + ")");

		infoPanel.setVisibleCats(visibleCats);

		JIPSENFilter filter = (JIPSENFilter) iman.findInteraction(JIPSENFilter.class);
		if (filter != null) {
			infoPanel.setVisibleCohorts(filter.getCheckedClassifiers());
		}

		iman.addInteraction(infoPanel);

		bUpdateScene = true;
	}

	/**
	 * Like the transition variant, but only the first label is added when a method other than
	 * "None" is active.
	 */
	private void DetermineVisibleCategoriesEdge(HashSet<String> visibleCats, JIPSENEdgeVisDriver jtvd) {
		if (jtvd.GetEdgeVisMethodName().equals("None")) {
			visibleCats.addAll(jtvd.GetLabelNames());
		} else {
			if (jtvd.HasLabel1()) {
				visibleCats.add(jtvd.GetLabel1Name());
			}

			if (!visibleCats.contains("aligned_frequency")) {
				visibleCats.add("aligned_frequency");
			}
		}
	}

	/**
	 * Candidates are tried in a fixed order (magnet lines, transitions, places, edge vertices,
	 * edges), and a later one wins only when strictly closer, so ties go to the earlier kind.
	 */
	protected Object GetClosestHitObject(JoglRay r) {
		Object hitObject = null;
		double closestDist = Double.POSITIVE_INFINITY;

		// Subnets whose bounding box the ray misses are skipped for transitions, places, vertices
		// and edges; magnet line layers are tested against their own boxes instead.
		Vector<JSOSubNet> hitSubnets = new Vector<JSOSubNet>();
		for (JSOSubNet snet : pnet.getAllSubNets()) {
			if (!snet.getIsVisible())
				continue;

			if (!snet.getAABB().Intersects(r))
				continue;

			hitSubnets.add(snet);
		}

		for (JSOPSENEdgeVisualizationLayer edgevis : scene.findSceneObjects(JSOPSENEdgeVisualizationLayer.class)) {
			if (!edgevis.getSubNet().getIsVisible())
				continue;

			JoglAABB aabb = edgevis.getAABB().Translate(edgevis.getSubNet().relativeToAbsolute(JoglVectord3.ZERO));

			if (aabb.Intersects(r)) {
				HitData hdata = GetClosestMagnetLine(r, edgevis, 5.0);
				IDataVisMagnetLine closestLine = (IDataVisMagnetLine) hdata.getHitObject();
				double dist = hdata.getHitDistance();
				if (closestLine != null) {
					// The magnet line value is the combined score from GetClosestMagnetLine, and
					// it is compared directly with the box intersection distances of later
					// candidates.
					if (dist < closestDist) {
						hitObject = closestLine;
						closestDist = dist;
					}
				}
			}
		}

		for (JSOSubNet snet : hitSubnets) {
			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for (JSOPnTransition jso : snet.getTransitions()) {
				JoglAABB aabb = jso.getAABB().Translate(offset);
				if (aabb.Intersects(r)) {
					double dist = aabb.GetIntersectionDist(r);
					if (dist < closestDist) {
						hitObject = jso;
						closestDist = dist;
					}
				}
			}
		}

		for (JSOSubNet snet : hitSubnets) {
			JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);
			for (JSOPnPlace jso : snet.getPlaces()) {
				JoglAABB aabb = jso.getAABB().Translate(offset);
				if (aabb.Intersects(r)) {
					double dist = aabb.GetIntersectionDist(r);
					if (dist < closestDist) {
						hitObject = jso;
						closestDist = dist;
					}
				}
			}
		}

		// Edge vertices are pickable only while the move interaction is enabled, matching the
		// rectangle selection.
		JIMoveModelElement jmt = (JIMoveModelElement) iman.findInteraction(JIMoveModelElement.class);
		if (jmt != null && jmt.IsEnabled()) {
			for (JSOSubNet snet : hitSubnets) {
				JoglVectord3 v = snet.relativeToAbsolute(JoglVectord3.ZERO);
				for (JSOPnEdgeVertex vtx : snet.getEdgeVertices()) {
					JoglAABB aabb = vtx.getAABB().Translate(v);
					if (aabb.Intersects(r)) {
						double dist = aabb.GetIntersectionDist(r);
						if (dist < closestDist) {
							hitObject = vtx;
							closestDist = dist;
						}
					}
				}
			}
		}

		HitData hdata;
		// Edges are searched with a tolerance of 5.0 around the ray and replace the current hit
		// only if their reported distance is smaller.
		hdata = GetClosestEdge(hitSubnets, r, 5.0);
		JSOPnEdge edge = (JSOPnEdge) hdata.getHitObject();
		if (edge != null && hdata.getHitDistance() < closestDist) {
			hitObject = edge;
			closestDist = hdata.getHitDistance();
		}
		return hitObject;
	}

	/**
	 * Returns the magnet line of this layer that scores best against the ray, or null with an
	 * infinite distance if no line comes within mDist.
	 */
	private HitData GetClosestMagnetLine(JoglRay r, JSOPSENEdgeVisualizationLayer edgevis, double mDist) {
		JSOSubNet snet = edgevis.getSubNet();
		JoglVectord3 offset = snet.relativeToAbsolute(JoglVectord3.ZERO);

		// The local ids of selected transitions limit which line groups are considered.
		Vector<String> selectedRefs = new Vector<String>();
		for (JoglSceneObject jso : selection.getElements()) {
			if (jso instanceof JSOPnTransition) {
				String ref = ((JSOPnTransition) jso).orgTransition.getLocalID().toString();
				selectedRefs.add(ref);
			}
		}

		IDataVisMagnetLine closestLine = null;
		double closestDistFromRay = mDist;
		double closestDistOnRay = Double.POSITIVE_INFINITY;
		Vector<JSODataVisMagnetLineGroupBase> groups = edgevis.getMagnetLineGroups();
		for (JSODataVisMagnetLineGroupBase group : groups) {
			// With a non-empty selection, only groups starting or ending at a selected transition
			// are tested; a selection holding no transitions therefore skips every group.
			if (!this.selection.isEmpty()
					&& !(selectedRefs.contains(group.getSourceRef()) || selectedRefs.contains(group.getTargetRef())))
				continue;

			JoglAABB aabb = group.getAABB().Translate(offset);
			if (aabb.Intersects(r)) {

				Vector<JSODataVisMagnetLineBase> lines = group.getMagnetLines();
				for (JSODataVisMagnetLineBase line : lines) {
					JoglAABB aabb2 = line.getAABB().Translate(offset);
					if (aabb2.Intersects(r)) {
						double minDistFromRay = Double.POSITIVE_INFINITY;
						double minDistOnRay = Double.POSITIVE_INFINITY;
						Vector<JoglVectord3> pts = line.getPoints();
						// A line with a single point never enters the segment loop, keeps an
						// infinite distance and is never chosen.
						if (pts.size() > 0) {
							JoglVectord3 end = JoglVectord3.Add(pts.get(0), offset);
							for (int i = 1; i < pts.size(); i++) {
								JoglVectord3 start = end;
								end = JoglVectord3.Add(pts.get(i), offset);

								// For each segment, the on-ray distance is kept from the segment
								// that lies closest to the ray.
								double distFromRay = GetClosestDistFromLine(start, end, r);
								double distOnRay = GetClosestPointFromLine(start, end, r);
								if (distFromRay < minDistFromRay) {
									minDistFromRay = distFromRay;
									minDistOnRay = distOnRay;
								}
							}
							if (minDistFromRay < mDist) {
								// Lines are ranked by distance from the ray times 20 plus distance
								// along the ray, e.g. (1, 30) scores 50 and loses to (2, 5) at 45;
								// the first best score is infinite, so the first line within mDist
								// always wins.
								if (minDistFromRay * 20 + minDistOnRay < closestDistFromRay * 20 + closestDistOnRay) {
									closestDistFromRay = minDistFromRay;
									closestLine = line;
									closestDistOnRay = minDistOnRay;
								}
							}
						}
					}
				}
			}
		}

		// The returned distance is the same weighted score used for ranking, not a plain distance.
		return new HitData(closestLine, closestDistFromRay * 20 + closestDistOnRay);
	}
}
