package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.model.XTrace;

/**
 * One trace with its alignment (which traces of one replay group share): the timestamps of its
 * events by event id, and its start (the earliest timestamp).
 */
public class TraceReplayAnalyser {
	private ITraceAlignment ta;
	private XTrace trace;
	public Date[] timestamps;
	public Date startTime;

	public TraceReplayAnalyser(ITraceAlignment ta, XTrace trace) {
		this.ta = ta;
		this.trace = trace;
		// One slot per event; an event without a timestamp gives null.
		timestamps = new Date[trace.size()];
		for (int i = 0; i < timestamps.length; i++) {
			timestamps[i] = TransitionEvent.getTime(trace, i);
		}
		// The earliest, not the first event's time, since events need not be in order; null when
		// no event has a timestamp.
		startTime = TransitionEvent.getTraceStart(trace);
	}

	public boolean isValidTrace() {
		return ta.isValidTrace();
	}

	public XTrace getTrace() {
		return trace;
	}

	public ITraceAlignment getTraceAlignment() {
		return ta;
	}

	public Vector<TransitionEvent> getAllTransitionEvents() {
		return ta.getAllTransitionEvents();
	}
}
