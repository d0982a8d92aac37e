/*
 * Runs a PlaceAlignmentAnalysis replay of annotatedLog against net in the given plugin context, so
 * the work can be handed to a thread; all three fields must be set before run.
 */
package org.ralvovik.processprofiler3d.placealignment;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;

public class RunnablePAA implements Runnable {

	public UIPluginContext ctxt = null;
	public Petrinet net = null;
	public XLog annotatedLog = null;

	@Override
	public void run() {
		PlaceAlignmentAnalysis paa = new PlaceAlignmentAnalysis();
		paa.replayALog(ctxt, net, annotatedLog);
	}
}
