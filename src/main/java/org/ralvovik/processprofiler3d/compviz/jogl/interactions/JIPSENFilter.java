/*
 * Builds a GUI panel with one checkbox and one label per cohort, where the user picks which
 * cohorts are shown and which single cohort is focussed. Init looks up the transition, edge and
 * trajectory drivers and lays out rows from the sorted cohort names. It pre-checks the names found
 * among the net's classifier values and sends the checked set to each driver found. A checkbox
 * click recomputes that set, writes each cohort's bVisible flag and informs the drivers and the
 * base info interaction. A label click toggles the focus cohort on the edge driver. UpdateScene
 * calls Init lazily, and UpdateFilters rebuilds the panel by calling Dispose and then Init.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.PP3DCohort;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiCheckBox;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCohortColorManager;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIPSENFilter
	extends JoglGuiInteraction{

	private JoglInteractionManager iman;
	private IPerformanceStatisticsEnrichedNet psnet;
	private JSOCohortColorManager cohortColors;
	private JIPSENTransVisDriver tdriver;
	private JIPSENEdgeVisDriver edriver;
	private JIPSENTrajectoryVisDriver tjdriver;
	
	private boolean bInitialized = false;
	
	private Vector<JoglGuiLabel> labels;
	private Vector<JoglGuiCheckBox> checkboxes;
	/**
	 * highlighted is the label under the pointer and focussed the label last clicked; both can be
	 * the same label.
	 */
	private JoglGuiLabel highlighted = null;
	private JoglGuiLabel focussed = null;
	/**
	 * Label background while the pointer is over it; all four components are 0.75.
	 */
	private JoglVectord4 hoverColor = new JoglVectord4(0.75,0.75,0.75,0.75);
	private JoglGuiColoredRect background = null;
	
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	
	/**
	 * Maps each checkbox back to the cohort name on its row.
	 */
	private HashMap<JoglGuiCheckBox, String> cbxClassifier;
	
	public Vector<String> GetClassifierNames(){
		Vector<String> lst = new Vector<String>();
		for(PP3DCohort pc : JSOCohortColorManager.cohorts){
			lst.add(pc.cohortName);
		}
		// Sorting sets the top-to-bottom row order of the panel.
		Collections.sort(lst);
		return lst;
	}
	
	public HashSet<String> getCheckedClassifiers(){
		// Besides returning the names of checked boxes, sets bVisible on every cohort in the
		// shared cohort list, so a cohort is visible exactly when its name is checked.
		HashSet<String> vclassifiers = new HashSet<String>();
		for(JoglGuiCheckBox cbx : checkboxes){
			if (cbx.getChecked()){
				vclassifiers.add(cbxClassifier.get(cbx));
			}
		}
		
		for(PP3DCohort pc : JSOCohortColorManager.cohorts){
			pc.bVisible = vclassifiers.contains(pc.cohortName);
		}
		
		return vclassifiers;
	}
    
	public JIPSENFilter(	JoglInteractionManager iman,
							JSOGraphicalUserInterface gui, 
							IPerformanceStatisticsEnrichedNet psnet,
							JSOCohortColorManager jccm){
	
		super(gui);
		this.iman = iman;
		this.psnet = psnet;
		this.cohortColors = jccm;
	}
	
	public void UpdateFilters(){
		Dispose();
		Init();
	}
		
	@Override
	public void Init() {
		tdriver = (JIPSENTransVisDriver) iman.findInteraction(JIPSENTransVisDriver.class);
		edriver = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
		tjdriver = (JIPSENTrajectoryVisDriver) iman.findInteraction(JIPSENTrajectoryVisDriver.class);

		
		float aspect = (float) gui.getAspect();

		FontFormat ff = new FontFormat();
		// Width is divided by the aspect ratio, as for the checkbox sizes below, so on-screen
		// proportions don't stretch with the window.
		ff.width = 0.03f/aspect * (float) JoglGuiStyle.textScale;
								
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		
		ff.setColor(1f,1f,1f);
		
		Vector<String> classifiers = GetClassifierNames();	
		
		HashSet<String> vclassifiers = new HashSet<String>(classifiers);
		vclassifiers = psnet.getClassifierValues();
		
		background = new JoglGuiColoredRect();
		background.setCanTouch(true);
		background.setColor(JoglGuiStyle.backColor);
		// Spans all rows: with n cohorts it is 0.1*n tall, with its top at 0.2175; for n = 3 it
		// runs from y -0.0825 to 0.2175, starting at the left edge x = -1.
		background.setRect(-1f,0.2175f - 0.1f * (float) classifiers.size(), 0.05f + 0.1f * (float) JoglGuiStyle.textScale , 0.1f * (float) classifiers.size());
		gui.AddGuiObject(background);
		
		labels = new Vector<JoglGuiLabel>();
		checkboxes = new Vector<JoglGuiCheckBox>();
		cbxClassifier = new HashMap<JoglGuiCheckBox, String>();
		float yoff = 0f;
		for(String s : classifiers){

			JoglGuiCheckBox cbx = new JoglGuiCheckBox();
			cbx.setCanTouch(true);
			// Each row sits 0.1 below the previous one; the first checkbox spans y 0.1575 to
			// 0.1925 and the first label spans 0.15 to 0.2.
			cbx.setRect(-0.975f,0.1925f + yoff - 0.035f, 0.035f/aspect, 0.035f);
			cbx.setLineDims(0.0025f/aspect, 0.0025f);

			// The box takes the cohort's colour from the colour manager, so the checkbox also
			// serves as a legend.
			cbx.setColor(cohortColors.getColorForCohort(s));
			cbx.setBackColor(JoglGuiStyle.disabledColor);
			
			// Boxes start checked only for names found among the net's classifier values.
			if (vclassifiers.contains(s)){
				cbx.setChecked(true);
			}
			
			gui.AddGuiObject(cbx);
			controls.add(cbx);
			
			checkboxes.add(cbx);
			
			cbxClassifier.put(cbx, s);
			
			// Each label gets its own copy of the font format.
			JoglGuiLabel lbl = new JoglGuiLabel(ff.clone());						
			lbl.setCanTouch(true);
			lbl.setRect(-0.95f,0.2f + yoff - 0.05f, 0.1f * (float) JoglGuiStyle.textScale, 0.05f);
			lbl.setText(s);
			lbl.setBackColor(JoglGuiStyle.transparentColor);
						
			gui.AddGuiObject(lbl);
			controls.add(lbl);
			
			labels.add(lbl);
			yoff -= 0.1f;
		}	
		
		// Sends the initial selection to whichever drivers exist, so they start out matching the
		// boxes.
		HashSet<String> visClassifiers = getCheckedClassifiers();
		if (tdriver != null)
			tdriver.setVisibleClassifiers(visClassifiers);
		if (edriver != null)		
			edriver.setVisibleClassifiers(visClassifiers);
		if (tjdriver != null)		
			tjdriver.setVisibleClassifiers(visClassifiers);
				
		bInitialized = true;
	}

	@Override
	public void Dispose() {
		// Takes every control and the background off the GUI; Init must run again before the panel
		// is usable.
		for(JoglGuiObject jgo : controls){
			gui.RemoveGuiObject(jgo);
		}
		gui.RemoveGuiObject(background);
		
		bInitialized = false;
	}

	private boolean bUpdateScene = false; 
	
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {		
		// Builds the panel on the first update if Init has not been called yet.
		if (!bInitialized){
			Init();
		}
		
		bUpdateScene = false;
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
    	// Claims presses on any panel object, including the background between rows, and returns
    	// false elsewhere.
    	JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
    	
		if (jgo != null){
			// accept input for these classes of objects
			if (controls.contains(jgo))
				return true;   	
			
			if (jgo == background)
				return true;
		}
		return false;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
    	// Same rule as mousePressed, applied to releases.
    	JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
    	
		if (jgo != null){
			// accept input for these classes of objects
			if (controls.contains(jgo))
				return true;   	
			
			if (jgo == background)
				return true;
		}
		return false;
	}

	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		
		if (jgo != null){
			// A label click changes the focus cohort, while a checkbox click changes visibility.
			if (labels.contains(jgo)){						
				UpdateFocusCohort(jgo);
				bUpdateScene = true;
				return true;
			}
			if (checkboxes.contains(jgo)){
				// Only the clicked box is toggled.
				for(JoglGuiCheckBox cbx : checkboxes){
					if (jgo == cbx){
						cbx.setChecked(!cbx.getChecked());
					}
				}
				
				HashSet<String> visClassifiers = getCheckedClassifiers();
				if (tdriver != null)
					tdriver.setVisibleClassifiers(visClassifiers);
				if (edriver != null)		
					edriver.setVisibleClassifiers(visClassifiers);
				if (tjdriver != null)		
					tjdriver.setVisibleClassifiers(visClassifiers);

				// The base info interaction is looked up on each click rather than in Init, and it
				// also receives the visible set.
				JIPSENBaseInfo jbi = (JIPSENBaseInfo) iman.findInteraction(JIPSENBaseInfo.class);
				if (jbi != null){
					jbi.setVisibleCohorts(visClassifiers);
				}
				
				
				bUpdateScene = true;
				return true;
			}	
			// Clicks on the empty background are consumed without effect.
			if (jgo == background)
				return true;
						
		}
		return false;
	}
	
	public void UpdateFocusCohort(JoglGuiObject jgo){	
			
		// Clicking a label that isn't focussed focusses it; clicking the focussed label again
		// clears the focus and leaves the hover colour, since the pointer is still over it.
		for(JoglGuiLabel l : labels){
			if (jgo == l){
				if (focussed != jgo){
					l.setBackColor(JoglGuiStyle.highlightColor);
					focussed = l;
				}
				else if (focussed == jgo){
					l.setBackColor(hoverColor);
					focussed = null;
				}
			}
		}	
		
		// All other labels reset to transparent, which drops a previous focus colour and any hover
		// colour.
		for(JoglGuiLabel l : labels){
			 if (jgo != l)
				l.setBackColor(JoglGuiStyle.transparentColor);
		}
		
		if (edriver != null){
			if (focussed != null){
				// The label text is the cohort name, so the edge driver receives a name, or null
				// when no cohort is focussed.
				edriver.setFocusClassifier(focussed.getText());
			}
			else{
				edriver.setFocusClassifier(null);
			}
		}
	}


	@Override
	public void mouseMoved(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		
		if (jgo != null){
			if (labels.contains(jgo)){
				JoglGuiLabel la = (JoglGuiLabel) jgo;												
				// Repaints only when the pointer moves onto a different label, not while it moves
				// within one.
				if (highlighted != jgo){
					unHighlight();
					
					// A focussed label keeps its highlight colour while hovered.
					if (la == focussed)
						la.setBackColor(JoglGuiStyle.highlightColor);
					else
						la.setBackColor(hoverColor);
					
					highlighted = la;
					bUpdateScene = true;
				}
			}
			else{
				unHighlight();
			}
		}
		else{
			unHighlight();				
		}
	}


	/**
	 * Restores the last hovered label to its focus or transparent colour and requests a redraw;
	 * does nothing when no label is hovered.
	 */
	private void unHighlight() {
		if (highlighted != null){
			if (highlighted == focussed)
				highlighted.setBackColor(JoglGuiStyle.highlightColor);
			else
				highlighted.setBackColor(JoglGuiStyle.transparentColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}	
}
