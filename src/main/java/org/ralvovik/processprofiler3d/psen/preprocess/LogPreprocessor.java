package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;

/**
 * The preprocessing actions of the menu. Each returns a new log and leaves the given one as it is.
 */
public class LogPreprocessor {

	/**
	 * Each action gets a fresh LPP instance, so no state carries over between calls.
	 */
	public static XLog promoteEventAttributes(UIPluginContext ctx, XLog log) {
		return new LPPPromoteEventAttributes().execute(ctx, log);
	}

	public static XLog mergeLifecycleEvents(UIPluginContext ctx, XLog log) {
		return new LPPMergeLifecycleEvents().execute(ctx, log);
	}

	public static XLog removeEventAttributes(UIPluginContext ctx, XLog log, Vector<String> attrs) {
		return new LPPRemoveEventAttributes().execute(ctx, log, attrs);
	}

	public static XLog removeTraceAttributes(UIPluginContext ctx, XLog log, Vector<String> attrs) {
		return new LPPRemoveTraceAttributes().execute(ctx, log, attrs);
	}

	public static XLog removeTracesByAttribute(UIPluginContext ctx, XLog log) {
		return new LPPRemoveTracesByAttribute().execute(ctx, log);
	}

	public static XLog addTimingAttributes(UIPluginContext ctx, XLog log) {
		return new LPPAddCaseTimingAttributes().execute(ctx, log);
	}

	public static XLog checkEventOrdering(UIPluginContext ctx, XLog log) {
		return new LPPCheckEventOrdering().execute(ctx, log);
	}

	public static XLog removeEventsByAttribute(UIPluginContext ctx, XLog log) {
		return new LPPRemoveEventsByAttribute().execute(ctx, log);
	}

	public static XLog addCohortAttribute(UIPluginContext ctx, XLog log) {
		return new LPPAddCaseCohortAttribute().execute(ctx, log);
	}

	/**
	 * Orders each trace's events by time:timestamp. The sort is stable, so events with equal times
	 * keep their order; events without a timestamp go last.
	 */
	public static XLog sortEvents(UIPluginContext ctx, XLog log) {
		// a copy of the log: no attribute is removed
		XLog sorted = new LPPRemoveEventAttributes().execute(log, new Vector<String>());
		// Null timestamps sort after every dated event and compare equal to each other. For
		// example, [null, 10:00, 9:00] becomes [9:00, 10:00, null].
		Comparator<XEvent> byTime = new Comparator<XEvent>() {
			@Override
			public int compare(XEvent e1, XEvent e2) {
				Date t1 = LPPAction.getAttributeValueTimestamp(e1, XTimeExtension.KEY_TIMESTAMP);
				Date t2 = LPPAction.getAttributeValueTimestamp(e2, XTimeExtension.KEY_TIMESTAMP);
				// Two nulls give 0, so the stable sort keeps undated events in their given order.
				if (t1 == null || t2 == null)
					return t1 == null ? (t2 == null ? 0 : 1) : -1;
				return t1.compareTo(t2);
			}
		};
		// Sorts the traces of the copy in place; the given log is not touched.
		for (XTrace trace : sorted) {
			Collections.sort(trace, byTime);
		}
		return sorted;
	}
}
