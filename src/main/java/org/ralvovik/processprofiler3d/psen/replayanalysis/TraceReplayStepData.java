package org.ralvovik.processprofiler3d.psen.replayanalysis;

import org.deckfour.xes.model.XEvent;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;

/**
 * One alignment step as TraceAlignmentReplayStateBase.NextStep fills it: its type (null = no
 * step), its transition (null for log moves) and the log event it belongs to.
 */
public class TraceReplayStepData {
	/**
	 * All stay null until NextStep fills them; a walk with no steps leaves them so.
	 */
	public StepTypes type = null;
	public Transition trans = null;
	public XEvent lastEvent = null;
}
