package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * A signed length of time in milliseconds (end - start).
 */
public class TimeSpan {
	private long ms;

	public TimeSpan(Date start, Date end) {
		this(start.getTime(), end.getTime());
	}

	public TimeSpan(long startMs, long endMs) {
		// Negative when end comes before start.
		ms = endMs - startMs;
	}

	public TimeSpan(long ms) {
		this.ms = ms;
	}

	public long getMilliseconds() {
		return ms;
	}

	/**
	 * The whole amount in the given unit, e.g. "65" for 65.3 seconds in SECONDS.
	 */
	public String ToString(TimeUnit tu) {
		return "" + tu.convert(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Every non-zero part, largest unit first, e.g. "1m 5s 300ms"; zero gives "0" and the last unit.
	 */
	public String ToString(Vector<TimeUnit> tus) {
		return ToStringExp(tus, tus.size());
	}

	/**
	 * Like ToString(Vector), limited to the first maxParts non-zero parts.
	 */
	public String ToStringExp(Vector<TimeUnit> tus, int maxParts) {
		// Parts are cut from the absolute value and the sign is added once. For example, -65300 ms
		// in MINUTES, SECONDS, MILLISECONDS gives "-1m 5s 300ms".
		long rest = Math.abs(ms);
		String s = "";
		int parts = 0;
		for (TimeUnit tu : tus) {
			long unitMs = TimeUnit.MILLISECONDS.convert(1, tu);
			// Units must run largest first and be at least a millisecond, since a smaller unit
			// gives unitMs 0 here.
			long n = rest / unitMs;
			rest -= n * unitMs;
			// A part dropped by maxParts is still taken off rest. For example, 65300 ms with
			// maxParts 1 gives "1m", not "65s".
			if (n != 0 && parts < maxParts) {
				s += (parts > 0 ? " " : "") + n + getSymbol(tu);
				parts++;
			}
		}
		// Zero shows without a sign; tus must not be empty here.
		if (parts == 0)
			return "0" + getSymbol(tus.lastElement());
		return (ms < 0 ? "-" : "") + s;
	}

	private static String getSymbol(TimeUnit tu) {
		switch (tu) {
		case DAYS: return "d";
		case HOURS: return "h";
		case MINUTES: return "m";
		case SECONDS: return "s";
		default: return "ms";
		}
	}
}
