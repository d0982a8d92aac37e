package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import org.ralvovik.processprofiler3d.psen.classification.CohortDefinition;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Base of the cohort definition editors that JICohortConfig2 opens. An editor leaves its definition
 * in resultCohort (null: nothing to add) and closes its parent when it closes.
 */
public abstract class JICohortConfig2Panel extends JoglGuiInteraction {
	protected JoglInteractionManager iman;
	protected JoglScene scene;
	protected JICohortConfig2 parent;
	protected CohortDefinition resultCohort = null;

	public JICohortConfig2Panel(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, JICohortConfig2 parent) {
		super(gui);
		this.iman = iman;
		this.scene = scene;
		this.parent = parent;
	}

	/**
	 * Implementations end by calling parent.Close, which reads resultCohort, so the result must be
	 * set before that call.
	 */
	public abstract void Close();
}
