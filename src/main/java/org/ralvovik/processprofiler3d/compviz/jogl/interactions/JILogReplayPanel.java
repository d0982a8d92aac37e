package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.ReplayProcessor;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Replay controls: play, pause and a time slider over the simulated traces.
 */
public class JILogReplayPanel extends JoglGuiInteraction{
	private JoglInteractionManager iman;
	private JoglScene scene;
	private ReplayProcessor rpc;
	private JSOReplaya rpla;
	private CohortClassifier cc;
	public JILogReplayPanel(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, ReplayProcessor rpc, JSOReplaya rpla, CohortClassifier cc){
		super(gui);
		this.iman=iman;
		this.scene=scene;
		this.rpc=rpc;
		this.rpla=rpla;
		this.cc=cc;
	}
	public void UpdateTokenCohorts(CohortClassifier cc){
		this.cc=cc;
	}
}
