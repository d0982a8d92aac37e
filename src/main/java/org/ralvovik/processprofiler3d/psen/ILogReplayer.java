/*
 * Contract for replaying an XES log against a Petri net graph inside a UI plugin context to get a
 * PNRepResult, and for exposing a TransEvClassMapping, whose event classifier
 * LogAnalyser.getLifecyclePerEventClass uses to group events.
 */
package org.ralvovik.processprofiler3d.psen;

import nl.tue.astar.AStarException;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

public interface ILogReplayer {

	/**
	 * Connection and A* search failures are declared as checked exceptions, so callers must handle
	 * or rethrow them.
	 */
	public abstract PNRepResult replayLog(UIPluginContext context, PetrinetGraph petriNet, XLog log)
			throws ConnectionCannotBeObtained, AStarException;

	public abstract TransEvClassMapping getMapping();

}
