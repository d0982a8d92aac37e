package org.ralvovik.processprofiler3d.compviz.jogl.scene;

/**
 * Two transitions joined through one place (or directly), with the pair id of the waiting-time net.
 */
public class JSOPnTransitionPair {
	public String localIDs;
	public JSOPnTransition sourceNode, targetNode;

	public String getTransitionPairLabel() {
		// A null label shows as "null"; a missing node throws.
		return sourceNode.getLabel() + " - " + targetNode.getLabel();
	}
}
