/*
 * Builds lookup tables once from a 3D Petri net so replay simulation does not need to walk the
 * net's arcs for each step. The constructor visits every subnet to record its start and end
 * places, the transition it belongs to, and each of its transitions' input and output places. It
 * then maps each underlying place to its scene place. The getters only read these maps, so the net
 * must not change after construction.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;

public class ReplaySimOptimizer {
	private JSOPetriNet jpnet;
	/**
	 * Keyed by each scene place's orgPlace, so underlying model places can be turned back into
	 * scene places.
	 */
	private HashMap<PetrinetNode, JSOPnPlace> placeMap = new HashMap<PetrinetNode, JSOPnPlace>();
	/**
	 * Maps a subnet's parent transition to that subnet; transitions without a subnet have no
	 * entry.
	 */
	private HashMap<JSOPnTransition, JSOSubNet> transSubMap = new HashMap<JSOPnTransition, JSOSubNet>();
	private HashMap<JSOSubNet, JSOPnPlace> startPlaceMap = new HashMap<JSOSubNet, JSOPnPlace>();
	private HashMap<JSOSubNet, JSOPnPlace> endPlaceMap = new HashMap<JSOSubNet, JSOPnPlace>();
	/**
	 * Each place appears once per unit of arc weight. For example, a weight 2 arc from p1 and a
	 * weight 1 arc from p2 give [p1, p1, p2].
	 */
	private HashMap<JSOPnTransition, Vector<JSOPnPlace>> precMap = new HashMap<JSOPnTransition, Vector<JSOPnPlace>>();
	private HashMap<JSOPnTransition, Vector<JSOPnPlace>> follMap = new HashMap<JSOPnTransition, Vector<JSOPnPlace>>();

	public ReplaySimOptimizer(JSOPetriNet pnet) {
		jpnet = pnet;
		for (JSOSubNet sn : jpnet.getAllSubNets()) {
			startPlaceMap.put(sn, getStartPlaceHelper(sn));
			endPlaceMap.put(sn, getEndPlaceHelper(sn));
			// If two subnets report the same parent transition, the later one replaces the
			// earlier.
			transSubMap.put(sn.getParent(), sn);

			for (JSOPnTransition t : sn.getTransitions()) {
				precMap.put(t, getPreceedingPlacesHelper(t));
				follMap.put(t, getFollowingPlacesHelper(t));
			}
		}

		for (JSOPnPlace p : jpnet.getPlaces()) {
			placeMap.put(p.orgPlace, p);
		}
	}

	public JSOPnPlace getPlaceFor(PetrinetNode p) {
		return placeMap.get(p);
	}

	/**
	 * Returns null both for transitions with no subnet and for transitions the optimizer does not
	 * know.
	 */
	public JSOSubNet getSubnetForTransition(JSOPnTransition t) {
		if (transSubMap.containsKey(t)) {
			return transSubMap.get(t);
		} else {
			return null;
		}
	}

	public JSOPnPlace getStartPlace(JSOSubNet sn) {
		return startPlaceMap.get(sn);
	}

	public JSOPnPlace getEndPlace(JSOSubNet sn) {
		return endPlaceMap.get(sn);
	}

	/**
	 * Resolves the subnet's own net start place to a scene place through the subnet's place
	 * lookup.
	 */
	private JSOPnPlace getStartPlaceHelper(JSOSubNet sn) {
		Place sp = sn.getPetriNet().getStartPlace();
		JSOPnPlace px = sn.getPlaceFor(sp);
		return px;
	}

	private JSOPnPlace getEndPlaceHelper(JSOSubNet sn) {
		Place sp = sn.getPetriNet().getEndPlace();
		JSOPnPlace px = sn.getPlaceFor(sp);
		return px;
	}

	/**
	 * Returns the shared cached vector itself, so changes to it affect every later caller. It
	 * returns null for a transition not listed in any subnet.
	 */
	public Vector<JSOPnPlace> getPreceedingPlaces(JSOPnTransition t) {
		return precMap.get(t);
	}

	public Vector<JSOPnPlace> getFollowingPlaces(JSOPnTransition t) {
		return follMap.get(t);
	}

	/**
	 * Arcs come from the transition's parent net; an arc of weight 0 or less adds nothing.
	 */
	private Vector<JSOPnPlace> getPreceedingPlacesHelper(JSOPnTransition t) {
		INetDataSource net = t.getParentNet().getPetriNet();

		Vector<JSOPnPlace> tokens = new Vector<JSOPnPlace>();
		for (Arc a : net.getInEdges(t.getOrgNode())) {
			JSOPnPlace px = t.getParentNet()
					.getPlaceFor(a.getSource());
			for (int i = 0; i < a.getWeight(); i++) {
				tokens.add(px);
			}
		}

		return tokens;
	}

	private Vector<JSOPnPlace> getFollowingPlacesHelper(JSOPnTransition t) {
		INetDataSource net = t.getParentNet().getPetriNet();
		Vector<JSOPnPlace> tokens = new Vector<JSOPnPlace>();
		for (Arc a : net.getOutEdges(t.getOrgNode())) {
			JSOPnPlace px = t.getParentNet()
					.getPlaceFor(a.getTarget());
			for (int i = 0; i < a.getWeight(); i++) {
				tokens.add(px);
			}
		}

		return tokens;
	}
}
