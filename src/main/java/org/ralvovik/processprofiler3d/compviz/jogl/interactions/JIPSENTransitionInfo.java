/*
 * Info panel for one transition: the title is the transition's label, and gathering over the given
 * profile starts right away in the constructor through an AsyncInfoThreadTransition.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Info panel of a transition: its values in the performance profile.
 */
public class JIPSENTransitionInfo extends JIPSENBaseInfo {
	private JSOPnTransition trans;

	public JIPSENTransitionInfo(JoglInteractionManager iman, JSOGraphicalUserInterface gui, JSOPnTransition trans, IPerformanceStatisticsEnrichedNet psnet) {
		super(iman, gui, trans.getLabel(), psnet);
		this.trans = trans;
		// Started last, once trans is set; the base class needs this thread for ShouldAnimate and
		// Close.
		StartGathering(new AsyncInfoThreadTransition(trans, psnet, this));
	}

	@Override
	public JoglSceneObject getInfoSubject() {
		return trans;
	}
}
