package org.ralvovik.processprofiler3d.compviz;

/**
 * A transition pair id is the source's local id followed by the target's, without separator;
 * local ids are 36-character UUIDs.
 */
public class TransitionPair {
	public static String getSourceId(String pairId) {
		// An id shorter than 36 characters throws StringIndexOutOfBoundsException.
		return pairId.substring(0, 36);
	}

	public static String getTargetId(String pairId) {
		// The target is everything after the first 36 characters.
		return pairId.substring(36);
	}
}
