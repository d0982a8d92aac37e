// Stand-in for the replay result types of the process-mining host: the alignments of a log, in a stable order.
package org.ralvovik.plugins.petrinet.replayresult;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;

public class PNRepResult extends LinkedHashSet<SyncReplayResult> {
	public PNRepResult(Collection<SyncReplayResult> results) {
		super(results);
	}
}
