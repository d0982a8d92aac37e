/*
 * Builds a Petri net, its layout and its initial and final markings from a parsed PNML tree in
 * which pages hold further nets, turning each page into an ExpandableSubNet group. Reading starts
 * at ReadPNMLNet, which takes the net name, then recurses through the pages, then reads the
 * top-level places, transitions and arcs. Each page, place, transition and arc with an id is
 * recorded in the shared objsById map. Arcs find their endpoints only through that map, so nodes
 * must be read before the arcs that join them. Every reader has a top-level form and a form that
 * takes the enclosing subnet, which attaches new elements to that group instead of adding them
 * through the net.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.AbstractDirectedGraph;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ExpandableSubNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLNode;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTagNode;

public class PNMLNetWopedHierarchical extends PNMLNet {

	/**
	 * Reads the net in three passes over the same children, so the order is fixed whatever the
	 * document order is: the name first, then every page with all its nested content, then the
	 * top-level nodes and arcs. Pages go first so that their ids are in objsById before a
	 * transition with the same id is read and tagged as standing for that subnet. Returns the same
	 * Petrinet it was given, now filled.
	 */
	@Override
	public PetrinetGraph ReadPNMLNet(
			Petrinet newNet,
			GraphLayoutConnection newLayoutConn,
			Marking initMarking,
			Marking finalMarking,
			XMLTagNode netNode) 
	{		
		for (XMLNode c: netNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				// If several name tags occur, the last one read sets netName.
				if (tn.isTagName("name"))
				{
					netName = ReadPNMLName(tn);
				}
			}
		}
		
		for (XMLNode c: netNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("page"))
				{
					ReadPNMLPage(newNet, newLayoutConn, initMarking, finalMarking, tn);
				}
			}
		}
		
		// Places, transitions and arcs share one pass in document order, so an arc listed before
		// its source or target finds no node for that id and yields no Arc.
		for (XMLNode c: netNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("place"))
				{
					ReadPNMLPlace(newNet, newLayoutConn, initMarking, finalMarking, tn);
				} else if (tn.isTagName("transition")) {
					ReadPNMLTransition(newNet, newLayoutConn, tn);
				} else if (tn.isTagName("arc")) {
					ReadPNMLArc(newNet, newLayoutConn, tn);
				}
			}
		}
		
		
		return newNet;
	}
	
	/**
	 * Top-level page reader: creates a group directly under the net, then reads the net nested
	 * inside the page.
	 */
	@Override
	public void ReadPNMLPage(
			Petrinet newNet,
			GraphLayoutConnection newLayoutConn,
			Marking initMarking,
			Marking finalMarking,
			XMLTagNode pageNode
	)
	{
		// A page without an id falls back to this fixed name, so two such pages share one objsById
		// key and the later one overwrites the earlier.
		String pageId = "Subnet";
		if (pageNode.hasAttribute("id"))
			pageId = pageNode.getAttribute("id");
		ExpandableSubNet esn = newNet.addGroup(pageId);
		
		XMLTagNode subnetNode = null;
		// If a page holds more than one net child, only the last one is kept.
		for (XMLNode c: pageNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("net"))
				{
					subnetNode = tn;
				}
			}
		}
		if (subnetNode != null) {

			// Nested pages are read before this page's own nodes, the same order as in
			// ReadPNMLNet, so inner page ids are known when the transitions here are checked
			// against them.
			for (XMLNode c: subnetNode.children) {
				if (c instanceof XMLTagNode) {
					XMLTagNode tn = (XMLTagNode) c;
					if (tn.isTagName("page"))
					{					
						ReadPNMLPage(newNet, esn, newLayoutConn, initMarking, finalMarking, tn);
					}
				}
			}
			
			for (XMLNode c: subnetNode.children) {
				if (c instanceof XMLTagNode) {
					XMLTagNode tn = (XMLTagNode) c;
					if (tn.isTagName("place"))
					{
						ReadPNMLPlace(newNet, esn, newLayoutConn, initMarking, finalMarking, tn);
					} else if (tn.isTagName("transition")) {
						ReadPNMLTransition(newNet, esn, newLayoutConn, tn);
					} else if (tn.isTagName("arc")) {
						ReadPNMLArc(newNet, esn, newLayoutConn, tn);
					}
				}
			}
		
		}
		
		// The page is registered only after its content is read; a transition of the enclosing net
		// with the same id finds it here later.
		objsById.put(pageId, esn);
	}
	
	/**
	 * Same steps as the top-level page reader, but the new group is added under subNet, so the
	 * recursion builds a tree of groups that matches the page nesting.
	 */
	public void ReadPNMLPage(
			Petrinet newNet,
			ExpandableSubNet subNet,
			GraphLayoutConnection newLayoutConn,
			Marking initMarking,
			Marking finalMarking,
			XMLTagNode pageNode
	)
	{
		String pageId = "Subnet";
		if (pageNode.hasAttribute("id"))
			pageId = pageNode.getAttribute("id");
		ExpandableSubNet esn = newNet.addGroup(pageId, subNet);
		
		XMLTagNode subnetNode = null;
		for (XMLNode c: pageNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("net"))
				{
					subnetNode = tn;
				}
			}
		}
		if (subnetNode != null) {

			for (XMLNode c: subnetNode.children) {
				if (c instanceof XMLTagNode) {
					XMLTagNode tn = (XMLTagNode) c;
					if (tn.isTagName("page"))
					{					
						ReadPNMLPage(newNet, esn, newLayoutConn, initMarking, finalMarking, tn);
					}
				}
			}
			
			for (XMLNode c: subnetNode.children) {
				if (c instanceof XMLTagNode) {
					XMLTagNode tn = (XMLTagNode) c;
					if (tn.isTagName("place"))
					{
						ReadPNMLPlace(newNet, esn, newLayoutConn, initMarking, finalMarking, tn);
					} else if (tn.isTagName("transition")) {
						ReadPNMLTransition(newNet, esn, newLayoutConn, tn);
					} else if (tn.isTagName("arc")) {
						ReadPNMLArc(newNet, esn, newLayoutConn, tn);
					}
				}
			}
		
		}
		
		objsById.put(pageId, esn);
	}
	
	/**
	 * Maps PNML id attributes to the objects built from them: ExpandableSubNet for pages, and
	 * Place, Transition or Arc otherwise. It lives as long as the reader instance and is shared by
	 * every level of nesting, so ids are looked up across the whole document, not per page, and a
	 * later element with an equal id replaces the earlier entry.
	 */
	private HashMap<String, Object> objsById = new HashMap<String, Object>();
	
	/**
	 * Collects the place's data from its child tags, where a repeated tag is overwritten by the
	 * last one. It then creates the place in the net and records its layout, its id and its
	 * markings.
	 */
	@Override
	public void ReadPNMLPlace(
			Petrinet newNet,
			GraphLayoutConnection newLayoutConn,
			Marking initMarking,
			Marking finalMarking,
			XMLTagNode placeNode
	) 
	{		
		String placeLabel = "";
		String placeInitialMarking = "";
		String placeFinalMarking = "";
		Point2D placePosition = null;
		Dimension2D placeSize = null;
		LocalNodeID lNodeId = null;
		
		for (XMLNode c: placeNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("name"))
				{
					placeLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					// Only toolspecific blocks whose tool attribute is ProM supply the local node
					// id; blocks for other tools are ignored.
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
					}
				} else if (tn.isTagName("graphics")) {
					placePosition = ReadPNMLGraphicsPosition(tn);
					placeSize = ReadPNMLGraphicsDimension(tn);
				} else if (tn.isTagName("initialMarking")) {
					// Marking text is read with the same helper as names. It stays empty when the
					// tag is absent, and the place then gets no entry in that marking.
					placeInitialMarking = ReadPNMLName(tn);
				} else if (tn.isTagName("finalMarking")) {
					placeFinalMarking = ReadPNMLName(tn);
				}
			}
		}
		
		Place p = newNet.addPlace(placeLabel);
		
		if (lNodeId != null) {
			p.setLocalID(lNodeId);
		} else {
			System.out.println("Place has no localNodeId: " + p.getLabel());
		}
			
		
		// Without a graphics child, the position and size stay null and are passed on as null.
		newLayoutConn.setPosition(p, placePosition);
		newLayoutConn.setSize(p, placeSize);
		if (placeNode.hasAttribute("id"))
			objsById.put(placeNode.getAttribute("id"), p);
		
		if (!placeInitialMarking.isEmpty()) {
			// The text must be a plain integer. A text of 3 gives the place weight 3 in the
			// initial marking, while non-numeric text makes parseInt throw NumberFormatException
			// and stops the read.
			int weight = Integer.parseInt(placeInitialMarking);
			initMarking.add(p, weight);
		}
		
		if (!placeFinalMarking.isEmpty()) {
			int weight = Integer.parseInt(placeFinalMarking);
			finalMarking.add(p, weight);
		}
	}
	
	/**
	 * Nested variant: parses exactly like the top-level place reader, but builds the Place with
	 * the net and the enclosing subnet as its group and adds it to that subnet's children instead
	 * of calling addPlace.
	 */
	public void ReadPNMLPlace(
			Petrinet newNet,
			ExpandableSubNet esn,
			GraphLayoutConnection newLayoutConn,
			Marking initMarking,
			Marking finalMarking,
			XMLTagNode placeNode
	) 
	{		
		String placeLabel = "";
		String placeInitialMarking = "";
		String placeFinalMarking = "";
		Point2D placePosition = null;
		Dimension2D placeSize = null;
		LocalNodeID lNodeId = null;
		
		for (XMLNode c: placeNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("name"))
				{
					placeLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
					}
				} else if (tn.isTagName("graphics")) {
					placePosition = ReadPNMLGraphicsPosition(tn);
					placeSize = ReadPNMLGraphicsDimension(tn);
				} else if (tn.isTagName("initialMarking")) {
					placeInitialMarking = ReadPNMLName(tn);
				} else if (tn.isTagName("finalMarking")) {
					placeFinalMarking = ReadPNMLName(tn);
				}
			}
		}
		
		Place p = new Place(placeLabel, (AbstractDirectedGraph) newNet, esn);
		esn.addChild(p);
		
		if (lNodeId != null) {
			p.setLocalID(lNodeId);
		} else {
			System.out.println("Place has no localNodeId: " + p.getLabel());
		}
		newLayoutConn.setPosition(p, placePosition);
		newLayoutConn.setSize(p, placeSize);
		if (placeNode.hasAttribute("id"))
			objsById.put(placeNode.getAttribute("id"), p);
		
		if (!placeInitialMarking.isEmpty()) {
			int weight = Integer.parseInt(placeInitialMarking);
			initMarking.add(p, weight);
		}
		
		if (!placeFinalMarking.isEmpty()) {
			int weight = Integer.parseInt(placeFinalMarking);
			finalMarking.add(p, weight);
		}
	}
	
	/**
	 * Reads the label, the ProM local id, the visibility and the graphics, then creates the
	 * transition. When its id matches a page that was already read, it marks the transition with a
	 * PNMLSubnetId attribute holding that id.
	 */
	@Override
	public void ReadPNMLTransition(
			Petrinet newNet,
			GraphLayoutConnection newLayoutConn,
			XMLTagNode transitionNode
	) 
	{		
		String transitionLabel = "";
		Point2D transitionPosition = null;
		Dimension2D transitionSize = null;
		LocalNodeID lNodeId = null;
		// A transition counts as visible unless a ProM toolspecific block says otherwise.
		boolean isVisible = true;
		
		for (XMLNode c: transitionNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("name"))
				{
					transitionLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
						isVisible = ReadToolspecificIsVisible(tn);
					}
				} else if (tn.isTagName("graphics")) {
					transitionPosition = ReadPNMLGraphicsPosition(tn);
					transitionSize = ReadPNMLGraphicsDimension(tn);
				}
			}
		}
		
		// A transition sharing its id with an already read page stands for that subnet
		ExpandableSubNet esn = null;
		// This lookup must happen before the transition's own id is put into objsById, because
		// that put replaces the page entry. After it, arcs naming this id connect to the
		// transition, not to the group.
		if (objsById.containsKey(transitionNode.getAttribute("id"))) {
			Object obj = objsById.get(transitionNode.getAttribute("id"));
			if (obj instanceof ExpandableSubNet) {
				esn = (ExpandableSubNet)obj;
			}
		}
		
		Transition t = newNet.addTransition(transitionLabel);

		if (lNodeId != null) {
			t.setLocalID(lNodeId);
		} else {
			System.out.println("Transition has no localNodeId: " + t.getLabel());
		}
		
		t.setInvisible(!isVisible);
		
		
		newLayoutConn.setPosition(t, transitionPosition);
		newLayoutConn.setSize(t, transitionSize);
		if (transitionNode.hasAttribute("id"))
			objsById.put(transitionNode.getAttribute("id"), t);
		
		if (esn != null) {
			t.getAttributeMap().put("PNMLSubnetId", transitionNode.getAttribute("id"));
		}
	}
	
	/**
	 * Nested variant: the transition is built inside esn, the enclosing page. myesn is the page
	 * whose id this transition shares, if any, and only myesn decides whether the PNMLSubnetId
	 * attribute is set.
	 */
	public void ReadPNMLTransition(
			Petrinet newNet,
			ExpandableSubNet esn,
			GraphLayoutConnection newLayoutConn,
			XMLTagNode transitionNode
	) 
	{		
		String transitionLabel = "";
		Point2D transitionPosition = null;
		Dimension2D transitionSize = null;
		LocalNodeID lNodeId = null;
		boolean isVisible = true;
		
		for (XMLNode c: transitionNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode) c;
				if (tn.isTagName("name"))
				{
					transitionLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
						isVisible = ReadToolspecificIsVisible(tn);
					}
				} else if (tn.isTagName("graphics")) {
					transitionPosition = ReadPNMLGraphicsPosition(tn);
					transitionSize = ReadPNMLGraphicsDimension(tn);
				}
			}
		}
		
		ExpandableSubNet myesn = null;
		if (objsById.containsKey(transitionNode.getAttribute("id"))) {
			Object obj = objsById.get(transitionNode.getAttribute("id"));
			if (obj instanceof ExpandableSubNet) {
				myesn = (ExpandableSubNet)obj;
			}
		}
		
		// The transition's group is the enclosing page esn, not myesn, so a transition standing
		// for a subnet still sits beside its siblings.
		Transition t = new Transition(transitionLabel, (AbstractDirectedGraph) newNet, esn);
		esn.addChild(t);

		if (lNodeId != null) {
			t.setLocalID(lNodeId);
		} else {
			System.out.println("Transition has no localNodeId: " + t.getLabel());
		}
		
		t.setInvisible(!isVisible);
		
		newLayoutConn.setPosition(t, transitionPosition);
		newLayoutConn.setSize(t, transitionSize);
		if (transitionNode.hasAttribute("id"))
			objsById.put(transitionNode.getAttribute("id"), t);
		
		if (myesn != null) {
			t.getAttributeMap().put("PNMLSubnetId", transitionNode.getAttribute("id"));
		}
	}
	
	/**
	 * Reads the weight, the ProM local id, the arc type and the bend points, then joins the two
	 * nodes named by the source and target attributes.
	 */
	@Override
	public void ReadPNMLArc(
			Petrinet newNet,
			GraphLayoutConnection newLayoutConn,
			XMLTagNode arcNode
	) 
	{		
		// The name text is the arc weight and defaults to 1. A name of 2 gives weight 2, and
		// non-integer text makes parseInt throw.
		String arcLabel = "1";
		String arcType = "normal";
		LocalNodeID lNodeId = null;
		List<Point2D> points = null;
		
		for (XMLNode c: arcNode.children) {
			if (c instanceof XMLTagNode)
			{
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					arcLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
					}
				} else if (tn.isTagName("arctype")) {
					arcType = ReadPNMLName(tn);
				} else if (tn.isTagName("graphics")) {
					points = ReadPNMLGraphicsPositionList(tn);
				}
			}
		}
		
		// Any type other than normal is only reported on the console; the arc is still built as an
		// ordinary weighted arc.
		if (!arcType.equals("normal")) {
			System.out.println("Arc type: " + arcType + " not supported!");
		}
			
		Arc a = null;
		PetrinetNode source = null, target = null;
		if (arcNode.hasAttribute("source")) {
			// An id that maps to a page, to an arc or to nothing leaves the endpoint null.
			Object src = objsById.get(arcNode.getAttribute("source"));
			if (src instanceof PetrinetNode) {
				source = (PetrinetNode)src;
			}
		}
		if (arcNode.hasAttribute("target")) {
			Object src = objsById.get(arcNode.getAttribute("target"));
			if (src instanceof PetrinetNode) {
				target = (PetrinetNode)src;
			}
		}
		
		int weight = Integer.parseInt(arcLabel);
		
		// Only place-to-transition and transition-to-place pairs yield an arc. Two places, two
		// transitions or a missing endpoint leave a as null.
		if (source instanceof Place && target instanceof Transition) {
			a = newNet.addArc((Place)source, (Transition)target, weight);
		} else if (source instanceof Transition && target instanceof Place) {
			a = newNet.addArc((Transition)source, (Place)target, weight);
		} 
		
		if (a != null && lNodeId != null) 
			a.setLocalID(lNodeId);
		
		if (points != null && !points.isEmpty())
			newLayoutConn.setEdgePoints(a, points);
		
		// The id is recorded even when no arc was built, and it then maps to null.
		if (arcNode.hasAttribute("id")) {
			objsById.put(arcNode.getAttribute("id"), a);
		}
	}
	
	/**
	 * Nested variant: same parsing, but the Arc is constructed with esn as its group and added to
	 * that subnet's children. Edge points are set only when an arc exists.
	 */
	public void ReadPNMLArc(
			Petrinet newNet,
			ExpandableSubNet esn,
			GraphLayoutConnection newLayoutConn,
			XMLTagNode arcNode
	) 
	{		
		String arcLabel = "1";
		String arcType = "normal";
		LocalNodeID lNodeId = null;
		List<Point2D> points = null;
		
		for (XMLNode c: arcNode.children) {
			if (c instanceof XMLTagNode)
			{
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					arcLabel = ReadPNMLName(tn);
				} else if (tn.isTagName("toolspecific")) {
					if (tn.isAttributeValue("tool", "ProM")) {
						lNodeId = ReadToolspecificLocalNodeID(tn);
					}
				} else if (tn.isTagName("arctype")) {
					arcType = ReadPNMLName(tn);
				} else if (tn.isTagName("graphics")) {
					points = ReadPNMLGraphicsPositionList(tn);
				}
			}
		}
		
		if (!arcType.equals("normal")) {
			System.out.println("Arc type: " + arcType + " not supported!");
		}
			
		Arc a = null;
		PetrinetNode source = null, target = null;
		if (arcNode.hasAttribute("source")) {
			Object src = objsById.get(arcNode.getAttribute("source"));
			if (src instanceof PetrinetNode) {
				source = (PetrinetNode)src;
			}
		}
		if (arcNode.hasAttribute("target")) {
			Object src = objsById.get(arcNode.getAttribute("target"));
			if (src instanceof PetrinetNode) {
				target = (PetrinetNode)src;
			}
		}
		
		int weight = Integer.parseInt(arcLabel);
		
		// Both allowed directions go through one constructor call, since the constructor takes the
		// endpoints as PetrinetNode.
		if ((source instanceof Place && target instanceof Transition)
				|| (source instanceof Transition && target instanceof Place)) {
			a = new Arc(source, target, weight, esn);
			esn.addChild(a);
		}
		
		if (a != null && lNodeId != null) 
			a.setLocalID(lNodeId);
		
		if (a != null && points != null && !points.isEmpty())
			newLayoutConn.setEdgePoints(a, points);
		
		if (arcNode.hasAttribute("id")) {
			objsById.put(arcNode.getAttribute("id"), a);
		}
	}

}
