package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Info panel of a transition pair, chosen through an arc of the net or through a magnet line: the
 * pair's values in the given net (waiting times or data quality).
 */
public class JIPSENEdgeInfo extends JIPSENBaseInfo {
	/**
	 * This is the clicked scene object, the arc or magnet line, returned by getInfoSubject.
	 */
	private JoglSceneObject subject;

	public JIPSENEdgeInfo(JoglInteractionManager iman, JSOGraphicalUserInterface gui, JSOPnEdge edge, String title, IPerformanceStatisticsEnrichedNet net) {
		super(iman, gui, title, net);
		subject = edge;
		// Values are gathered for the arc's transition pair.
		StartGathering(new AsyncInfoThreadEdge(edge.transitionPairID, net, this));
	}

	public JIPSENEdgeInfo(JoglInteractionManager iman, JSOGraphicalUserInterface gui, JSODataVisMagnetLineBase line, String title, IPerformanceStatisticsEnrichedNet net) {
		super(iman, gui, title, net);
		subject = line;
		// For a magnet line, the pair comes from the line's parent reference.
		StartGathering(new AsyncInfoThreadEdge(line.getParentRef(), net, this));
	}

	@Override
	public JoglSceneObject getInfoSubject() {
		return subject;
	}
}
