package org.ralvovik.processprofiler3d.compviz;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * The scene layout of one level of a net: the 2D layout (x, y) becomes (x, 0, y) on the ground
 * plane, and the arcs are numbered 0..n-1. Without a layout, nodes are placed in columns by their
 * arc distance from the start places. The net is shown as it is, whatever the simplification
 * level.
 */
public class PetrinetSimplifier {
	private INetDataSource net;
	private HashMap<PetrinetNode, JoglVectord3> positions = new HashMap<PetrinetNode, JoglVectord3>();
	private HashMap<PetrinetNode, Dimension> sizes = new HashMap<PetrinetNode, Dimension>();
	private Vector<Arc> edges;
	private Vector<List<JoglVectord3>> edgePoints = new Vector<List<JoglVectord3>>();

	public PetrinetSimplifier(INetDataSource net, GraphLayoutConnection layout, int simplificationLevel) {
		this.net = net;
		// The index of an arc in this vector is its edge id for getEdgeSource, getEdgeTarget and
		// getEdgePoints; edgePoints is filled in the same order so the two stay aligned.
		edges = new Vector<Arc>(net.getEdges());
		List<PetrinetNode> nodes = new ArrayList<PetrinetNode>(net.getPlaces());
		nodes.addAll(net.getTransitions());
		if (layout == null) {
			AutoLayout(nodes);
		} else {
			for (PetrinetNode n : nodes) {
				positions.put(n, toScene(layout.getPosition(n)));
				sizes.put(n, layout.getSize(n));
			}
		}
		// Every arc gets a list, empty without a layout, so getEdgePoints answers for every id
		// from 0 to getNumEdges() - 1.
		for (Arc a : edges) {
			List<JoglVectord3> pts = new Vector<JoglVectord3>();
			if (layout != null) {
				for (Point2D p : layout.getEdgePoints(a)) {
					pts.add(toScene(p));
				}
			}
			edgePoints.add(pts);
		}
	}

	private static JoglVectord3 toScene(Point2D p) {
		return new JoglVectord3(p.getX(), 0, p.getY());
	}

	/**
	 * Breadth-first from the places without incoming arcs, so a node's column is its shortest arc
	 * distance from such a place. Rows are counted per column in list order, places before
	 * transitions.
	 */
	private void AutoLayout(List<PetrinetNode> nodes) {
		HashMap<PetrinetNode, Integer> column = new HashMap<PetrinetNode, Integer>();
		LinkedList<PetrinetNode> queue = new LinkedList<PetrinetNode>();
		for (PetrinetNode n : nodes) {
			if (n instanceof Place && net.getInEdges(n).isEmpty()) {
				column.put(n, 0);
				queue.add(n);
			}
		}
		while (!queue.isEmpty()) {
			PetrinetNode n = queue.removeFirst();
			for (Arc a : net.getOutEdges(n)) {
				// The first visit fixes the column and is never overwritten, which keeps the
				// shortest distance and stops cycles from re-queueing nodes.
				if (!column.containsKey(a.getTarget())) {
					column.put(a.getTarget(), column.get(n) + 1);
					queue.add(a.getTarget());
				}
			}
		}
		HashMap<Integer, Integer> rows = new HashMap<Integer, Integer>();
		for (PetrinetNode n : nodes) {
			// Nodes not reachable from any start place share column 0 with the start places.
			int c = column.containsKey(n) ? column.get(n) : 0;
			int r = rows.containsKey(c) ? rows.get(c) : 0;
			rows.put(c, r + 1);
			// Columns are 80 apart in x and rows 60 apart in z; the third node of column 2 sits at
			// (160, 0, 120).
			positions.put(n, new JoglVectord3(c * 80.0, 0, r * 60.0));
			sizes.put(n, (n instanceof Place) ? new Dimension(25, 25) : new Dimension(50, 25));
		}
	}

	public Collection<Place> getPlaces() {
		return net.getPlaces();
	}

	public Collection<Transition> getTransitions() {
		return net.getTransitions();
	}

	public JoglVectord3 getPosition(PetrinetNode n) {
		return positions.get(n);
	}

	public Dimension getSize(PetrinetNode n) {
		return sizes.get(n);
	}

	public int getNumEdges() {
		return edges.size();
	}

	/**
	 * The bend points of the arc, in scene coordinates; the stored list itself, so callers may
	 * move its points.
	 */
	public List<JoglVectord3> getEdgePoints(int edgeId) {
		return edgePoints.get(edgeId);
	}

	public PetrinetNode getEdgeSource(int edgeId) {
		return edges.get(edgeId).getSource();
	}

	public PetrinetNode getEdgeTarget(int edgeId) {
		return edges.get(edgeId).getTarget();
	}
}
