/*
 * Simulates one contiguous range of a collection's valid trace replays on its own thread. start
 * stores the shared inputs and launches the thread, which resets its counters and then builds and
 * simulates a TraceReplay for each index in the range. Replays that simulate successfully, and the
 * largest total length among them, are left in public fields for ReplayProcessor to collect. The
 * counters are read from other threads while this one runs.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Vector;

import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

// This is all not really thread safe...

public class ReplayProcessorThread implements Runnable {
	private Thread t;
	private String threadName = "Thread";
	private TraceReplayCollection trc = null;
	private JSOReplaya rpla;
	private JSOPetriNet jpnet;
	private Marking initMarking;
	private ReplaySimOptimizer rso;
	public Vector<TraceReplay> replays = new Vector<TraceReplay>();
	public double maxLength = 0.;
	private int numReplays = 0;
	private int numReplaysTotal = 0;
	private int numReplaysTotalExpected = 0;
	private int numStart = 0;
	private int numEnd = 0;

	/**
	 * numS is inclusive and numE exclusive, both indices into the collection's valid trace
	 * replays.
	 */
	public ReplayProcessorThread(String tName, int numS, int numE) {
		threadName = tName;
		numStart = numS;
		numEnd = numE;
	}

	@Override
	public void run() {
		// Resets all results first, so running again does not add to an earlier run's output.
		replays.clear();
		maxLength = 0.;
		numReplays = 0;
		numReplaysTotal = 0;
		// This is the size of the whole collection, not of this thread's range, so getProgress
		// gives the share of all replays this thread has done.
		numReplaysTotalExpected = trc.getValidTraceReplays().size();

		for (int i = numStart; i < numEnd; i++) {
			TraceReplayAnalyser tra = trc.getValidTraceReplays().get(i);
			TraceReplay rx = new TraceReplay(rpla, jpnet, initMarking, tra);

			// Only replays that simulate successfully are kept and counted in maxLength. A failed
			// one is dropped but still counts as processed.
			if (rx.Simulate(rso)) {
				maxLength = Math.max(maxLength, rx.getTotalLength());
				replays.add(rx);

				numReplays++;
			}
			numReplaysTotal++;
		}

		System.out
				.println(threadName
						+ " finished. Number of replays that could be simulated correctly: "
						+ numReplays + "/" + numReplaysTotal);
	}

	/**
	 * The inputs must be set before the thread starts, because run reads them. A second call
	 * replaces the fields but starts no new thread.
	 */
	public void start(TraceReplayCollection trc, JSOReplaya rpla,
			JSOPetriNet jn, Marking initMarking, ReplaySimOptimizer rso) {

		this.trc = trc;
		this.rpla = rpla;
		this.jpnet = jn;
		this.initMarking = initMarking;
		this.rso = rso;

		System.out.println("Starting " + threadName + "(" + numStart + "-"
				+ numEnd + ")");

		if (t == null) {
			t = new Thread(this, threadName);
			t.start();
		}
	}

	/**
	 * Before run sets the expected count, both values are 0, and float 0/0 gives NaN.
	 */
	public float getProgress() {
		return ((float) numReplaysTotal) / numReplaysTotalExpected;
	}

	public int getProcessedCount() {
		return numReplaysTotal;
	}

	public String getProgressString() {
		return "" + numReplaysTotal + "/" + numReplaysTotalExpected;
	}

	/**
	 * TERMINATED is reached once run returns, either normally or by throwing.
	 */
	public boolean isFinished() {
		return t.getState() == Thread.State.TERMINATED;
	}
}
