package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;

/**
 * One firing of a transition in an aligned trace. The ids are event indexes of that trace (-1 =
 * absent); the parents are the firings whose tokens this one consumed.
 */
public class TransitionEvent {
	private Transition transition;
	private int scheduleId = -1;
	private int assignId = -1;
	private int startId = -1;
	private int completeId = -1;
	/**
	 * getParents hands out this vector itself, so changes by callers show here.
	 */
	private Vector<TransitionEvent> parents = new Vector<TransitionEvent>();

	/**
	 * The event this one was clustered into on the level above (subnet events), or null.
	 */
	public TransitionEvent levelUp = null;

	public TransitionEvent(Transition t) {
		transition = t;
	}

	public Transition getTransition() {
		return transition;
	}

	/**
	 * Compares local ids, so a transition of the original, flat or expanded net matches.
	 */
	public boolean isTransition(Transition t) {
		return transition.getLocalID().toString().equals(t.getLocalID().toString());
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public int getAssignId() {
		return assignId;
	}

	public int getStartId() {
		return startId;
	}

	public int getCompleteId() {
		return completeId;
	}

	public void setScheduleEvent(int i) {
		scheduleId = i;
	}

	public void setAssignEvent(int i) {
		assignId = i;
	}

	public void setStartEvent(int i) {
		startId = i;
	}

	public void setCompleteEvent(int i) {
		completeId = i;
	}

	public Vector<TransitionEvent> getParents() {
		return parents;
	}

	public void addParent(TransitionEvent te) {
		parents.add(te);
	}

	/**
	 * From the enabling (the last parent's completion, or the trace start without parents) to the
	 * start.
	 */
	public TimeSpan getWaitingTime(XTrace trace) {
		Date from = parents.isEmpty() ? getTraceStart(trace) : getParentComplete(trace, true);
		// Null when the start or the enabling time is missing (id -1, out of range, or no
		// timestamp).
		return span(from, getTime(trace, startId));
	}

	/**
	 * From the first to the last parent's completion; null without parents.
	 */
	public TimeSpan getSyncTime(XTrace trace) {
		// Null without parents, since getParentComplete then finds no time.
		return span(getParentComplete(trace, false), getParentComplete(trace, true));
	}

	/**
	 * From the first token's arrival (the first parent's completion, or the trace start without
	 * parents) to the completion.
	 */
	public TimeSpan getSoujournTime(XTrace trace) {
		Date from = parents.isEmpty() ? getTraceStart(trace) : getParentComplete(trace, false);
		return span(from, getTime(trace, completeId));
	}

	private static TimeSpan span(Date from, Date to) {
		return (from == null || to == null) ? null : new TimeSpan(from, to);
	}

	private Date getParentComplete(XTrace trace, boolean last) {
		Date res = null;
		for (TransitionEvent p : parents) {
			Date d = getTime(trace, p.getCompleteId());
			// One parent without a completion time makes the whole result null rather than being
			// skipped.
			if (d == null)
				return null;
			// last keeps the latest time, otherwise the earliest. For example, parents completing
			// at 10:00 and 10:05 give a sync time of 5 min, and waiting counts from 10:05.
			if (res == null || (last ? d.after(res) : d.before(res)))
				res = d;
		}
		return res;
	}

	static Date getTime(XTrace trace, int i) {
		// An out-of-range index, including -1 for an absent event, gives null.
		return (i < 0 || i >= trace.size()) ? null : XTimeExtension.instance().extractTimestamp(trace.get(i));
	}

	/**
	 * The earliest timestamp of the trace.
	 */
	static Date getTraceStart(XTrace trace) {
		Date res = null;
		for (XEvent e : trace) {
			Date d = XTimeExtension.instance().extractTimestamp(e);
			if (d != null && (res == null || d.before(res)))
				res = d;
		}
		return res;
	}
}
