// Stand-in for the 3D engine's measurement helper: the span between two dates.
package org.ralvovik.visualisation3d.measurements;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeSpan {
	private final long millis;

	public TimeSpan(Date start, Date end) { millis = end.getTime() - start.getTime(); }

	/** The span expressed in the given unit, e.g. "2.5" for 2500 ms in SECONDS. */
	public String ToString(TimeUnit unit) { return String.valueOf(millis / (double) TimeUnit.MILLISECONDS.convert(1, unit)); }
}
