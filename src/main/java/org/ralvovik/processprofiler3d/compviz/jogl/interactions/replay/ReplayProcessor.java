/*
 * Runs trace replay simulation on several background threads and gathers their results. start
 * splits the valid trace replays into contiguous index ranges and starts one ReplayProcessorThread
 * per range, all sharing one ReplaySimOptimizer built from the net. Callers then poll getProgress,
 * getProgressString and isFinished, and read getReplays and getMaxLength, each of which recomputes
 * its value from the threads on every call.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Date;
import java.util.Vector;

import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

public class ReplayProcessor {

	private Vector<TraceReplay> replays = new Vector<TraceReplay>();

	private double maxLength = 0.;

	/**
	 * Takes the largest total length any thread has recorded so far; while threads run this can
	 * still grow.
	 */
	public double getMaxLength() {
		maxLength = 0.;
		for (ReplayProcessorThread rpt : rpts) {
			maxLength = Math.max(maxLength, rpt.maxLength);
		}

		return maxLength;
	}

	/**
	 * Builds a new vector on every call from each thread's successful replays, in thread order.
	 */
	public Vector<TraceReplay> getReplays() {
		replays = new Vector<TraceReplay>();
		for (ReplayProcessorThread rpt : rpts) {
			replays.addAll(rpt.replays);
		}

		return replays;
	}

	public Date processStartTime;
	private int numReplaysTotal = 0;
	private int numReplaysTotalExpected = 0;

	private Vector<ReplayProcessorThread> rpts = new Vector<ReplayProcessorThread>();

	private volatile boolean started = false;

	public void start(TraceReplayCollection trc, JSOReplaya rpla,
			JSOPetriNet jn, Marking initMarking) {
		ReplaySimOptimizer rso = new ReplaySimOptimizer(jn);

		processStartTime = new Date();

		// Only valid trace replays are counted and split; every progress ratio divides by this
		// number.
		numReplaysTotalExpected = trc.getValidTraceReplays().size();

		Runtime runtime = Runtime.getRuntime();

		// Calculate the available processors.
		int numberOfProcessors = runtime.availableProcessors();

		System.out.println("Number of processors available to this JVM: "
				+ numberOfProcessors);

		rpla.ClearParticles();

		// Leaves two processors free but never uses fewer than one. For example, 8 processors give
		// 6 threads, and 100 replays give parts = ceil(100 / 6) = 17.
		int useProcessors = Math.max(1, numberOfProcessors - 2);
		int parts = (int) Math.ceil((float) numReplaysTotalExpected
				/ (float) useProcessors);

		int num = 1;
		int start = 0;
		int end = parts;
		// With 100 replays and parts 17, the ranges are 0–17, 17–34, 34–51, 51–68, 68–85 and
		// 85–100, since the last end is clamped to 100. With no replays the loop never runs and no
		// thread starts.
		while (start < numReplaysTotalExpected) {

			ReplayProcessorThread rpt1 = new ReplayProcessorThread(
					"Token Processing Thread " + num, start, end);
			rpt1.start(trc, rpla, jn, initMarking, rso);
			rpts.add(rpt1);
			num++;

			start = end;
			end = Math.min(numReplaysTotalExpected, end + parts);

		}
		started = true;
	}

	/**
	 * Sums the attempted replays of every thread, including failed simulations. It only divides
	 * when at least one thread exists, which means the expected count is above zero.
	 */
	public float getProgress() {
		numReplaysTotal = 0;
		if (!rpts.isEmpty()) {
			for (ReplayProcessorThread rpt : rpts) {

				numReplaysTotal += rpt.getProcessedCount();
			}
			return ((float) numReplaysTotal) / numReplaysTotalExpected;
		}
		return 0;
	}

	public String getProgressString() {
		numReplaysTotal = 0;
		if (!rpts.isEmpty()) {
			for (ReplayProcessorThread rpt : rpts) {

				numReplaysTotal += rpt.getProcessedCount();
			}
			return "" + numReplaysTotal + "/" + numReplaysTotalExpected;
		}
		// Before start, or when there were no replays, no thread exists, so this reads 0/0.
		return "0/0";
	}

	public boolean isFinished() {
		if (!rpts.isEmpty()) {
			for (ReplayProcessorThread rpt : rpts) {

				if (!rpt.isFinished()) {
					return false;
				}
			}

			return true;
		}
		// Reports false before start has completed; once start has run with no replays at all
		// there is nothing left to wait for.
		return started;
	}
}
