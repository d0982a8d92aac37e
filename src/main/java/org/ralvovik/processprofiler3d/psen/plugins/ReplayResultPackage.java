package org.ralvovik.processprofiler3d.psen.plugins;

import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

/**
 * An alignment of a log on a net and the mapping of its transitions to event classes.
 */
public class ReplayResultPackage {
	/**
	 * Both stay null until a caller fills them.
	 */
	public PNRepResult logReplayResult = null;
	public TransEvClassMapping trans2evMap = null;
}
