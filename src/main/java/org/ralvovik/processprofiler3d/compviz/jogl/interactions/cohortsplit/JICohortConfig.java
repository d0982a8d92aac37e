/*
 * Shows a cohort configuration panel made of a background, a header, a multi-select cohort tree
 * built from the classifier and log, and six buttons. Mouse presses over any part of the panel are
 * consumed, and actions run on release. Add and Edit open a JICohortConfig2 dialog and close this
 * panel. Remove deletes selected cohorts above level 0, Save appends the classifier's preset to a
 * shared static list, Accept passes the classifier to JISplitCohorts, and Cancel just closes.
 * Controls are built on the first scene update and tracked in one list so that Dispose can remove
 * them together.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiCohortTreeBox;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortPreset;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JICohortConfig extends JoglGuiInteraction {
	
	private JoglScene scene;
	private JoglInteractionManager iman;
	
	private JoglGuiLabel lblHeader;
	private JoglGuiLabel btnAdd;
	private JoglGuiLabel btnRemove;
	private JoglGuiLabel btnEdit;
	private JoglGuiLabel btnSave;
	private JoglGuiLabel btnAccept;
	private JoglGuiLabel btnCancel;

	private JoglGuiColoredRect background;
	private JoglGuiCohortTreeBox lbxCohorts;
	
	/**
	 * Every control added to the GUI; updateCohortList swaps the tree box in and out of this list
	 * when it rebuilds the tree.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	
	/**
	 * Button currently drawn in the highlight colour, or null.
	 */
	private JoglGuiLabel highlighted = null;
	
	/**
	 * Init runs only while this is true; Init and Dispose both clear it.
	 */
	private boolean bInit = true;
	
	private CohortClassifier mycc = null;
	private XLog mylog = null;
	
	/**
	 * Time of the last left-button release that hit no button, used for double-click detection.
	 */
	private Date lastClick;
	private JoglGuiLabel lastTarget = null;	
	/**
	 * Maximum milliseconds between two releases for them to count as a double click.
	 */
	private int doubleClickTime = 600;
	
	/**
	 * Tree selection saved by OpenAddCohortDialog and passed to setSelectedIndex in Init; it
	 * starts at -1.
	 */
	private int lastSelectedItem = -1;
	
	public JICohortConfig(JoglInteractionManager iman, JoglScene scene , JSOGraphicalUserInterface gui, CohortClassifier cc, XLog log){
		super(gui);
		
		this.scene = scene;
		this.iman = iman;
		mycc = cc;
		mylog = log;
		
		setZLevel(-200);
		
		// Backdates the last click by the full window, so the first release measures at least 600
		// ms, which is not below the limit, and cannot count as a double click.
		lastClick = new Date(new Date().getTime()-doubleClickTime);
	}
	
	public void Init(){
		float aspect = (float)gui.getAspect();
		
		FontFormat ff = new FontFormat();
		ff.width = 0.05f/aspect;
		ff.height = 0.05f;
		ff.align = FontFormat.ALIGN_CENTER;
		ff.setColor(1, 1, 1);
		
		FontFormat ff2 = new FontFormat();
		ff2.width = 0.05f/aspect;
		ff2.height = 0.05f;
		ff2.align = FontFormat.ALIGN_LEFT;
		ff2.setColor(1, 1, 1);
		
		FontFormat ff3 = new FontFormat();
		ff3.width = 0.05f/aspect;
		ff3.height = 0.05f;
		ff3.align = FontFormat.ALIGN_RIGHT;
		ff3.setColor(1, 1, 1);
		
		float textPadding = 0.005f;
		
		background = new JoglGuiColoredRect();
		background.setCanTouch(true);
		// -0.575 + 1.125 = 0.55, which equals the header's 0.5 + 0.05, so the background and the
		// header share that edge.
		background.setRect(-0.25f, -0.575f, 0.5f, 1.125f);
		background.setColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(background);
		controls.add(background);
		
		lblHeader = new JoglGuiLabel(ff.clone());
			lblHeader.setRect(-0.25f, 0.5f, 0.5f, 0.05f);
			lblHeader.setText("Configure Cohorts");
			lblHeader.setPadding(textPadding);
			lblHeader.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(lblHeader);
			controls.add(lblHeader);
		
		
		btnAdd = new JoglGuiLabel(ff.clone());
			btnAdd.setCanTouch(true);
			// Buttons form three rows of two at y -0.4, -0.475 and -0.55, which are 0.075 apart;
			// the columns sit at x -0.225 and 0.025, and each button is 0.2 wide.
			btnAdd.setRect(-0.225f, -0.4f, 0.2f, 0.05f);
			btnAdd.setText("Add");
			btnAdd.setPadding(textPadding);
			btnAdd.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnAdd);
			controls.add(btnAdd);
		
		
		btnRemove = new JoglGuiLabel(ff.clone());
			btnRemove.setCanTouch(true);
			btnRemove.setRect(0.025f, -0.4f, 0.2f, 0.05f);
			btnRemove.setText("Remove");
			btnRemove.setPadding(textPadding);
			btnRemove.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnRemove);
			controls.add(btnRemove);
	
		
		btnEdit = new JoglGuiLabel(ff.clone());
			btnEdit.setCanTouch(true);
			btnEdit.setRect(-0.225f, -0.475f, 0.2f, 0.05f);
			btnEdit.setText("Edit");
			btnEdit.setPadding(textPadding);
			btnEdit.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnEdit);
			controls.add(btnEdit);
			
			
		btnSave = new JoglGuiLabel(ff.clone());
			btnSave.setCanTouch(true);
			btnSave.setRect(0.025f, -0.475f, 0.2f, 0.05f);
			btnSave.setText("Save");
			btnSave.setPadding(textPadding);
			btnSave.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnSave);
			controls.add(btnSave);	

		
		btnAccept = new JoglGuiLabel(ff.clone());
			btnAccept.setCanTouch(true);
			btnAccept.setRect(-0.225f, -0.55f, 0.2f, 0.05f);
			btnAccept.setText("Accept");
			btnAccept.setPadding(textPadding);
			btnAccept.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnAccept);
			controls.add(btnAccept);
		

		btnCancel = new JoglGuiLabel(ff.clone());
			btnCancel.setCanTouch(true);
			btnCancel.setRect(0.025f, -0.55f, 0.2f, 0.05f);
			btnCancel.setText("Cancel");
			btnCancel.setPadding(textPadding);
			btnCancel.setBackColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(btnCancel);
			controls.add(btnCancel);	
		
		// The tree is created last and then given the saved selection index.
		updateCohortList();
		lbxCohorts.setSelectedIndex(lastSelectedItem);
		
		bInit = false;
	}
	
	public void updateCohortList(){
		// Removes the old tree from both the GUI and the control list first, so only one tree
		// stays registered.
		if (lbxCohorts != null){
			gui.RemoveGuiObject(lbxCohorts);
			controls.remove(lbxCohorts);
		}
		
		lbxCohorts = new JoglGuiCohortTreeBox();
		lbxCohorts.setCanTouch(true);
		lbxCohorts.setCanMultiSelect(true);
		lbxCohorts.setRect(-0.2375f, -0.325f, 0.475f, 0.8f);
		lbxCohorts.setZLevel(-200);
		// Items are read from the classifier's current cohorts, so the tree reflects any removals
		// made before this call.
		lbxCohorts.setItems(mycc, mylog);
		lbxCohorts.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(lbxCohorts);
		controls.add(lbxCohorts);
	}
	
	
	public void reopen(){
		// Only requests another UpdateScene; Init runs again only if bInit is still true.
		bUpdateScene = true;
	}
	
	public void Dispose(){
		for(JoglGuiObject jgo : controls){
			gui.RemoveGuiObject(jgo);
		}
		bInit = false;
	}

	private boolean bUpdateScene = false;
	
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (bInit) Init();
		
		// Cleared after every update; highlight changes and reopen set it again.
		bUpdateScene = false;
	}

	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		
		// Only button 1 is handled; every other button returns false.
		if(e.getButton() == 1){
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			
			
			// A press on any part of the panel returns true and so is consumed. Only the tree
			// receives the press, for selection; the buttons act on release.
			if (jgos.contains(lbxCohorts)){
				lbxCohorts.mousePressed(iman, e);
				return true;
			}
			else if (jgos.contains(btnAdd)){
				return true;
			}
			else if (jgos.contains(btnRemove)){
				return true;
			}
			else if (jgos.contains(btnEdit)){
				return true;
			}
			else if (jgos.contains(btnSave)){
				return true;
			}
			else if (jgos.contains(btnAccept)){
				return true;
			}
			else if (jgos.contains(btnCancel)){
				return true;
			}
			else if (jgos.contains(background)){
				return true;
			}			
			
		}
		
		return false;
	}
	

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		
		if(e.getButton() == 1){
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			
			Date nowTime = new Date();
			// check for double click of list item
			if (new TimeSpan(lastClick, nowTime).getMilliseconds() < doubleClickTime){		// handle double click events
				if (jgos.contains(lbxCohorts)){
					JoglGuiLabel cTarget = lbxCohorts.getTargetLabel(e);
					if (lastTarget == cTarget){
						DoubleClick(e);
					}
				}
			}
			
			
			if (jgos.contains(btnAdd)){
				OpenAddCohortDialog();
				return true;
			}
			else if (jgos.contains(btnRemove)){
				RemovePressed();
				return true;
			}
			else if (jgos.contains(btnEdit)){
				EditCohort();
				return true;
			}
			else if (jgos.contains(btnSave)){
				SaveCohortPreset();
				return true;
			}
			else if (jgos.contains(btnAccept)){
				// The result is used without a null check, so JISplitCohorts must be registered
				// before Accept is pressed.
				JISplitCohorts jisc = (JISplitCohorts)iman.findInteraction(JISplitCohorts.class);
				jisc.updateCohorts(mycc);
				Close();
				return true;
			}
			else if (jgos.contains(btnCancel)){
				Close();
				return true;
			}
			
			// Button releases return early above, so only releases elsewhere update lastTarget and
			// lastClick.
			if (jgos.contains(lbxCohorts)){
				lastTarget = lbxCohorts.getTargetLabel(e);
			}
			else{
				lastTarget = null;
			}
			lastClick = nowTime;
			
			// Releases on the background are consumed; releases outside the panel return false.
			if (jgos.contains(background)){
				return true;
			}
			
			
		}
		
		return false;
	}
	
	public void DoubleClick(JoglInputMouseEvent e){
		JoglVectord2 pos = gui.GetNDCPos(e.getX(), e.getY());
		
		// Repeats the hit test in NDC, so the edit happens only if the pointer is inside the tree
		// box.
		if (lbxCohorts.IsInside((float)pos.getX(), (float)pos.getY())){
			EditCohort();
		}
	}
	
	
	public void EditCohort(){
		ClassificationCohort selectedCohort = lbxCohorts.getSelectedCohort();
		// Level-0 cohorts are not edited. The cohort is removed from the classifier first, and its
		// definition and parent name are passed to JICohortConfig2 together with this panel.
		if (selectedCohort != null && selectedCohort.getLevel() > 0){
			ClassificationCohort scParent = selectedCohort.getParent();
			mycc.removeCohort(selectedCohort.getName());
			String pName = null;
			// The parent name stays null when there is no parent or the parent is at level 0.
			if (scParent != null && scParent.getLevel( ) > 0){
				pName = scParent.getName();}
			

			JICohortConfig2 jicc = new JICohortConfig2(iman, scene, gui, mycc, mylog, this, selectedCohort.getCohortDefinition(), pName);
			iman.addInteraction(jicc);
			Close();		
		}
	}
	
	public void SaveCohortPreset(){
		CohortPreset cp = mycc.getPreset();
		// Names presets by count: with 2 custom presets already stored, this one becomes "Preset
		// 3". The list is static, so it is shared across all classifiers.
		cp.presetName = "Preset " + (CohortClassifier.customPresets.size() + 1);
		
		CohortClassifier.customPresets.add(cp);
	}
	
	
	public void RemovePressed(){
		Vector<ClassificationCohort> cLst = lbxCohorts.getSelectedCohorts();
		
		for (ClassificationCohort c:cLst){
			// Only cohorts above level 0 are removed; the tree is rebuilt afterwards so its items
			// match the classifier.
			if (c.getLevel() > 0){
				mycc.removeCohort(c.getName());
			}
		}
		
		updateCohortList();
	}
	

	@Override
	public void mouseMoved(JoglInputMouseEvent e) {
		// Hover uses the single object returned by GetObjectFromPos, whereas clicks test the whole
		// list of objects at the point.
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		
		if (jgo != null){
			if (jgo == btnAdd){
				highlight(btnAdd);
			}
			else if (jgo == btnRemove){
				highlight(btnRemove);
			}
			else if (jgo == btnAccept){
				highlight(btnAccept);
			}
			else if (jgo == btnCancel){
				highlight(btnCancel);
			}
			else if (jgo == btnEdit){
				highlight(btnEdit);
			}
			else if (jgo == btnSave){
				highlight(btnSave);
			}
			else{
				unHighlight();
			}
			
		}else{
			unHighlight();
		}
	}
	
	private void highlight(JoglGuiLabel label){
		// Clearing first keeps at most one button highlighted; both paths set bUpdateScene so the
		// colour change is redrawn.
		unHighlight();
		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;	
		bUpdateScene = true;
	}
	
	
	private void unHighlight(){
		if (highlighted != null){
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}
	

	@Override
	public void mouseWheelMoved(JoglInputMouseWheelEvent e) {
		if (lbxCohorts != null) lbxCohorts.mouseWheelMoved(e);
	}
	
	public void OpenAddCohortDialog(){
		String pName = null;
		ClassificationCohort selectedCohort = lbxCohorts.getSelectedCohort();
		// The selected cohort's name is passed as pName only if the cohort is above level 0;
		// otherwise pName stays null.
		if (selectedCohort != null && selectedCohort.getLevel() > 0){
			pName = selectedCohort.getName(); }

		
		
		JICohortConfig2 jicc = new JICohortConfig2(iman, scene, gui, mycc, mylog, this, pName);
		
		iman.addInteraction(jicc);
		// Saved before Close, so a later Init hands it to setSelectedIndex.
		lastSelectedItem = lbxCohorts.getSelectedIndex();
		Close();		
		
	}
	
	public void Close(){
		// Removes every tracked control from the GUI, then unregisters this interaction from the
		// manager.
		Dispose();
		iman.removeInteraction(this);

	}


}
