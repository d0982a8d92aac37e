/*
 * Measures elapsed spans with System.nanoTime between paired start and stop calls, and keeps the
 * last 100 spans in a ring buffer for a rolling mean. Call start before each stop, since stop
 * records the span and moves on to the next slot.
 */
package org.ralvovik.processprofiler3d.compviz.jogl;

/**
 * 
 * Computes average time span based on time events.
 * 
 *
 */
public class AverageTimeMeasure {
	private long currentStartTime = 0;
	private long currentEndTime = 0;
	private long[] times;
	private int index = 0;
	private boolean bFull = false;
	
	public AverageTimeMeasure() {
		times = new long[100];
	}
	
	public void start() {
		currentStartTime = System.nanoTime();
	}
	
	public void stop() {
		currentEndTime = System.nanoTime();
		times[index] = getLastNanoSeconds();
		index++;
		// After the 100th entry the slot wraps to 0 and bFull stays true, so every later average
		// covers all 100 slots.
		if (index == times.length) bFull = true;
		index %= 100;
	}
	
	public long getLastNanoSeconds() {
		return (currentEndTime - currentStartTime);
	}
	
	public double getLastMilliSeconds() {
		return (getLastNanoSeconds() * 0.001 * 0.001);
	}
	
	/**
	 * Before the buffer fills, it averages slots 0 to index-1, and with no stop yet it returns
	 * times[0], which is 0. Example: spans 10, 20 and 30 give 60 / 3 = 20 ns, using integer
	 * division.
	 */
	public long getAverageNanoSeconds() {
		long val = times[0];
		int num = 1;
		if (bFull) {
			for (int i = 1; i < 100; i++) {
				val += times[i];
				num++;
			}
		} else {
			for (int i = 1; i < index; i++) {
				val += times[i];
				num++;
			}
		}
		return val / num;
	}
	
	public double getAverageMilliSeconds() {
		long val = getAverageNanoSeconds();
		return (val * 0.001 * 0.001);
	}
}
