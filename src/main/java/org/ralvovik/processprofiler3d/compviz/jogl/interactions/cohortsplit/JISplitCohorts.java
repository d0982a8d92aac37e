package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOptionsPanel;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Options tab that opens the cohort configuration on a copy of the current cohorts (so Cancel
 * changes nothing); Accept hands the new cohorts to updateCohorts, which splits the log's traces
 * again in the background.
 */
public class JISplitCohorts extends JIOptionsPanel {
	/** Trace attribute last chosen in a cohort editor, offered first by the next one. */
	public static String preferredAttribute = "";

	private JoglInteractionManager iman;
	private JoglScene scene;
	private IPerformanceStatisticsEnrichedNet psen, wten;
	private CohortClassifier cc;
	private XLog log;

	public JISplitCohorts(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, IPerformanceStatisticsEnrichedNet psen,
			IPerformanceStatisticsEnrichedNet wten, CohortClassifier cc, XLog log) {
		super(gui);
		this.iman = iman;
		this.scene = scene;
		this.psen = psen;
		this.wten = wten;
		this.cc = cc;
		this.log = log;
	}

	/** The configuration is a panel of its own; the tab stays unselected. */
	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void Show() {
		// Only one configuration at a time: Show does nothing while the panel or its editor is
		// open.
		if (iman.findInteraction(JICohortConfig.class) != null || iman.findInteraction(JICohortConfig2.class) != null)
			return;
		// Copied through the preset, so edits reach cc only when updateCohorts is called.
		CohortClassifier copy = new CohortClassifier();
		copy.setPreset(cc.getPreset());
		iman.addInteraction(new JICohortConfig(iman, scene, gui, copy, log));
	}

	@Override
	public void Hide() {
	}

	public void updateCohorts(CohortClassifier cc) {
		// The next Show copies these cohorts.
		this.cc = cc;
		// The split runs on a new vector of the log's traces.
		iman.addInteraction(new JIAsyncDataSplit(iman, gui, psen, wten, cc, log, new Vector<XTrace>(log)));
	}
}
