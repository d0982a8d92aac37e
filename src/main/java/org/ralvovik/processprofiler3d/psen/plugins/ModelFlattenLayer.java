/*
 * Builds the flat net from the hierarchical one through a shared one-to-one mapping, projects both
 * markings through that mapping and registers the net, the markings and the mapping as connections
 * in the plug-in context. A layout of the hierarchical net is projected and connected too, when
 * one exists.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.psen.PetriNet1to1Mapping;
import org.ralvovik.processprofiler3d.psen.PetrinetGraphProjector;
import org.ralvovik.processprofiler3d.psen.connections.PetrinetFlattenConnection;

/**
 * The flat copy of a hierarchical net (local ids kept), with its markings and layout, connected
 * to the hierarchical net.
 */
public class ModelFlattenLayer {
	private Petrinet net;
	/**
	 * The same mapping object goes to the net projection, both marking projections, the flatten
	 * connection and the layout projection, so the net must be projected first.
	 */
	private PetriNet1to1Mapping map = new PetriNet1to1Mapping();
	private Marking initMarking;
	private Marking finalMarking;

	public ModelFlattenLayer(UIPluginContext context, Petrinet hierarchicalNet, Marking init, Marking fin) {
		net = new PetrinetGraphProjector().projectPetrinet(hierarchicalNet, map);
		initMarking = PetrinetGraphProjector.projectMarking(init, map);
		finalMarking = PetrinetGraphProjector.projectMarking(fin, map);

		context.addConnection(new PetrinetFlattenConnection(hierarchicalNet, net, map));
		context.addConnection(new InitialMarkingConnection(net, initMarking));
		context.addConnection(new FinalMarkingConnection(net, finalMarking));
		try {
			GraphLayoutConnection layout = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, hierarchicalNet);
			context.addConnection(PetrinetGraphProjector.projectGraphLayout(layout, hierarchicalNet, net, map));
		} catch (ConnectionCannotBeObtained e) {
			// no layout to carry over
		}
	}

	public Petrinet getNet() {
		return net;
	}

	public PetriNet1to1Mapping getMapping() {
		return map;
	}

	public Marking getInitMarking() {
		return initMarking;
	}

	public Marking getFinalMarking() {
		return finalMarking;
	}
}
