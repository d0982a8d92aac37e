/*
 * Replays a log on a net by calling another installed plugin. replayLog reads the initial and
 * final marking from the net's connections. It then takes or builds a transition-to-event-class
 * mapping, stores that mapping for getMapping, and invokes the first plugin method whose
 * parameters accept the five arguments. It waits for that method and returns its first result.
 * getMapping only holds a value after replayLog has got past the markings.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.classification.XEventNameClassifier;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.PluginDescriptor;
import org.ralvovik.framework.plugin.PluginExecutionResult;
import org.ralvovik.models.connections.petrinets.EvClassLogPetrinetConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

/**
 * Replays a log on a Petri net through the host's alignment replayer, found among the installed
 * plugins by name ("Replay", not the partial-order aware one) and by its parameters (net, log,
 * mapping, initial and final marking). The markings come from the net's marking connections.
 */
public class MyPNLogReplayer implements ILogReplayer {

	private TransEvClassMapping mapping;

	@Override
	public PNRepResult replayLog(UIPluginContext context, PetrinetGraph petriNet, XLog log) throws ConnectionCannotBeObtained {
		// getFirstConnection throws ConnectionCannotBeObtained when the net has no such
		// connection. That exception leaves this method before the mapping is replaced.
		Marking initMarking = (Marking) context.getConnectionManager().getFirstConnection(InitialMarkingConnection.class, context, petriNet).getObjectWithRole("Marking");
		Marking finalMarking = (Marking) context.getConnectionManager().getFirstConnection(FinalMarkingConnection.class, context, petriNet).getObjectWithRole("Marking");
		mapping = CreateMapping(context, petriNet, log);
		// This order must match the plugin's parameter order, because the check below compares the
		// types position by position.
		Object[] args = new Object[]{petriNet, log, mapping, initMarking, finalMarking};
		for(PluginDescriptor pd: context.getParentContext().getPluginManager().getAllPlugins(true)){
			// Skips plugins whose name lacks "Replay", and those whose name has both "Partial" and
			// "Aware".
			if (!pd.getName().contains("Replay")||(pd.getName().contains("Partial")&&pd.getName().contains("Aware")))
				continue;
			for(int i = 0; i < pd.getNumberOfMethods(); i++){
				List<Class<?>> tlst = pd.getParameterTypes(i);
				// A method fits only with exactly five parameters, each accepting the argument at
				// its position. isInstance is false for null, so a null marking fits no method.
				boolean bFits = tlst.size() == args.length;
				for(int j = 0; bFits && j < args.length; j++)
					bFits = tlst.get(j).isInstance(args[j]);
				if (bFits){
					PluginExecutionResult per = pd.invoke(i, context.createChildContext("PNChild"), args);
					try {
						// Blocks until the invoked plugin has finished.
						per.synchronize();
					} catch (CancellationException | ExecutionException | InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag that the catch cleared, so callers can still
						// see it.
						if (e instanceof InterruptedException)
							Thread.currentThread().interrupt();
						return null;
					}
					return (PNRepResult)per.getResult(0);
				}
			}
		}
		// Reached when no plugin method fits the arguments.
		return null;
	}

	/**
	 * The mapping connected to the net and log, else one that maps each visible transition to the
	 * event class (by activity name) of the same label.
	 */
	private static TransEvClassMapping CreateMapping(UIPluginContext context, PetrinetGraph petriNet, XLog log) {
		try {
			return (TransEvClassMapping) context.getConnectionManager().getFirstConnection(EvClassLogPetrinetConnection.class, context, petriNet, log).getObjectWithRole("Trans2EvClassMapping");
		} catch (ConnectionCannotBeObtained e) {
			// Builds a mapping from event names because the net and log have no mapping
			// connection.
			XEventClassifier classifier = new XEventNameClassifier();
			TransEvClassMapping map = new TransEvClassMapping(classifier, new XEventClass("", 1));
			for (XEventClass xc : XLogInfoFactory.createLogInfo(log, classifier).getEventClasses().getClasses()) {
				for (Transition t : petriNet.getTransitions()) {
					// Invisible transitions stay unmapped. Each visible transition whose label
					// equals a class name maps to that class, so a transition labelled "A" gets
					// class "A".
					if (!t.isInvisible() && t.getLabel().equals(xc.toString()))
						map.put(t, xc);
				}
			}
			return map;
		}
	}

	@Override
	public TransEvClassMapping getMapping() {
		return mapping;
	}

}
