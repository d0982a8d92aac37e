package org.ralvovik.processprofiler3d.compviz;

import java.util.HashSet;
import java.util.Vector;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplay;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCohortColorManager;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;
import org.ralvovik.processprofiler3d.psen.classification.CohortPreset;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * The 3D replay view: the model view plus the log's traces replayed as tokens moving along the net
 * (simulated in the background, then played with the replay panel). Tokens take the colour of their
 * trace's cohort: one per value of the log's "Cohort" trace attribute, or one cohort "All".
 */
public class PP3DAppModelReplayVisualiser extends PP3DAppModelVisualiser {
	private final TraceReplayCollection trc;
	private final Marking initMarking;
	private final XLog log;
	private JSOReplaya rpla;
	private CohortClassifier cc;

	/** The profiles are not shown in this view. */
	public PP3DAppModelReplayVisualiser(PetrinetGraph pnet, GraphLayoutConnection layoutConn, TraceReplayCollection trc, Marking initMarking, XLog log,
			IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		super(pnet, layoutConn);
		this.trc = trc;
		this.initMarking = initMarking;
		this.log = log;
	}

	@Override
	protected void AddSceneObjects() {
		cc = new CohortClassifier();
		// This view needs a log: the preset and the "All" names are both read from it.
		CohortPreset cp = CohortClassifier.getPreset("One cohort per value", "Cohort", log);
		if (cp != null && !cp.cohortDefs.isEmpty()) {
			cc.setPreset(cp);
		} else {
			HashSet<String> names = new HashSet<String>();
			for (XTrace trace : log)
				names.add(XConceptExtension.instance().extractName(trace));
			cc.addCohort(new CohortDefinitionLiteral("All", XConceptExtension.KEY_NAME, names));
		}
		// Case numbers are not counted here, so caseNum stays 0.
		Vector<PP3DCohort> cohorts = new Vector<PP3DCohort>();
		for (ClassificationCohort c : cc.getCohorts()) {
			PP3DCohort pc = new PP3DCohort();
			pc.cohortName = c.getName();
			pc.cohortID = c.getID();
			cohorts.add(pc);
		}
		scene.addSceneObject(new JSOCohortColorManager(cohorts));
		// Kept in a field because AddOptionsPanels, which InitScene runs after this method, hands
		// it to the replay.
		rpla = new JSOReplaya(iman);
		scene.addSceneObject(rpla);
	}

	@Override
	protected void AddOptionsPanels() {
		// The base panels (Layout, Export, Graphics) come first. The replay's own controls come
		// after them.
		super.AddOptionsPanels();
		JILogReplay jlr = new JILogReplay(iman, trc, scene, gui, rpla, jn, initMarking);
		iman.addInteraction(jlr);
		jlr.SimulateReplay(cc);
		// Shows the replay as soon as the view opens.
		jlr.setVisMode("Enabled");
	}
}
