/*
 * Performs a cohort split without blocking rendering. The constructor starts an
 * AsyncDataSplitThread, and on each frame UpdateScene shows a centred "Processing data..." label
 * and polls the thread's done flag. Once the flag is set, UpdateVis builds one PP3DCohort per
 * classifier cohort with its case count. It passes these to the colour manager and refreshes
 * whichever transition, trajectory, filter, edge and replay components are present. The label is
 * then removed and the interaction unregisters itself, which ends the polling.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.PP3DCohort;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplay;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENEdgeVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENFilter;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENTransVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCohortColorManager;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTrajectoryVisualizationLayer;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.measurements.TimeSpan;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIAsyncDataSplit extends JoglInteraction {

	private XLog myLog = null;
	private JoglInteractionManager iman;
	private JSOGraphicalUserInterface gui;
	private CohortClassifier mycc = null;
	private AsyncDataSplitThread thread = null;
	
	private boolean bInitialized = false;
	
	private JoglGuiLabel lblProcessMsg;
	
	private Date splitStart;
	
	public JIAsyncDataSplit(JoglInteractionManager iman, JSOGraphicalUserInterface gui, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten, CohortClassifier cc, XLog l, Vector<XTrace> tracelst){
		this.iman = iman;
		this.gui = gui;
		mycc = cc;
		myLog = l;
		
		// The worker drops itself to priority 1 in run, while the constructing thread is raised to
		// 10, favouring it over the split.
		Thread.currentThread().setPriority(10);
		
		// Start of the total duration printed at the end, which covers both classification and the
		// visual update.
		splitStart = new Date();
		
		thread = new AsyncDataSplitThread(psen, wten, cc, tracelst);
		thread.start();
	}
	
	private void Init(JoglScene scene){
		float aspect = (float)gui.getAspect();
		
		FontFormat ff = new FontFormat();
		// Dividing width by the aspect ratio keeps glyphs the same shape on non-square viewports;
		// both sizes follow the global text scale.
		ff.width = 0.05f/aspect * (float)JoglGuiStyle.textScale;
		ff.height = 0.05f * (float)JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_CENTER;
		ff.setColor(1, 1, 1);
		
		
		float textPadding = 0.005f;
		float w = 0.2f * (float)JoglGuiStyle.textScale;
		float h = 0.05f * (float)JoglGuiStyle.textScale;
		// l = -w/2 and t = h/2 make the box symmetric about the origin; with textScale 1, w = 0.2,
		// h = 0.05, so l = -0.1 and t = 0.025.
		float l = w * -0.5f;
		float t = h * 0.5f;
		lblProcessMsg = new JoglGuiLabel(ff.clone());
		lblProcessMsg.setRect(l, t, w, h);
		lblProcessMsg.setText("Processing data...");
		lblProcessMsg.setPadding(textPadding);
		lblProcessMsg.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(lblProcessMsg);
		
		
		
		bInitialized = true;
	}
	
	
	private void Dispose(JoglScene scene){
		gui.RemoveGuiObject(lblProcessMsg);	// delete process label
		
		bInitialized = false;
	}
	
	@Override
	public boolean ShouldAnimate() {
		// Always true, so UpdateScene keeps being called and the worker's flag keeps being polled
		// until the interaction removes itself.
		return true;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		// The label is built on the first frame; Dispose clears the flag again.
		if (!bInitialized) Init(scene);
		
		if (thread!=null && thread.bProcessingDone){
			System.out.println("Data split thread completed.");
			UpdateVis(scene);
			System.out.println("Data split vis update completed.");
			
			// Nulling the thread makes the thread != null test fail, so this completion block runs
			// only once.
			thread = null;
			Date splitEnd = new Date();
			TimeSpan ts = new TimeSpan(splitStart, splitEnd);
			System.out.println("Data split completed (" + ts.ToString(TimeUnit.SECONDS) + "s).");
			
			Dispose(scene);
			
			iman.removeInteraction(this);
		}
	}
	
	private void UpdateVis(JoglScene scene){
		Vector<PP3DCohort> cohorts = new Vector<PP3DCohort>();
		// Cohorts missing from the histogram keep whatever caseNum a new PP3DCohort starts with.
		HashMap<Integer, Integer> histogram = mycc.getCohortCaseHistogram(myLog);
		for (ClassificationCohort ccs : mycc.getCohorts()){
			int cId = ccs.getID();
			PP3DCohort pc = new PP3DCohort();
			pc.cohortName = ccs.getName();
			pc.cohortID = cId;
			if (histogram.containsKey(cId)) pc.caseNum = histogram.get(cId);
			cohorts.add(pc);
		}
		
		// The colour manager is used without a null check, so it must already be in the scene.
		JSOCohortColorManager jccm = (JSOCohortColorManager) scene.findSceneObject(JSOCohortColorManager.class);
		jccm.updateColorsByCohort(cohorts);

		JIPSENTransVisDriver jtvd = (JIPSENTransVisDriver)iman.findInteraction(JIPSENTransVisDriver.class);
		if (jtvd != null){
		// Makes every classifier name visible again after the split.
		jtvd.setVisibleClassifiers(new HashSet(jtvd.GetClassifierNames()));
		}
		
		JSOPSENTrajectoryVisualizationLayer jptv = (JSOPSENTrajectoryVisualizationLayer)scene.findSceneObject(JSOPSENTrajectoryVisualizationLayer.class);
		if (jptv != null){
			jptv.UpdateCohorts(mycc, jtvd.GetClassifierNames());
		}
		
		// Filters are refreshed after the trajectory layer and before jtvd.SetVisualization
		// rebuilds the transition view.
		JIPSENFilter f = (JIPSENFilter)iman.findInteraction(JIPSENFilter.class);
		if (f != null){
			
		
			f.UpdateFilters();
		}
		
		if (jtvd != null){
		jtvd.SetVisualization();
		}
		
		JIPSENEdgeVisDriver jevd = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
		if (jevd!=null){
			// The edge driver gets the new cohort list before rebuilding its visualisation.
			jevd.setCohortClassifier(mycc.getCohorts());
			jevd.SetVisualization();
		}
				
		
		JILogReplay jlr = (JILogReplay) iman.findInteraction(JILogReplay.class);
		if (jlr != null){
			// Replay simulation is rerun with the updated classifier.
			jlr.SimulateReplay(mycc);
		}

	}

}
