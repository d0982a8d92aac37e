package org.ralvovik.processprofiler3d.psen.plugins;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;

/**
 * Base of the plug-ins that need a net's markings or layout. A marking without connection is
 * created with one token on the start (end) place of the top level and connected to the net;
 * null when the net has no such place.
 */
public class PP3DPluginBase {
	/**
	 * Returns the first InitialMarkingConnection's marking; otherwise the new marking is connected
	 * so later calls find it.
	 */
	protected Marking getInitialMarking(UIPluginContext context, PetrinetGraph net) {
		try {
			return (Marking) context.getConnectionManager().getFirstConnection(InitialMarkingConnection.class, context, net).getObjectWithRole("Marking");
		} catch (ConnectionCannotBeObtained e) {
			Marking m = createMarking(new PetriNetDataSource(net).getStartPlace());
			// A null marking is not connected, so every later call tries again and returns null
			// again.
			if (m != null) context.addConnection(new InitialMarkingConnection(net, m));
			return m;
		}
	}

	/**
	 * Same as getInitialMarking, built on the end place and a FinalMarkingConnection.
	 */
	protected Marking getFinalMarking(UIPluginContext context, PetrinetGraph net) {
		try {
			return (Marking) context.getConnectionManager().getFirstConnection(FinalMarkingConnection.class, context, net).getObjectWithRole("Marking");
		} catch (ConnectionCannotBeObtained e) {
			Marking m = createMarking(new PetriNetDataSource(net).getEndPlace());
			if (m != null) context.addConnection(new FinalMarkingConnection(net, m));
			return m;
		}
	}

	/**
	 * One token on p; a net without the place yields null instead of an empty marking.
	 */
	private static Marking createMarking(Place p) {
		if (p == null) return null;
		Marking m = new Marking();
		m.add(p, 1);
		return m;
	}

	/** The layout of the net, or null. */
	protected GraphLayoutConnection getGraphLayoutFor(UIPluginContext context, PetrinetGraph net) {
		try {
			return context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, net);
		} catch (ConnectionCannotBeObtained e) {
			return null;
		}
	}
}
