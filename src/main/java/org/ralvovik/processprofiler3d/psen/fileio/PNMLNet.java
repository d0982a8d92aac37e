/*
 * Builds a Petri net, its layout and its initial and final markings from a parsed PNML XML tree.
 * ReadPNMLNet first picks up the net name, then walks the children of the net node, handing page
 * elements to ReadPNMLPage and places, transitions and arcs to their own readers; ReadPNMLPage
 * does the same for a page's children. The place and transition readers record each created node
 * in objsById under its id attribute, and the arc reader looks endpoints up there, so an arc can
 * only connect nodes read earlier by the same instance. Small helpers pull text, positions, sizes
 * and tool-specific attributes out of child tags.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.LocalNodeID;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLNode;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTagNode;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTextNode;

public class PNMLNet {
	/**
	 * Default kept when the net node has no name child; ReadPNMLNet overwrites it otherwise.
	 */
	public String netName = "Petri Net";

	/**
	 * Makes two passes over the same children: the first sets netName before any node is built,
	 * the second adds nodes and arcs in document order. Place, transition and arc tags directly
	 * under the net are handled as well as those inside pages. Returns the same Petrinet that was
	 * passed in.
	 */
	@SuppressWarnings("deprecation")
	public PetrinetGraph ReadPNMLNet(Petrinet newNet, GraphLayoutConnection newLayoutConn, Marking initMarking, Marking finalMarking, XMLTagNode netNode) {
		for (XMLNode c : netNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					netName = ReadPNMLName(tn);
				}
			}
		}
		
		for (XMLNode c : netNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("page"))
				{
					ReadPNMLPage(newNet, newLayoutConn, initMarking, finalMarking, tn);
				}
				else if (tn.isTagName("place"))
				{
					ReadPNMLPlace(newNet, newLayoutConn, initMarking, finalMarking, tn);
				}
				else if (tn.isTagName("transition"))
				{
					ReadPNMLTransition(newNet, newLayoutConn, tn);
				}
				else if (tn.isTagName("arc"))
				{
					ReadPNMLArc(newNet, newLayoutConn, tn);
				}
			}
		}
		return newNet;
	}
	
	/**
	 * Reads only places, transitions and arcs; nested pages or other tags under a page are
	 * skipped.
	 */
	public void ReadPNMLPage(Petrinet newNet, GraphLayoutConnection newLayoutConn, Marking initMarking, Marking finalMarking, XMLTagNode pageNode) {
		for (XMLNode c : pageNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("place"))
				{
					ReadPNMLPlace(newNet, newLayoutConn, initMarking, finalMarking, tn);
				}
				else if (tn.isTagName("transition"))
				{
					ReadPNMLTransition(newNet, newLayoutConn, tn);
				}
				else if (tn.isTagName("arc"))
				{
					ReadPNMLArc(newNet, newLayoutConn, tn);
				}
			}
		}
	}
	
	// Places and transitions by their PNML id, so arcs can resolve source and target
	private HashMap<String, Object> objsById = new HashMap<String, Object>();
	/**
	 * Collects label, local id, graphics and markings from the child tags, with a later duplicate
	 * tag overwriting an earlier one, then creates the place. Marking texts are parsed as int, so
	 * text "2" adds two tokens, and non-numeric text throws NumberFormatException. Position and
	 * size stay null without a graphics child and are handed to the layout as null.
	 */
	public void ReadPNMLPlace(Petrinet newNet, GraphLayoutConnection newLayoutConn, Marking initMarking, Marking finalMarking, XMLTagNode placeNode) {
		String placeLabel = "";
		String placeInitialMarking = "";
		String placeFinalMarking = "";
		Point2D placePosition = null;
		Dimension2D placeSize = null;
		LocalNodeID lNodeId = null;
		
		for (XMLNode c : placeNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					placeLabel = ReadPNMLName(tn);
				}
				else if (tn.isTagName("toolspecific"))
				{
					lNodeId = ReadToolspecificLocalNodeID(tn);
				}
				else if (tn.isTagName("graphics"))
				{
					placePosition = ReadPNMLGraphicsPosition(tn);
					placeSize = ReadPNMLGraphicsDimension(tn);
				}
				else if (tn.isTagName("initialMarking"))
				{
					placeInitialMarking = ReadPNMLName(tn);
				}
				else if (tn.isTagName("finalMarking"))
				{
					placeFinalMarking = ReadPNMLName(tn);
				}
			}
		}
		Place p = newNet.addPlace(placeLabel);
		if (lNodeId != null)
		{
			p.setLocalID(lNodeId);
		}
		newLayoutConn.setPosition(p, placePosition);
		newLayoutConn.setSize(p, placeSize);
		if (placeNode.hasAttribute("id"))
		{
			// A place without an id attribute is never registered and so can never be an arc
			// endpoint.
			objsById.put(placeNode.getAttribute("id"), p);
		}
		if (placeInitialMarking != "")
		{
			int weight = Integer.parseInt(placeInitialMarking);
			initMarking.add(p, weight);
		}
		if (placeFinalMarking != "")
		{
			int weight = Integer.parseInt(placeFinalMarking);
			finalMarking.add(p, weight);
		}
	}

	/**
	 * Same pattern as places but without markings; a toolspecific child also decides visibility,
	 * and without one the transition stays visible.
	 */
	public void ReadPNMLTransition(Petrinet newNet, GraphLayoutConnection newLayoutConn, XMLTagNode transitionNode) {
		String transitionLabel = "";
		Point2D transitionPosition = null;
		Dimension2D transitionSize = null;
		LocalNodeID lNodeId = null;
		boolean isVisible = true;
		
		for (XMLNode c : transitionNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					transitionLabel = ReadPNMLName(tn);
				}
				else if (tn.isTagName("toolspecific"))
				{
					lNodeId = ReadToolspecificLocalNodeID(tn);
					isVisible = ReadToolspecificIsVisible(tn);
				}
				else if (tn.isTagName("graphics"))
				{
					transitionPosition = ReadPNMLGraphicsPosition(tn);
					transitionSize = ReadPNMLGraphicsDimension(tn);
				}
			}
		}

		Transition t = newNet.addTransition(transitionLabel);
		if (lNodeId != null)
		{
			t.setLocalID(lNodeId);
		}
		t.setInvisible(!isVisible);
		newLayoutConn.setPosition(t, transitionPosition);
		newLayoutConn.setSize(t, transitionSize);
		if (transitionNode.hasAttribute("id"))
		{
			objsById.put(transitionNode.getAttribute("id"), t);
		}
	}

	/**
	 * The weight comes from the name text and defaults to "1"; an arctype other than "normal" is
	 * only reported on standard output and the arc is still built as a normal arc. For example,
	 * source place p1, target transition t1 and name text 3 give addArc(p1, t1, 3).
	 */
	@SuppressWarnings("deprecation")
	public void ReadPNMLArc(Petrinet newNet, GraphLayoutConnection newLayoutConn, XMLTagNode arcNode) {
		String arcLabel = "1";
		String arcType = "normal";
		LocalNodeID lNodeId = null;
		List<Point2D> points = null;
		
		for (XMLNode c : arcNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("name"))
				{
					arcLabel = ReadPNMLName(tn);
				}
				else if (tn.isTagName("toolspecific"))
				{
					lNodeId = ReadToolspecificLocalNodeID(tn);
				}
				else if (tn.isTagName("arctype"))
				{
					arcType = ReadPNMLName(tn);
				}
				else if (tn.isTagName("graphics"))
				{
					points = ReadPNMLGraphicsPositionList(tn);
				}
			}
		}
		if (!arcType.equals("normal"))
		{
			System.out.println("Arc type: "+arcType+" not supported!");
		}
		Arc a = null;
		PetrinetNode source = null;
		PetrinetNode target = null;
		if (arcNode.hasAttribute("source"))
		{
			Object src = objsById.get(arcNode.getAttribute("source"));
			if (src instanceof PetrinetNode)
			{
				source = (PetrinetNode)src;
			}
		}
		if (arcNode.hasAttribute("target"))
		{
			Object src = objsById.get(arcNode.getAttribute("target"));
			if (src instanceof PetrinetNode)
			{
				target = (PetrinetNode)src;
			}
		}

		// Parsed even when no arc will be created; a name child with empty or non-numeric text
		// throws NumberFormatException here.
		int weight = Integer.parseInt(arcLabel);

		// Only place-to-transition and transition-to-place pairs produce an arc; an unknown id, a
		// missing attribute or two nodes of the same kind leave a as null.
		if (source instanceof Place && target instanceof Transition)
		{
			a = newNet.addArc((Place)source, (Transition)target, weight);
		}
		else if (source instanceof Transition && target instanceof Place)
		{
			a = newNet.addArc((Transition)source, (Place)target, weight);
		}
		if (a != null && lNodeId != null)
		{
			a.setLocalID(lNodeId);
		}
		// Bend points are set only when the graphics child held at least one position.
		if (points != null && !points.isEmpty())
		{
			newLayoutConn.setEdgePoints(a, points);
		}

		if (arcNode.hasAttribute("id"))
		{
			objsById.put(arcNode.getAttribute("id"), a);
		}
	}
	
	/**
	 * Returns an id only when the tool and version attributes match the expected values and a
	 * localNodeID attribute is present; that value must be a UUID string or UUID.fromString throws
	 * IllegalArgumentException. Otherwise null, and callers then skip setLocalID.
	 */
	public LocalNodeID ReadToolspecificLocalNodeID(XMLTagNode tn) {
		if (tn.hasAttribute("tool") && tn.isAttributeValue("tool", "ProM") && 
				tn.hasAttribute("version") && tn.isAttributeValue("version", "6.4") && 
				tn.hasAttribute("localNodeID"))
		{
			String lNodeId = tn.getAttribute("localNodeID");
			return new LocalNodeID(UUID.fromString(lNodeId));
		}
		return null;
	}
	
	/**
	 * Under the same tool and version check, a transition is invisible only when its activity
	 * attribute equals the invisible marker; every other case counts as visible.
	 */
	public boolean ReadToolspecificIsVisible(XMLTagNode tn) {
		if (tn.hasAttribute("tool") && tn.isAttributeValue("tool", "ProM") && 
				tn.hasAttribute("version") && tn.isAttributeValue("version", "6.4") && 
				tn.hasAttribute("activity"))
		{
			String activityLabel = tn.getAttribute("activity");
			return !activityLabel.equals("$invisible$");
		}
		return true;
	}

	/**
	 * Returns the text of the first text child, or an empty string if there is none; names,
	 * markings, arc types and arc weights are all read this way.
	 */
	public String ReadPNMLName(XMLTagNode nameNode) {
		for (XMLNode c : nameNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("text"))
				{
					return ReadPNMLText(tn);
				}
			}
		}
		return "";
	}

	/**
	 * Only the first text child node is decoded; any later text nodes, such as text split around a
	 * nested tag, are ignored.
	 */
	public String ReadPNMLText(XMLTagNode textNode) {
		for (XMLNode c : textNode.children) {
			if (c instanceof XMLTextNode) {
				XMLTextNode tn = (XMLTextNode)c;
				return HtmlUtil.decodeHtmlChars(tn.text);
			}
		}
		return "";
	}

	/**
	 * Uses the first position child; a missing x or y defaults to 0, so a position with only x="5"
	 * gives (5, 0). Returns null when there is no position child.
	 */
	public Point2D ReadPNMLGraphicsPosition(XMLTagNode graphicsNode) {
		for (XMLNode c : graphicsNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("position"))
				{
					double x = 0;
					double y = 0;
					if (tn.hasAttribute("x"))
					{
						x = Double.parseDouble(tn.getAttribute("x"));
					}
					if (tn.hasAttribute("y"))
					{
						y = Double.parseDouble(tn.getAttribute("y"));
					}
					Point2D pt = new Point2D.Double(x, y);
					return pt;
				}
			}
		}
		return null;
	}

	/**
	 * Collects every position child in order as arc bend points; the result is an empty list,
	 * never null, when there are none.
	 */
	public List<Point2D> ReadPNMLGraphicsPositionList(XMLTagNode graphicsNode) {
		List<Point2D> points = new Vector<Point2D>();
		for (XMLNode c : graphicsNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("position"))
				{
					double x = 0;
					double y = 0;
					if (tn.hasAttribute("x"))
					{
						x = Double.parseDouble(tn.getAttribute("x"));
					}
					if (tn.hasAttribute("y"))
					{
						y = Double.parseDouble(tn.getAttribute("y"));
					}
					Point2D pt = new Point2D.Double(x, y);
					points.add(pt);
				}
			}
		}
		return points;
	}

	public Dimension2D ReadPNMLGraphicsDimension(XMLTagNode graphicsNode) {
		for (XMLNode c : graphicsNode.children) {
			if (c instanceof XMLTagNode) {
				XMLTagNode tn = (XMLTagNode)c;
				if (tn.isTagName("dimension"))
				{
					double x = 0;
					double y = 0;
					if (tn.hasAttribute("x"))
					{
						x = Double.parseDouble(tn.getAttribute("x"));
					}
					if (tn.hasAttribute("y"))
					{
						y = Double.parseDouble(tn.getAttribute("y"));
					}
					// Dimension stores int sizes and its setSize(double, double) rounds each value
					// up, so 40.2 by 30 becomes 41 by 30.
					Dimension2D pt = new Dimension();
					pt.setSize(x, y);
					return pt;
				}
			}
		}
		return null;
	}
}
