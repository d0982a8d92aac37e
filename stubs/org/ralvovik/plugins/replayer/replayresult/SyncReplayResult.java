// Stand-in for the replay result types of the process-mining host: one alignment and the traces (by index in the log) that share it.
package org.ralvovik.plugins.replayer.replayresult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.ralvovik.plugins.petrinet.replayresult.StepTypes;

public class SyncReplayResult {
	private final List<Object> nodeInstance;
	private final List<StepTypes> stepTypes;
	private final SortedSet<Integer> traceIndex = new TreeSet<Integer>();
	private final Map<String, Double> info = new HashMap<String, Double>();
	private boolean reliable;

	/** nodeInstance holds per step the transition (model and synchronous moves) or the event class (log moves). */
	public SyncReplayResult(List<Object> nodeInstance, List<StepTypes> stepTypes, int traceIndex) {
		this.nodeInstance = nodeInstance;
		this.stepTypes = stepTypes;
		this.traceIndex.add(traceIndex);
	}

	public void addNewCase(int traceIndex) {
		this.traceIndex.add(traceIndex);
	}

	public SortedSet<Integer> getTraceIndex() {
		return traceIndex;
	}

	public boolean isReliable() {
		return reliable;
	}

	public void setReliable(boolean reliable) {
		this.reliable = reliable;
	}

	public Map<String, Double> getInfo() {
		return info;
	}

	public List<StepTypes> getStepTypes() {
		return stepTypes;
	}

	public List<Object> getNodeInstance() {
		return nodeInstance;
	}
}
