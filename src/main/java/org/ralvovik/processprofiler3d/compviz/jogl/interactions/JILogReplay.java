/*
 * Drives the replay of a trace collection over the Petri net scene and shows or hides a replay
 * panel once the replay is finished. SimulateReplay starts a ReplayProcessor or, when a panel
 * already exists, passes it the new cohort classifier. ShouldAnimate keeps frames coming while the
 * processor runs or a change is pending. UpdateScene waits for the processor, reports the time
 * taken once, and then matches the panel to the chosen visualisation mode.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.ReplayProcessor;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JILogReplay extends JoglInteraction{
	private JoglInteractionManager iman;
	private JoglScene scene=null;
	private JSOGraphicalUserInterface gui=null;
	private boolean bUpdateScene=false;
	private Marking iMarking=null;
	private JSOPetriNet jn=null;
	private JSOReplaya rpla=null;
	private TraceReplayCollection trc=null;
	private boolean bWaitForSimulation=true;
	public boolean bHasReplayConnection=false;
	
	public double maxLength=0;
	public JILogReplay(JoglInteractionManager iman, TraceReplayCollection trc, JoglScene scene, JSOGraphicalUserInterface gui, JSOReplaya rpla, JSOPetriNet jn, Marking initMarking){
		super();
		this.iman=iman;
		this.scene=scene;
		this.gui=gui;
		this.trc=trc;
		this.rpla=rpla;
		iMarking=initMarking;
		this.jn=jn;
	}
	
	private String visMode="None";
	public String getVisMode(){
		return visMode;
	}
	
	/**
	 * Only "None" is offered until SimulateReplay has supplied a classifier.
	 */
	public Vector<String> getVisModeNames(){
		Vector<String> lst=new Vector<String>();
		lst.add("None");
		if(mycc!=null)lst.add("Enabled");
		return lst;
	}

	public void setVisMode(String val){
		// Choosing the same mode again requests no frame.
		if(!val.equals(visMode)){
			visMode=val;
			bUpdateScene=true;
		}
	}
	
	private CohortClassifier mycc=null;
	public void SimulateReplay(CohortClassifier cc){
		mycc=cc;
		// With a panel showing, only the token cohorts change and no new replay is started;
		// otherwise a fresh processor is started each time.
		if(jlrp!=null){
			jlrp.UpdateTokenCohorts(cc);
		} else {
			if(trc!=null){
				
				System.out.println("Starting replay simulation!");
				
				rpc=new ReplayProcessor();
				rpc.start(trc, rpla, jn, iMarking);
				// Rearms the one-time timing report in UpdateScene for the new run.
				bWaitForSimulation=true;
				
				bUpdateScene=true;
			} else {
				System.out.println("No replay collection found!");
				SlickerOptionPane.showMessageDialogNonProM(null, "No replay collection found!", "Missing Data", 0);
			}
		}
	}
	
	private ReplayProcessor rpc;
	@Override
	public boolean ShouldAnimate(){
		if(rpc!=null && !rpc.isFinished()){
			return true;
		} else {
			return (bUpdateScene);
		}
	}
	
	private JILogReplayPanel jlrp=null;
	@Override 
	public void UpdateScene(JoglScene scene) {		
		// Nothing happens while the processor is missing or still running.
		if(rpc!=null && rpc.isFinished()){
			if(bWaitForSimulation){
				if(rpc!=null && rpc.isFinished()){
					TimeSpan ts=new TimeSpan(rpc.processStartTime, new Date());
					System.out.println("Total processing time: "+ts.ToString(TimeUnit.SECONDS)+"s.");
				}

				bWaitForSimulation=false;
			}
			// The panel is created when a mode other than "None" is set and removed again for
			// "None"; no panel is shown before the replay finishes.
			if(!bWaitForSimulation){
				if(!visMode.equals("None")){
					if(jlrp==null)ShowReplayPanel();
				}else{
					if(jlrp!=null)HideReplayPanel();
				}
			}
			bUpdateScene=false;
		} else { 
			return;
		}
	}
	
	private void ShowReplayPanel(){
		// The panel reads results from the finished processor and is registered with the
		// interaction manager before Init.
		jlrp=new JILogReplayPanel(iman, scene, gui, rpc, rpla, mycc);
		iman.addInteraction(jlrp);
		jlrp.Init();
	}
	
	private void HideReplayPanel(){
		if(jlrp!=null){
			// Disposes the panel before unregistering it, and the null reset lets ShowReplayPanel
			// build a new one later.
			jlrp.Dispose();
			iman.removeInteraction(jlrp);
			jlrp=null;
		}
	}

}
