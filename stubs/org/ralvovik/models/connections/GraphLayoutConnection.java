// Stand-in for the Petri-net model library of the process-mining host: the layout of a graph: positions and bend points per element; a node's
// size is kept in its "size" attribute.
package org.ralvovik.models.connections;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.DirectedGraph;
import org.ralvovik.models.graphbased.directed.DirectedGraphElement;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;

/**
 * Positions and bend points live in maps here, but sizes live in a PetrinetNode's "size"
 * attribute. Any other element always reads 40 by 40, and setSize ignores it. Unset positions and
 * bend points come back as new defaults that are not stored.
 */
public class GraphLayoutConnection extends AbstractConnection {
	private final Map<DirectedGraphElement, Point2D> positions = new HashMap<DirectedGraphElement, Point2D>();
	private final Map<DirectedGraphElement, List<Point2D>> edgePoints = new HashMap<DirectedGraphElement, List<Point2D>>();

	public GraphLayoutConnection(DirectedGraph<?, ?> graph) {
		super("Layout of " + graph.getLabel());
		put("graph", graph);
	}

	/** (0,0) when unset. */
	public Point2D getPosition(DirectedGraphElement node) {
		return positions.containsKey(node) ? positions.get(node) : new Point2D.Double();
	}

	public void setPosition(DirectedGraphElement node, Point2D pos) {
		if (pos != null) {
			positions.put(node, pos);
		}
	}

	public Dimension getSize(DirectedGraphElement node) {
		return node instanceof PetrinetNode ? (Dimension) ((PetrinetNode) node).getAttributeMap().get("size")
				: new Dimension(40, 40);
	}

	public void setSize(DirectedGraphElement node, Dimension2D size) {
		if (size != null && node instanceof PetrinetNode) {
			Dimension d = new Dimension();
			d.setSize(size);
			((PetrinetNode) node).getAttributeMap().put("size", d);
		}
	}

	/** The bend points, empty when unset. */
	public List<Point2D> getEdgePoints(DirectedGraphElement edge) {
		return edgePoints.containsKey(edge) ? edgePoints.get(edge) : new ArrayList<Point2D>();
	}

	public void setEdgePoints(DirectedGraphElement edge, List<Point2D> points) {
		edgePoints.put(edge, points);
	}
}
