/*
 * Builds on the model view's build order to add performance data. The base InitScene first calls
 * AddSceneObjects, which puts the traces into cohorts, fills the summary tables of both statistics
 * nets and adds the layers. It then calls AddSelection and AddViewManager, and last
 * AddOptionsPanels, which creates the data map providers and drivers that read those tables. psen
 * feeds the transition layer and wten feeds the transition-pair (edge) layer. Both nets are cast
 * to PerformanceStatisticsDB, so any other implementation throws here. cc, jccm and jptv are set
 * during AddSceneObjects and read in the later steps, so that order must hold.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XTraceImpl;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIExportPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIGraphicsConfig;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplay;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENEdgeVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENEdgeVisInterpolate;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENFilter;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENSelectModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENSignificance;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENTrajectoryVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENTransVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENVis;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JISelection;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITrajectoryVisUI;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIViewManagerPSEN;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JISplitCohorts;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCohortColorManager;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTrajectoryVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;
import org.ralvovik.processprofiler3d.psen.classification.CohortPreset;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * The 3D performance view: the model view plus, per subnet, the profile's values on the
 * transitions (transition data layer) and on the transition pairs (magnet lines of the edge layer),
 * coloured by cohort; the cohort filter, info panels, significance selection and, with a log, the
 * case trajectories and the cohort split, with a replay collection the log replay. A profile whose traces are in no cohort yet gets cohorts here: one per value
 * of the log's "Cohort" trace attribute, or one cohort "All" of every trace.
 */
public class PP3DAppModelPerformanceVisualiser extends PP3DAppModelVisualiser {
	private final XLog log;
	private final Marking initMarking;
	private final TraceReplayCollection trc;
	private final IPerformanceStatisticsEnrichedNet psen;
	/**
	 * Statistics behind the edge layer and DataMapProviderEdge; it gets its cohort numbering from
	 * psen in InitCohorts.
	 */
	private final IPerformanceStatisticsEnrichedNet wten;

	/**
	 * Set in InitCohorts and shared later by the trajectory layer, the log replay and the cohort
	 * split panel, so every view sorts traces into the same cohorts.
	 */
	private CohortClassifier cc;
	private JSOCohortColorManager jccm;
	/**
	 * Stays null when there is no log; AddOptionsPanels checks it before adding the trajectory
	 * driver and UI.
	 */
	private JSOPSENTrajectoryVisualizationLayer jptv;

	public PP3DAppModelPerformanceVisualiser(PetrinetGraph pnet, GraphLayoutConnection layoutConn, XLog log, Marking initMarking,
			IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten, TraceReplayCollection trc) {
		super(pnet, layoutConn);
		this.log = log;
		this.initMarking = initMarking;
		this.trc = trc;
		this.psen = psen;
		this.wten = wten;
	}

	@Override
	protected void AddSceneObjects() {
		// The cohorts must exist before the colour manager, and every layer below shares that one
		// manager, so a cohort has the same colour everywhere.
		Vector<PP3DCohort> cohorts = InitCohorts();
		jccm = new JSOCohortColorManager(cohorts);
		scene.addSceneObject(jccm);
		// One index over the top-level data source, shared by every edge layer.
		PetriNetIndexed pnetIdx = new PetriNetIndexed(pnds);
		// Each subnet level gets its own transition layer and its own edge layer.
		for (JSOSubNet snet : jn.getAllSubNets()) {
			scene.addSceneObject(new JSOPSENTransitionVisualizationLayer(iman, scene, snet, jccm, panel));
			scene.addSceneObject(new JSOPSENEdgeVisualizationLayer(scene, pnetIdx, snet, jccm, panel));
		}
		if (log != null) {
			jptv = new JSOPSENTrajectoryVisualizationLayer(jn, log, cc, jccm);
			scene.addSceneObject(jptv);
		}
	}

	/**
	 * Puts the traces into cohorts unless the profile has some already, builds the summary tables
	 * the data maps read, and returns the cohorts with their case numbers.
	 */
	private Vector<PP3DCohort> InitCohorts() {
		PerformanceStatisticsDB psenDB = (PerformanceStatisticsDB) psen;
		PerformanceStatisticsDB wtenDB = (PerformanceStatisticsDB) wten;
		Vector<XTrace> traces = new Vector<XTrace>();
		HashSet<String> names = new HashSet<String>();
		// Without a log, traces that carry only a name are made from the trace names in both nets'
		// key stores. The set counts a name known to both nets once.
		if (log != null) {
			traces.addAll(log);
		} else {
			names.addAll(psenDB.keyStore.numToTrace.values());
			names.addAll(wtenDB.keyStore.numToTrace.values());
			for (String name : names) {
				XTrace trace = new XTraceImpl();
				XConceptExtension.instance().assignName(trace, name);
				traces.add(trace);
			}
		}
		// In the no-log path these names are already in the set, so adding them again changes
		// nothing. With a log, this is where the names come from.
		for (XTrace trace : traces) {
			names.add(XConceptExtension.instance().extractName(trace));
		}
		cc = new CohortClassifier();
		// The "Cohort" attribute preset is tried only when a log exists; otherwise cp is null and
		// the fallback below is used.
		CohortPreset cp = log == null ? null : CohortClassifier.getPreset("One cohort per value", "Cohort", log);
		if (cp != null && !cp.cohortDefs.isEmpty()) {
			cc.setPreset(cp);
		} else {
			// The fallback cohort matches on concept:name against every collected name, so each
			// trace falls into "All".
			cc.addCohort(new CohortDefinitionLiteral("All", XConceptExtension.KEY_NAME, names));
		}
		// Traces are assigned only if psen has no cohorts yet. wten then receives psen's two
		// class-number maps as the same objects, so cohort numbers agree across both nets.
		if (psen.getClassifierValues().isEmpty()) {
			psen.setCohortsForTraces(traces, cc);
			wtenDB.keyStore.classToNum = psenDB.keyStore.classToNum;
			wtenDB.keyStore.numToClass = psenDB.keyStore.numToClass;
		}
		// The summary tables are built after the cohorts are assigned. Each net gets its own table
		// name.
		psenDB.InitSummaryTable("tableCalcTmp");
		wtenDB.InitSummaryTable("tableCalcTmp2");

		HashMap<String, Integer> caseNums = new HashMap<String, Integer>();
		for (XTrace trace : traces) {
			// mapTrace2Cohort returns -1 for a trace in no cohort, and such traces are not
			// counted. Example: traces t1 and t2 in "A" and t3 unmatched give A=2.
			int id = cc.mapTrace2Cohort(trace);
			if (id != -1) {
				String name = cc.getCohortNames().get(id);
				caseNums.put(name, caseNums.containsKey(name) ? caseNums.get(name) + 1 : 1);
			}
		}
		Vector<PP3DCohort> cohorts = new Vector<PP3DCohort>();
		for (ClassificationCohort c : cc.getCohorts()) {
			PP3DCohort pc = new PP3DCohort();
			pc.cohortName = c.getName();
			pc.cohortID = c.getID();
			// A cohort that no trace matched still gets listed, with caseNum 0.
			pc.caseNum = caseNums.containsKey(c.getName()) ? caseNums.get(c.getName()) : 0;
			cohorts.add(pc);
		}
		return cohorts;
	}

	@Override
	protected void AddSelection() {
		// The selection interaction gets both nets, so a picked element can show its transition
		// and pair statistics.
		iman.addInteraction(new JIPSENSelectModelElement(iman, scene, gui, jn, psen, wten, null));
		iman.addInteraction(new JISelection(iman, scene, gui, jn));
	}

	@Override
	protected void AddViewManager() {
		// The scene must be a JoglModelScene; the cast throws otherwise.
		iman.addInteraction(new JIViewManagerPSEN(iman, (JoglModelScene) scene, gui));
	}

	/**
	 * The drivers come first: the options panels and the filter find them when they are shown.
	 * The view starts with height bars of the first label (over the whole model) and magnet lines.
	 */
	@Override
	protected void AddOptionsPanels() {
		DataMapProviderTransition mpt = new DataMapProviderTransition(pnds, psen);
		// Each method collection is initialised with its net and provider before the drivers that
		// use it are created.
		TransitionDataVisualisationMethodCollection.Init(psen, mpt);
		DataMapProviderEdge mpe = new DataMapProviderEdge(pnds, wten);
		EdgeDataVisualisationMethodCollection.Init(wten, mpe);

		JIPSENTransVisDriver jtvd = new JIPSENTransVisDriver(scene, pnds, mpt);
		iman.addInteraction(jtvd);
		JIPSENEdgeVisInterpolate interpolator = new JIPSENEdgeVisInterpolate(scene);
		iman.addInteraction(interpolator);
		// The edge driver renders through the shared interpolator, which is registered first.
		JIPSENEdgeVisDriver jevd = new JIPSENEdgeVisDriver(interpolator, mpe, wten.getClassifierValues());
		iman.addInteraction(jevd);
		// The trajectory driver and its UI exist only when AddSceneObjects made a trajectory
		// layer, that is, with a log.
		if (jptv != null) {
			iman.addInteraction(new JIPSENTrajectoryVisDriver(scene, jptv));
			iman.addInteraction(new JITrajectoryVisUI(iman, cam, scene, gui, jptv));
		}
		iman.addInteraction(new JIPSENFilter(iman, gui, psen, jccm));
		// The replay is simulated with the same classifier cc, so tokens use the cohorts and
		// colours of the layers.
		if (trc != null) {
			JSOReplaya rpla = new JSOReplaya(iman);
			scene.addSceneObject(rpla);
			JILogReplay jlr = new JILogReplay(iman, trc, scene, gui, rpla, jn, initMarking);
			iman.addInteraction(jlr);
			jlr.SimulateReplay(cc);
		}

		options.AddPanel("Visualization", new JIPSENVis(iman, scene, gui));
		options.AddPanel("Significance", new JIPSENSignificance(iman, scene, gui, pnds, psen, wten));
		// Splitting cohorts needs the log's traces, so this panel is left out without one.
		if (log != null) {
			options.AddPanel("Cohorts", new JISplitCohorts(iman, scene, gui, psen, wten, cc, log));
		}
		options.AddPanel("Export", new JIExportPanel(iman, cam, scene, gui, psen, wten));
		options.AddPanel("Graphics", new JIGraphicsConfig(panel, scene, gui));

		// The defaults are set last, after every driver and panel is registered.
		jtvd.setTransitionVisMethod("Bar Chart 2D Height");
		jtvd.setNormalizationMode2("Global Max");
		jevd.setEdgeVisMethod("Magnet Lines");
	}
}
