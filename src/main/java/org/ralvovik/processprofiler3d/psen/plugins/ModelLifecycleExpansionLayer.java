/*
 * Builds the lifecycle-expanded net from the original through a one-to-many mapping, choosing how
 * events are matched to transitions. It then projects both markings through the mapping and
 * registers the net, the markings and the mapping as connections. The original's layout, if any,
 * is carried over by placing each original node's first view node. When events are matched by
 * event class, the mapping the projector builds between the new net and the log is connected as
 * well.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import java.util.HashMap;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.classification.XEventNameClassifier;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.EvClassLogPetrinetConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;
import org.ralvovik.processprofiler3d.psen.PetrinetGraphProjector2;
import org.ralvovik.processprofiler3d.psen.connections.PetrinetLifecycleExpansionConnection;

/**
 * The net with each transition expanded into one view transition per lifecycle phase the log
 * holds for it (+schedule, +assign, +start, +complete), with its markings and layout, connected
 * to the net.
 */
public class ModelLifecycleExpansionLayer {
	private Petrinet net;
	private PetriNet1toManyMapping map = new PetriNet1toManyMapping();
	private Marking initMarking;
	private Marking finalMarking;

	public ModelLifecycleExpansionLayer(UIPluginContext context, Petrinet origNet, Marking init, Marking fin, XLog log) {
		// Defaults to matching by event class, not by alignment ids.
		this(context, origNet, init, fin, log, false);
	}

	/**
	 * bAligned: the log's events name their transitions by alignment:localNodeId; otherwise events
	 * are matched to transitions by the net's event class mapping, or by label.
	 */
	public ModelLifecycleExpansionLayer(UIPluginContext context, Petrinet origNet, Marking init, Marking fin, XLog log, boolean bAligned) {
		PetrinetGraphProjector2 projector = new PetrinetGraphProjector2();
		if (bAligned) {
			// No event class mapping is used or connected on this path.
			net = projector.projectPetrinet2(origNet, map, log);
		} else {
			net = projector.projectPetrinet2(origNet, map, log, getEventClassMapping(context, origNet, log));
			// xxmap is read only after projectPetrinet2 has run on this projector, so this line
			// must stay after the projection; the connection's name uses the string forms of the
			// net and the log.
			context.addConnection(new EvClassLogPetrinetConnection("Mapping of " + net + " to " + log, net, log, projector.xxmap));
		}
		initMarking = PetrinetGraphProjector2.projectMarking(init, map);
		finalMarking = PetrinetGraphProjector2.projectMarking(fin, map);

		context.addConnection(new PetrinetLifecycleExpansionConnection(origNet, net, map));
		context.addConnection(new InitialMarkingConnection(net, initMarking));
		context.addConnection(new FinalMarkingConnection(net, finalMarking));
		try {
			GraphLayoutConnection layout = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, origNet);
			HashMap<PetrinetNode, PetrinetNode> firstViews = new HashMap<PetrinetNode, PetrinetNode>();
			for (PetrinetNode pn : map.getOrigValues()) {
				// The layout projection takes one view node per original node, the first in its
				// list, so every original node needs at least one view node here.
				firstViews.put(pn, map.mapToView(pn).get(0));
			}
			context.addConnection(PetrinetGraphProjector2.projectGraphLayout(layout, origNet, net, firstViews));
		} catch (ConnectionCannotBeObtained e) {
			// no layout to carry over
		}
	}

	/**
	 * Takes the Trans2EvClassMapping of an existing connection between net and log. Failing that,
	 * it builds a mapping by event name that is returned but not registered, so it is rebuilt on
	 * each call.
	 */
	private static TransEvClassMapping getEventClassMapping(UIPluginContext context, Petrinet origNet, XLog log) {
		try {
			return (TransEvClassMapping) context.getConnectionManager().getFirstConnection(EvClassLogPetrinetConnection.class, context, origNet, log).getObjectWithRole("Trans2EvClassMapping");
		} catch (ConnectionCannotBeObtained e) {
			XEventClassifier classifier = new XEventNameClassifier();
			TransEvClassMapping xmap = new TransEvClassMapping(classifier, new XEventClass("", 1));
			HashMap<String, XEventClass> classes = new HashMap<String, XEventClass>();
			for (XEventClass xc : XLogInfoFactory.createLogInfo(log, classifier).getEventClasses().getClasses()) {
				// Classes are keyed by their string form, which is matched against transition
				// labels below.
				classes.put(xc.toString(), xc);
			}
			for (Transition t : origNet.getTransitions()) {
				// Only exact label matches are mapped; other transitions stay unmapped, and
				// several transitions with one label share its class.
				if (classes.containsKey(t.getLabel()))
					xmap.put(t, classes.get(t.getLabel()));
			}
			return xmap;
		}
	}

	public Petrinet getNet() {
		return net;
	}

	public PetriNet1toManyMapping getMapping() {
		return map;
	}

	public Marking getInitMarking() {
		return initMarking;
	}

	public Marking getFinalMarking() {
		return finalMarking;
	}
}
