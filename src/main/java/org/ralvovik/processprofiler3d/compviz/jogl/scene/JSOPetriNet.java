/*
 * Builds and owns the 3D scene for a Petri net: a root subnet plus one initially hidden child
 * subnet for each subnet the data source reports, each lifted above its owning transition. The
 * constructor calls BuildScene, which creates a PetrinetSimplifier at the current simplification
 * level, builds the children, has each child build its scene, and then computes the bounding box.
 * The place, transition and edge lookups rebuild and scan the element list from getElements on
 * every call. Drawing depends on a BSP tree set through setBSPTree, which picks the subnets to
 * draw and their order.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.awt.Dimension;
import java.util.Vector;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetrinetSimplifier;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.BSPTree;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Petri Net in a scene.
 */
public class JSOPetriNet extends JoglSceneObject implements IJSOModel {
	private JoglPanel panel;
	private PetriNetDataSource pnds;
	private GraphLayoutConnection layout;
	private JoglAABB boundingBox;
	/**
	 * Only stored here. It takes effect at the next BuildScene, because that is where the
	 * simplifier is created.
	 */
	private int simplificationLevel = 0;
	/**
	 * Set by BuildScene, which the constructor calls. GetPetrinetCenter, GetPetrinetSize and
	 * getTransitionForSubnet read positions, sizes and transitions from it.
	 */
	private PetrinetSimplifier ps = null;
	/**
	 * Root subnet with no parent transition. It is replaced on every BuildFrom.
	 */
	private JSOSubNet sub = null;
	/**
	 * Direct children of the root. BuildFrom clears and refills this list and passes it to the
	 * root, and getChildSubNets returns this same object.
	 */
	private Vector<JSOSubNet> subnets = new Vector<JSOSubNet>();
	/**
	 * When null, DrawObject draws nothing and only prints a warning.
	 */
	protected BSPTree sceneTree;
	
	public void setBSPTree(BSPTree bspTree){
		this.sceneTree = bspTree;
	}

	@Override
	public boolean getIsVisible() {
		// Always visible. Each child subnet has its own visibility flag, set in BuildFrom.
		return true;
	}
	
	public int getMaxLevel(){
		// Starts at 0, so the result is the highest level among the root and all descendants, or 0
		// if none is higher.
		int mlevel = 0;
		for(JSOSubNet snet : getAllSubNets()){
			mlevel = Math.max(mlevel,snet.getLevel());
		}
		return mlevel;
	}

	public JoglAABB getAABB() {
		return boundingBox;
	}

	public INetDataSource getPetriNet() {
		return pnds;
	}

	public int getSimplificationLevel() {
		return simplificationLevel;
	}

	public void setSimplificationLevel(int lvl) {
		simplificationLevel = lvl;
	}

	@Override
	public JoglVectord3 getOffset() {
		// The net itself sits at the origin with unit scale. Placement of each child comes from
		// the offset set in BuildFrom.
		return new JoglVectord3(0.0, 0.0, 0.0);
	}

	@Override
	public double getScale() {
		return 1.0;
	}

	public JSOSubNet getRootSubNet() {
		return sub;
	}

	/**
	 * Breadth-first walk using cs as a queue. The root comes first, then the direct children, then
	 * the children of each dequeued subnet. For example, a root with children A and B, where A has
	 * child C, yields [root, A, B, C].
	 */
	public Vector<JSOSubNet> getAllSubNets() {
		Vector<JSOSubNet> sns = new Vector<JSOSubNet>();
		sns.add(sub);

		Vector<JSOSubNet> cs = new Vector<JSOSubNet>();
		cs.addAll(subnets);

		while (!cs.isEmpty()) {
			JSOSubNet sn = cs.firstElement();
			cs.removeElementAt(0);
			cs.addAll(sn.getChildSubNets());
			sns.add(sn);
		}

		return sns;
	}

	public Vector<JSOSubNet> getChildSubNets() {
		return subnets;
	}

	public JoglTexture getMaskTexture() {
		return sub.getMaskTexture();
	}

	public JSOPetriNet(JoglPanel p, JoglScene scene, PetriNetDataSource pnds, GraphLayoutConnection layoutConn) {
		panel = p;
		this.pnds = pnds;
		layout = layoutConn;
		BuildScene(scene);
	}

	public void BuildScene(JoglScene scene) {
		// Rebuilt on each call, so a changed simplification level is applied before positions are
		// read.
		ps = new PetrinetSimplifier(pnds, layout, simplificationLevel);

		BuildFrom(scene, ps);

		// Children build their scene only after BuildFrom has created all of them and set their
		// offsets.
		for (JSOSubNet sn : subnets) {
			sn.BuildScene(scene);
		}

		JoglVectord2 netSize = GetPetrinetSize();
		System.out.println("PetriNet size: " + netSize.getX() + "/" + netSize.getY());

		// Computed last, because UpdateAABB reads elements from the root and the freshly built
		// children.
		boundingBox = UpdateAABB();
	}

	/**
	 * Static and public, so a change affects every instance, but only for subnets built after the
	 * change.
	 */
	public static JoglVectord3 subnetOffset = new JoglVectord3(0.0, 500, 0.0);

	private void BuildFrom(JoglScene scene, PetrinetSimplifier simp) {
		// create the subnets

		INetDataSource source = pnds;

		// Clearing first stops a rebuild from keeping the previous children.
		subnets.clear();
		sub = new JSOSubNet(panel, scene, source, layout, null);
		for (SubNetDataSource esn : source.getSubnets()) {
			JoglVectord3 subnetOrigin = new JoglVectord3(0.0, 0.0, 0.0);
			Transition tx = source.getTransitionForSubnet(esn);

			// A subnet with no owning transition keeps the origin (0,0,0), so its center is placed
			// at subnetOffset itself.
			if (tx != null) {
				subnetOrigin = ps.getPosition(tx);
			}

			// Searches the elements of the root and of any children already added in this loop.
			JSOPnTransition parentTrans = getTransitionFor(tx);

			JSOSubNet subN = new JSOSubNet(panel, scene, esn, layout, parentTrans);
			// Children start hidden, and Export skips hidden children.
			subN.setIsVisible(false);
			JoglVectord3 center = subN.GetPetrinetCenter();
			// Final offset = owning transition position + subnetOffset - the subnet's own center.
			// For example, a transition at (100,0,40) and a center of (20,0,10) give (80,500,30),
			// so the subnet's center sits 500 units above its transition.
			subN.setOffset(JoglVectord3.Add(subnetOrigin, JoglVectord3.Subtract(subnetOffset, center)));

			subnets.add(subN);
		}

		sub.setChildSubNets(subnets);
	}

	public JoglAABB UpdateAABB() {
		// Bounds start at the infinities so that the first element sets them. With no places or
		// transitions, the box keeps min at positive infinity and max at negative infinity.
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double minz = Double.POSITIVE_INFINITY;

		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxz = Double.NEGATIVE_INFINITY;

		for (JSOPnTransition jso : getTransitions()) {
			JoglAABB aabb = jso.getAABB();
			minx = Math.min(minx, aabb.getMin().getX());
			miny = Math.min(miny, aabb.getMin().getY());
			minz = Math.min(minz, aabb.getMin().getZ());

			maxx = Math.max(maxx, aabb.getMax().getX());
			maxy = Math.max(maxy, aabb.getMax().getY());
			maxz = Math.max(maxz, aabb.getMax().getZ());
		}

		for (JSOPnPlace jso : getPlaces()) {
			JoglAABB aabb = jso.getAABB();
			minx = Math.min(minx, aabb.getMin().getX());
			miny = Math.min(miny, aabb.getMin().getY());
			minz = Math.min(minz, aabb.getMin().getZ());

			maxx = Math.max(maxx, aabb.getMax().getX());
			maxy = Math.max(maxy, aabb.getMax().getY());
			maxz = Math.max(maxz, aabb.getMax().getZ());
		}

		JoglVectord3 vmin = new JoglVectord3(minx, miny, minz);
		JoglVectord3 vmax = new JoglVectord3(maxx, maxy, maxz);

		return new JoglAABB(vmin, vmax);
	}

	@Override
	public Vector<JoglSceneObject> getElements() {
		// Collects the root's elements, then each direct child's elements. Deeper subnets are not
		// queried here.
		Vector<JoglSceneObject> elements = new Vector<JoglSceneObject>();

		elements.addAll(sub.getElements());

		for (JSOSubNet sn : subnets) {
			elements.addAll(sn.getElements());
		}

		return elements;
	}

	public JSOPnNode getElementFor(PetrinetNode pn) {
		JSOPnNode ele = null;

		// Returns null for any node that is neither a Place nor a Transition.
		if (pn instanceof Place) {
			ele = getPlaceFor(pn);
		} else if (pn instanceof Transition) {
			ele = getTransitionFor(pn);
		}

		return ele;
	}

	public JSOPnPlace getPlaceFor(PetrinetNode pn) {
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnPlace) {
				JSOPnPlace p = (JSOPnPlace) jso;
				// Compares the local IDs with ==, unlike the LocalNodeID overload, which compares
				// their string forms. The first match in getElements order wins.
				if (p.orgPlace.getLocalID() == pn.getLocalID()) {
					return p;
				}
			}
		}
		return null;
	}

	public JSOPnTransition getTransitionFor(PetrinetNode pn) {
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnTransition) {
				JSOPnTransition p = (JSOPnTransition) jso;
				// Matches by object identity of the original transition, so a different object for
				// the same node does not match.
				if (p.orgTransition == pn) {
					return p;
				}
			}
		}
		return null;
	}

	public JSOPnTransition getTransitionFor(LocalNodeID id) {
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnTransition) {
				JSOPnTransition p = (JSOPnTransition) jso;
				if (p.orgTransition.getLocalID().toString().equals(id.toString())) {
					return p;
				}
			}
		}
		return null;
	}

	public Transition getTransitionForSubnet(ExpandableSubNet esn) {
		// Returns the first transition of the simplified net whose PNMLSubnetId attribute equals
		// the subnet's label, or null if none has it.
		String esnId = esn.getLabel();
		for (Transition tx : ps.getTransitions()) {
			if (tx.getAttributeMap().containsKey("PNMLSubnetId") && esnId.equals(tx.getAttributeMap().get("PNMLSubnetId"))) {
				return tx;
			}
		}
		return null;
	}

	public Vector<JSOPnPlace> getPlaces() {
		// Keeps the order of getElements: root places first, then those of each child.
		Vector<JSOPnPlace> lst = new Vector<JSOPnPlace>();
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnPlace) {
				lst.add((JSOPnPlace) jso);
			}
		}
		return lst;
	}

	@Override
	public Vector<JSOPnTransition> getTransitions() {
		Vector<JSOPnTransition> lst = new Vector<JSOPnTransition>();
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnTransition) {
				lst.add((JSOPnTransition) jso);
			}
		}
		return lst;
	}
	
	
	public Vector<JSOPnEdge> getEdges() {
		Vector<JSOPnEdge> lst = new Vector<JSOPnEdge>();
		for (JoglSceneObject jso : getElements()) {
			if (jso instanceof JSOPnEdge) {
				lst.add((JSOPnEdge) jso);
			}
		}
		return lst;
	}

	/**
	 * Bounds start at 0 rather than infinity, so the origin always lies inside them. Layout x maps
	 * to X and layout y to Z. For example, nodes spanning x 20 to 100 give min 0 and max 100, so
	 * the center x is 50.
	 */
	public JoglVectord3 GetPetrinetCenter() {
		// iterate through all places and transitions

		double minPosX = 0.0;
		double maxPosX = 0.0;
		double minPosY = 0.0;
		double maxPosY = 0.0;

		for (Place p : pnds.getPlaces()) {
			JoglVectord3 pos = ps.getPosition(p);
			Dimension size = ps.getSize(p);

			minPosX = Math.min(minPosX, pos.getX() - size.getWidth() * 0.5);
			maxPosX = Math.max(maxPosX, pos.getX() + size.getWidth() * 0.5);
			minPosY = Math.min(minPosY, pos.getZ() - size.getHeight() * 0.5);
			maxPosY = Math.max(maxPosY, pos.getZ() + size.getHeight() * 0.5);
		}

		for (Transition t : pnds.getTransitions()) {
			JoglVectord3 pos = ps.getPosition(t);
			Dimension size = ps.getSize(t);

			minPosX = Math.min(minPosX, pos.getX() - size.getWidth() * 0.5);
			maxPosX = Math.max(maxPosX, pos.getX() + size.getWidth() * 0.5);
			minPosY = Math.min(minPosY, pos.getZ() - size.getHeight() * 0.5);
			maxPosY = Math.max(maxPosY, pos.getZ() + size.getHeight() * 0.5);
		}

		JoglVectord3 centerPos = new JoglVectord3(minPosX + ((maxPosX - minPosX) * 0.5), 0.0, minPosY + ((maxPosY - minPosY) * 0.5));

		return centerPos;
	}

	/**
	 * Uses the same origin-including bounds as GetPetrinetCenter. For example, a single transition
	 * at (50,0,30) of size 20x10 spans x 0 to 60 and z 0 to 35, giving a size of (60,35).
	 */
	public JoglVectord2 GetPetrinetSize() {
		// iterate through all places and transitions

		double minPosX = 0.0;
		double maxPosX = 0.0;
		double minPosY = 0.0;
		double maxPosY = 0.0;

		for (Place p : pnds.getPlaces()) {
			JoglVectord3 pos = ps.getPosition(p);
			Dimension size = ps.getSize(p);

			minPosX = Math.min(minPosX, pos.getX() - size.getWidth() * 0.5);
			maxPosX = Math.max(maxPosX, pos.getX() + size.getWidth() * 0.5);
			minPosY = Math.min(minPosY, pos.getZ() - size.getHeight() * 0.5);
			maxPosY = Math.max(maxPosY, pos.getZ() + size.getHeight() * 0.5);
		}

		for (Transition t : pnds.getTransitions()) {
			JoglVectord3 pos = ps.getPosition(t);
			Dimension size = ps.getSize(t);

			minPosX = Math.min(minPosX, pos.getX() - size.getWidth() * 0.5);
			maxPosX = Math.max(maxPosX, pos.getX() + size.getWidth() * 0.5);
			minPosY = Math.min(minPosY, pos.getZ() - size.getHeight() * 0.5);
			maxPosY = Math.max(maxPosY, pos.getZ() + size.getHeight() * 0.5);
		}

		JoglVectord2 centerPos = new JoglVectord2((maxPosX - minPosX), (maxPosY - minPosY));

		return centerPos;
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		Vector<JSOSubNet> nets = new Vector<JSOSubNet>();
		// Traverse fills nets with the subnets to draw, in an order based on the camera. Each
		// subnet is then drawn in that order.
		if(sceneTree != null){
			sceneTree.Traverse(pipe.cam, nets);
			for(JSOSubNet snet : nets){
				snet.DrawObject(pipe);
			}
		}else{
			System.out.println("No BSP tree available for scene! Can not guarantee correct draw order!");
		}
	}

	public void Dispose(GraphicsPipeline pipe) {
		// Disposes only the root and the direct children held in subnets.
		sub.Dispose(pipe);
		for (JSOSubNet sn : subnets) {
			sn.Dispose(pipe);
		}
	}

	public void Export(JoglScene scene, OBJWriter out){
		// The root is always exported, and each child only if it is visible.
		sub.Export(scene, out);
		for(JSOSubNet snet : subnets){
			if(snet.getIsVisible())
				snet.Export(scene, out);
		}
	}
}
