/*
 * Holds a time interval in milliseconds whose constructors order the two ends so start is at most
 * end. It offers tests for containment, overlap and shared endpoints, and merges two touching or
 * overlapping periods.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class TimePeriod {
	public long start;
	public long end;
	
	/**
	 * Arguments in either order give the same period: (20, 5) stores start 5, end 20.
	 */
	public TimePeriod(long s,long e) {
		if (s < e) {
			start = s;
			end = e;
		}
		else {
			start = e;
			end = s;
		}
	}
	
	public TimePeriod(Date s,Date e) {
		if (s.getTime()<e.getTime()) {
			start = s.getTime();
			end = e.getTime();
		}
		else {
			start = e.getTime();
			end = s.getTime();
		}
	}
	
	public boolean Contains(Date i) {
		// Both bounds are exclusive, so the start and end instants themselves are not contained.
		return (start<i.getTime()) && (i.getTime()<end);
	}
	
	public boolean IsEmpty() {
		return start == end;
	}
	
	public TimeSpan getTimeSpan() {
		return new TimeSpan(start, end);
	}
	
	/**
	 * Returns the span from the smallest to the largest endpoint, or null when the periods neither
	 * overlap nor touch; [0,10] and [10,20] merge into [0,20].
	 */
	public static TimePeriod Merge(TimePeriod a,TimePeriod b) {
		if (Overlap(a,b) || Connect(a,b)) {
			Vector<Long> inst = new Vector<Long>();
			inst.add(a.start);
			inst.add(a.end);
			inst.add(b.start);
			inst.add(b.end);
			Collections.sort(inst);
			return new TimePeriod(inst.get(0), inst.get(3));
		}
		else {
			return null;
		}
	}
	
	public static boolean Connect(TimePeriod p1,TimePeriod p2) {
		// Only these endpoint pairs count as touching.
		return (p1.start==p2.start) || (p1.start==p2.end) || (p1.end==p2.start) || (p1.end==p2.end);
	}
	
	public static boolean Overlap(TimePeriod p1,TimePeriod p2) {
		if (p1.end < p2.start) {
			return false;
		}
		if (p2.end < p1.start) {
			return false;
		}
		// Periods that only share an endpoint fail both checks below and return false; Connect
		// handles those cases.
		if ((p2.start<p1.end) && (p2.end>p1.start)) {
			return true;
		}
		if ((p1.start<p2.end) && (p1.end>p2.start)) {
			return true;
		}
		return false;
	}
}
