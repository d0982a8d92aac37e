/*
 * Holds what the simulated replay records about one token: the place it was last on, the events it
 * took part in, and the node paths it travelled.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class TokenInfo extends JoglSceneObject {
	public JSOPnPlace place = null;
	public Vector<ReplayaEvent> evts = new Vector<ReplayaEvent>();
	public Vector<Vector<JSOPnNode>> nodes = new Vector<Vector<JSOPnNode>>();
}
