/*
 * Builds an expanded copy of a Petri net in which each visible transition that has lifecycle data
 * from an event log is split into a chain of up to four transitions (schedule, assign, start,
 * complete). The chain's transitions are joined by fresh connector places. projectPetrinet2 first
 * reads lifecycle sets from a LogAnalyser into tlifecycleData, then CopyNodes copies places and
 * then transitions into a new PetrinetImpl. Each original node is recorded in a
 * PetriNet1toManyMapping; a transition always maps to a vector of four view nodes indexed by
 * lifecycle stage. The log-aware overload also fills xxmap, linking the new transitions to event
 * classes. projectMarking and projectGraphLayout carry a marking and a layout over to the expanded
 * net.
 */
package org.ralvovik.processprofiler3d.psen;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.deckfour.xes.classification.XEventAndClassifier;
import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClasses;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.classification.XEventLifeTransClassifier;
import org.deckfour.xes.classification.XEventNameClassifier;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.info.XLogInfo;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XLog;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;

public class PetrinetGraphProjector2 {

	/**
	 * Fill colour set on copied invisible transitions in CopyTransitionInvisible.
	 */
	private static final Color inviTransColor = new Color(230, 230, 230);
	
	/**
	 * Maps transitions of the expanded net to event classes of the log. Only
	 * CreateNewNetLogMapping fills it, and it is never cleared, so repeated projections add to the
	 * same mapping.
	 */
	public TransEvClassMapping xxmap = null;
	/**
	 * The classifier combines event name and lifecycle transition, so each lifecycle stage of an
	 * activity forms its own event class. The dummy class is what transitions without lifecycle
	 * data are mapped to.
	 */
	public PetrinetGraphProjector2() {
		XEventClassifier transitionClassifier = new XEventAndClassifier(new XEventClassifier[] {
                new XEventNameClassifier(), new XEventLifeTransClassifier() });
		xxmap = new TransEvClassMapping(transitionClassifier, new XEventClass("", 1));

	}
	/**
	 * Lifecycle stages seen in the log for each transition of the input net. It is rebuilt by each
	 * projectPetrinet2 call and must be set before CopyNodes runs, because CopyTransition reads it
	 * for every visible transition.
	 */
	private HashMap<Transition, HashSet<XLifecycleExtension.StandardModel>> tlifecycleData = null;
	
	
	/**
	 * Keys the lifecycle data by the string form of each transition's local ID. This overload
	 * leaves xxmap untouched.
	 */
	public Petrinet projectPetrinet2(final PetrinetGraph net, final PetriNet1toManyMapping map, final XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		HashMap<String, HashSet<XLifecycleExtension.StandardModel>> lifecycleData = la.getLifecyclePerAlignedTransition();
		tlifecycleData = new HashMap<Transition, HashSet<XLifecycleExtension.StandardModel>>();
		
		for (Transition t : net.getTransitions()) {
			if (lifecycleData.containsKey(t.getLocalID().toString())) {
				HashSet<XLifecycleExtension.StandardModel> lst = lifecycleData.get(t.getLocalID().toString());
				if (lst != null) {
				tlifecycleData.put(t, lst);
				}
			}
		}
		
		
		final PetrinetImpl impl = new PetrinetImpl("Expanded " + net.getLabel());

		assert (map != null);
		
		final PetriNetDataSource src = new PetriNetDataSource(net);

		// The parent arguments are not needed for a top-level copy, so null is passed for both.
		CopyNodes(impl, src, null, null,  map);
		
						
		return impl;

	}

	/**
	 * Keys the lifecycle data by the event class that xmap assigns to each transition. It then
	 * derives xxmap for the expanded net.
	 */
	public Petrinet projectPetrinet2(final PetrinetGraph net, final PetriNet1toManyMapping map, final XLog log, final TransEvClassMapping xmap) {

		LogAnalyser la = new LogAnalyser(log);
		HashMap<String, HashSet<XLifecycleExtension.StandardModel>> lifecycleData = la.getLifecyclePerEventClass(xmap);
		tlifecycleData = new HashMap<Transition, HashSet<XLifecycleExtension.StandardModel>>();
		
		for (Transition t : net.getTransitions()) {
				
			// A transition missing from xmap gets no lifecycle entry, so CopyTransition copies it
			// as a single node.
			if (xmap.containsKey(t)) {
				String evtClassStr = xmap.get(t).toString();
				
				HashSet<XLifecycleExtension.StandardModel> lst = lifecycleData.get(evtClassStr);
				if (lst != null) {
					tlifecycleData.put(t, lst);
				}
			}

		}
		
        final PetrinetImpl impl = new PetrinetImpl("Expanded " + net.getLabel());

		assert (map != null);
		
		final PetriNetDataSource src = new PetriNetDataSource(net);

		CopyNodes(impl, src, null, null, map);		

		// Must follow CopyNodes, because it reads the four-slot view vectors that the copy
		// recorded in map.
		CreateNewNetLogMapping(net, map, log, xmap, lifecycleData);
				
		return impl;
		
	}
	
	/**
	 * Looks each lifecycle-stage class up by name, with the stage appended to the original class
	 * string. Example: class "A" with START present maps slot 2 of A's view vector to the log
	 * class "A+start". A stage gets no entry if the log has no such class.
	 */
	private void CreateNewNetLogMapping(final PetrinetGraph net, final PetriNet1toManyMapping map, final XLog log, final TransEvClassMapping xmap, final HashMap<String, HashSet<XLifecycleExtension.StandardModel>> lifecycleData) {
		// The name-plus-lifecycle classifier from the constructor produces the stage-specific
		// classes looked up below.
		XLogInfo summary = XLogInfoFactory.createLogInfo(log, this.xxmap.getEventClassifier());
		XEventClasses eventClasses = summary.getEventClasses();
		HashMap<String, XEventClass> strlst = new HashMap<String, XEventClass>();
		for (XEventClass xc : eventClasses.getClasses()) {
			strlst.put(xc.toString(), xc);
		}

		for (Transition t : net.getTransitions()) {
			if (!xmap.containsKey(t)) {
				continue;
			}
			String evtClassStr = xmap.get(t).toString();
			HashSet<XLifecycleExtension.StandardModel> lst = lifecycleData.get(evtClassStr);
			
			// Slots 0 to 3 hold the schedule, assign, start and complete transitions, in the order
			// CopyTransitionHelper fills them.
			Vector<PetrinetNode> pnds = map.mapToView(t);
			if (lst != null) {
				if (lst.contains(XLifecycleExtension.StandardModel.SCHEDULE)) {
					if (strlst.containsKey(evtClassStr + "+schedule")) {
						Transition tx = (Transition) pnds.get(0);
						XEventClass xevc = strlst.get(evtClassStr + "+schedule");
						this.xxmap.put(tx, xevc);
					}
				}
				if (lst.contains(XLifecycleExtension.StandardModel.ASSIGN)) {
					if (strlst.containsKey(evtClassStr + "+assign")) {
						Transition tx = (Transition) pnds.get(1);
						XEventClass xevc = strlst.get(evtClassStr + "+assign");
						this.xxmap.put(tx, xevc);
					}
				}
				
				if (lst.contains(XLifecycleExtension.StandardModel.START)) {
					if (strlst.containsKey(evtClassStr + "+start")) {
						Transition tx = (Transition) pnds.get(2);
						XEventClass xevc = strlst.get(evtClassStr + "+start");
						this.xxmap.put(tx, xevc);
					}
				}
				if (lst.contains(XLifecycleExtension.StandardModel.COMPLETE)) {
					if (strlst.containsKey(evtClassStr + "+complete")) {
						Transition tx = (Transition) pnds.get(3);
						XEventClass xevc = strlst.get(evtClassStr + "+complete");
						this.xxmap.put(tx, xevc);
					}
				}
			}
			else {
			// Without lifecycle data the transition was copied as one node, so all slots hold it;
			// slot 0 alone gets the dummy class.
			Transition tx = (Transition) pnds.get(0);
			this.xxmap.put(tx, this.xxmap.getDummyEventClass());	
			}
		}	

	}


	/**
	 * Places are copied before transitions because arc copying resolves each place through
	 * map.mapToView(...).get(0). That lookup only works once the place is in the mapping.
	 */
	private void CopyNodes(final PetrinetGraph newNet, final INetDataSource net, 
			final INetDataSource parentNet, final Transition parent,
			final PetriNet1toManyMapping map) {
		for(Place p:net.getPlaces()){
			CopyPlace(newNet, map, p);
		}
		for(Transition t:net.getTransitions()){
			CopyTransition(newNet, net, map, t);
		}
	}

	/**
	 * The copy keeps the original local ID and is paired one-to-one with its source place.
	 */
	private void CopyPlace(final PetrinetGraph newNet, final PetriNet1toManyMapping map, Place p) {
		Place newPlace = newNet.addPlace(p.getLabel());
		newPlace.setLocalID(p.getLocalID());		
		map.addPair(p, newPlace);
	}
	
	private void CopyTransition(final PetrinetGraph newNet, final INetDataSource net, final PetriNet1toManyMapping map, final Transition t) {
				
		// Invisible transitions, and those with no or empty lifecycle data, get a single copy; all
		// others are expanded into a chain.
		if (t.isInvisible()) {
			CopyTransitionInvisible(newNet, net, map, t);
		}
		else 
		{
			
			if (tlifecycleData.containsKey(t)) {
				if (!tlifecycleData.get(t).isEmpty()) {
					CopyTransitionHelper(newNet, net, map, t);
				}
				else {
					CopyTransitionInvisible(newNet, net, map, t);	
				}
				
			}
			else {
				CopyTransitionInvisible(newNet, net, map, t);
			}
		}
		
	}

	/**
	 * Copies a transition as one node, keeping its label, local ID and invisibility.
	 */
	private void CopyTransitionInvisible(final PetrinetGraph newNet, final INetDataSource net, final PetriNet1toManyMapping map, final Transition t) {
		Transition newTrans1 = newNet.addTransition(t.getLabel());
		newTrans1.setLocalID(t.getLocalID());
		newTrans1.setInvisible(t.isInvisible());		
		// Visible single copies have their label hidden.
		newTrans1.getAttributeMap().put("ProM_Vis_attr_showLabel", false);
		
		// The same node fills all four slots, so index-based lookups for any lifecycle stage
		// resolve to this copy.
		Vector<PetrinetNode> viewNodes = new Vector<PetrinetNode>();
		viewNodes.add(newTrans1);
		viewNodes.add(newTrans1);
		viewNodes.add(newTrans1);
		viewNodes.add(newTrans1);		
		map.addPair(t, viewNodes);
		
		// Invisible copies get the grey fill, and their label is shown again.
		if (newTrans1.isInvisible()) {
			newTrans1.getAttributeMap().put("ProM_Vis_attr_fillcolor", inviTransColor);
			newTrans1.getAttributeMap().put("ProM_Vis_attr_showLabel", true);					
		}
		
		// Arc endpoints are cast to Place because arcs of a Petri net join places and transitions.
		// Weights and local IDs are carried over.
		for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge:net.getInEdges(t)){
			PetrinetNode source = map.mapToView(edge.getSource()).get(0);
			Arc oArc = (Arc)edge;
			Arc nArc = newNet.addArc((Place)source, newTrans1 , oArc.getWeight());
			nArc.setLocalID(edge.getLocalID());
		}
		
		for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge:net.getOutEdges(t)){
			PetrinetNode target = map.mapToView(edge.getTarget()).get(0);
			Arc oArc = (Arc)edge;
			Arc nArc = newNet.addArc(newTrans1 , (Place)target, oArc.getWeight());			
			nArc.setLocalID(edge.getLocalID());
		}

	}

	
	/**
	 * Creates one transition per lifecycle stage present, in the fixed order schedule, assign,
	 * start, complete. Each is labelled with the stage appended. Only the start transition
	 * inherits the original local ID and hides its label.
	 */
	private void CopyTransitionHelper(final PetrinetGraph newNet, final INetDataSource net, final PetriNet1toManyMapping map, final Transition t) {
		HashSet<XLifecycleExtension.StandardModel> lData = tlifecycleData.get(t);
		Vector<Transition> newNodes = new Vector<Transition>();
		Transition newTrans1 = null;
		Transition newTrans2 = null;
		Transition newTrans3 = null;
		Transition newTrans4 = null;
		
		if (lData.contains(XLifecycleExtension.StandardModel.SCHEDULE)) {
			newTrans1 = newNet.addTransition(t.getLabel() + "+schedule");
			newNodes.add(newTrans1);
		}
		if (lData.contains(XLifecycleExtension.StandardModel.ASSIGN)) {
			newTrans2 = newNet.addTransition(t.getLabel() + "+assign");
			newNodes.add(newTrans2);
		}
		if (lData.contains(XLifecycleExtension.StandardModel.START)) {
			newTrans3 = newNet.addTransition(t.getLabel() + "+start");
			newTrans3.setLocalID(t.getLocalID());
			newTrans3.getAttributeMap().put("ProM_Vis_attr_showLabel", false);
			newNodes.add(newTrans3);
		}
		if (lData.contains(XLifecycleExtension.StandardModel.COMPLETE)) {
			newTrans4 = newNet.addTransition(t.getLabel() + "+complete");
			newNodes.add(newTrans4);
		}

		// Incoming arcs go to the first transition in the chain, and outgoing arcs leave from the
		// last.
		for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge:net.getInEdges(t)){
			PetrinetNode source = map.mapToView(edge.getSource()).get(0);
			Arc oArc = (Arc)edge;
			Arc nArc = newNet.addArc((Place)source, newNodes.firstElement(), oArc.getWeight());
			nArc.setLocalID(edge.getLocalID());
		}

		// Each adjacent pair of chain transitions is linked by a new connector place with a fresh
		// local ID. With n stages there are n-1 connector places.
		for (int i = 0; i < newNodes.size()-1; i++) {
			Place pconn = newNet.addPlace("pconn" + t.getLabel());
			pconn.setLocalID(new LocalNodeID());
			newNet.addArc(newNodes.get(i), pconn);
			newNet.addArc(pconn, newNodes.get(i+1));
		}
		
		for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge:net.getOutEdges(t)){
			PetrinetNode target = map.mapToView(edge.getTarget()).get(0);
			Arc oArc = (Arc)edge;
			Arc nArc = newNet.addArc(newNodes.lastElement() , (Place)target, oArc.getWeight());			
			nArc.setLocalID(edge.getLocalID());
		}

		Vector<PetrinetNode> viewNodes = new Vector<PetrinetNode>();
		
		// fill missing lifecycle slots so each of the four view positions refers to a created transition
		if (newTrans1 == null) {
			if (newTrans2 != null) {
				newTrans1 = newTrans2;
			}
			else if (newTrans3 != null) { 
				newTrans1 = newTrans3;	
			}
			else if (newTrans4 != null) {
				newTrans1 = newTrans4;
			}
		}
		
		// Example: with only START and COMPLETE present, slot 0 falls back to start. Slot 1 takes
		// start, slot 2 is start itself, and slot 3 is complete, giving [start, start, start,
		// complete]. With SCHEDULE and COMPLETE the result is [schedule, schedule, schedule,
		// complete].
		if (newTrans2 == null) {
			if (newTrans3 != null) {
				newTrans2 = newTrans3;
			}
			else if (newTrans1 != null) {
				newTrans2 = newTrans1;
			}
			else if (newTrans4 != null) {
				newTrans2 = newTrans4;
			}
			
		}

		// Slot 0 is already filled by now whenever any stage exists, so a missing start slot
		// copies slot 0.
		if (newTrans3 == null) {
			if (newTrans1 != null) {
				newTrans3 = newTrans1;
			}
			else if (newTrans2 != null) {
				newTrans3 = newTrans2;
			}
			else if (newTrans4 != null) {
				newTrans3 = newTrans4;
			}
		}

		if (newTrans4 == null) {
			if (newTrans3 != null) {
				newTrans4 = newTrans3;
			}
			else if (newTrans2 != null) {
				newTrans4 = newTrans2;
			}
			else if (newTrans1 != null) {
				newTrans4 = newTrans1;
			}
		}

		viewNodes.add(newTrans1);
		viewNodes.add(newTrans2);
		viewNodes.add(newTrans3);
		viewNodes.add(newTrans4);		
		map.addPair(t, viewNodes);
		
	}
	

	
	
	/**
	 * Builds a marking on the expanded net with the same token counts, placed on each place's
	 * first view node.
	 */
	public static Marking projectMarking(Marking initMarking, PetriNet1toManyMapping map) {

		Marking newMarking = new Marking();
		for (Place p : initMarking.baseSet()) {
			Place newPlace = (Place) map.mapToView(p).get(0);
			// With no direct mapping, falls back to a view node with an equal label. Because the
			// loop does not stop at a match, the last match wins; a place with no match is left
			// out of the new marking.
			if (newPlace == null) {
				PetrinetNode pxx = null;
				for (PetrinetNode px : map.getViewValues()) {
					if (p.getLabel().equals(px.getLabel())){
						pxx = px;
					}
				}
				if (pxx != null) {
					newMarking.add((Place) pxx, initMarking.occurrences(p));
				}
			}
			else {
				newMarking.add(newPlace, initMarking.occurrences(p));
			}
		}

		return newMarking;
	}
	
	
	
	/**
	 * Returns null when there is no old layout. Otherwise each original node's position is copied
	 * to the single view node given by mapOrig2ViewNode.
	 */
	public static GraphLayoutConnection projectGraphLayout(GraphLayoutConnection oldLayoutConn,  PetrinetGraph net, final PetrinetGraph newNet, final Map<PetrinetNode, PetrinetNode> mapOrig2ViewNode) {
		GraphLayoutConnection newLayoutConn = null;
		if (oldLayoutConn != null) {
			newLayoutConn = new GraphLayoutConnection(newNet);
			for(Place p:net.getPlaces()){
				newLayoutConn.setPosition(mapOrig2ViewNode.get(p), oldLayoutConn.getPosition(p));
			}
			for(Transition t:net.getTransitions()){
				// Transition positions are copied into a new Point2D, while place positions are
				// passed on as returned.
				newLayoutConn.setPosition(
					mapOrig2ViewNode.get(t), 
					new Point2D.Double(
						 oldLayoutConn.getPosition(t).getX(),
						 oldLayoutConn.getPosition(t).getY()
					));
			}
			// Each original edge's bend points are set on the arc joining the mapped source and
			// target in the new net.
			for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge:net.getEdges()){				
				newLayoutConn.setEdgePoints(newNet.getArc(mapOrig2ViewNode.get(edge.getSource()),mapOrig2ViewNode.get(edge.getTarget())),oldLayoutConn.getEdgePoints(edge));
			}
		}
		return newLayoutConn;
	}
}
