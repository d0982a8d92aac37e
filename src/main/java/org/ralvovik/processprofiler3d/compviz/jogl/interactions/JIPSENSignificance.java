/*
 * Shows a small options panel of two "Select" buttons and a p-level textbox, each beside a
 * right-aligned caption. It turns clicks on those buttons into a model-element selection of
 * significant transitions or arcs. A selection asks the transition or edge visualization driver,
 * found through the interaction manager, which variable is shown and which classifiers are
 * visible. It builds a significance map for that variable from a provider seeded with plevel, then
 * replaces the current selection with the elements whose map entry is true. Clicking the textbox
 * starts a numeric text-input interaction that reports back through OnTextInputFinished. Show must
 * run before the mouse handlers can match its controls, and bUpdateScene tells the manager when to
 * redraw.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SignificanceProviderEdge;
import org.ralvovik.processprofiler3d.compviz.SignificanceProviderTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglPSENVisualizationScene;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIPSENSignificance extends JIOptionsPanel implements ITextboxInputListener {

	//Configuration panel visibility
	private boolean bVisible = false;

	/**
	 * Used to look up the sibling driver and selection interactions and to register the textbox
	 * input interaction.
	 */
	private JoglInteractionManager iman;
	private JoglScene scene;
	private PetriNetDataSource pnet;
	/**
	 * psnet feeds the transition significance provider, while pwait feeds the edge provider.
	 */
	private IPerformanceStatisticsEnrichedNet psnet;
	private IPerformanceStatisticsEnrichedNet pwait;

	//Gui elements
	private JoglGuiLabel btnShowSigTrans;
	private JoglGuiLabel btnShowSigEdge;
	private JoglGuiTextbox tbxSigLevel;

	private JoglGuiLabel lblShowSigTrans;
	private JoglGuiLabel lblShowSigEdge;
	private JoglGuiLabel lblSigLevel;

	/**
	 * The one control painted in the highlight color, or null; highlight clears the previous one
	 * first, so at most one is highlighted.
	 */
	private JoglGuiLabel highlighted = null;

	/**
	 * Holds every object Show added to the GUI, so Hide can remove them and the press and release
	 * handlers can recognise them.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();

	/**
	 * Passed as pLevel to both significance providers when a selection is made; the textbox shows
	 * it when the panel opens.
	 */
	public double plevel = 0.01;

	public JIPSENSignificance(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui,
			PetriNetDataSource pnet, IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet pwait) {
		super(gui);
		this.iman = iman;
		this.scene = scene;
		this.pnet = pnet;
		this.psnet = psnet;
		this.pwait = pwait;
	}

	@Override
	public boolean isVisible() {
		return bVisible;
	}

	@Override
	public void Show() {

		//Setup variables
		float aspect = (float) gui.getAspect();
		FontFormat ff = new FontFormat();
		// Width is divided by the aspect ratio so glyphs keep their shape, e.g. aspect 1.6 and
		// textScale 1 give width 0.01875 and height 0.03.
		ff.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1, 1, 1);

		// Same size as ff but right-aligned, so captions end next to the button column.
		FontFormat ff2 = new FontFormat();
		ff2.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
		ff2.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff2.align = FontFormat.ALIGN_RIGHT;
		ff2.setColor(1, 1, 1);

		float textPadding = 0.005f;

		float colLabelWidth = 0.2f * (float) JoglGuiStyle.textScale;
		float colButtonWidth = 0.2f * (float) JoglGuiStyle.textScale;
		// With textScale 1 the buttons span x 0.75 to 0.95 and the captions span 0.545 to 0.745,
		// leaving a 0.005 gap.
		float colButtonX = 0.95f - colButtonWidth;
		float colLabelX = colButtonX - colLabelWidth - 0.005f;

		// Rows sit at y 0.85, 0.75 and 0.65, each 0.05 high, stepping down by 0.1.
		float yoff = 0.85f;

		// Each control gets its own clone of the format.
		btnShowSigTrans = new JoglGuiLabel(ff.clone());
		btnShowSigTrans.setCanTouch(true);
		btnShowSigTrans.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		btnShowSigTrans.setText("Select");
		btnShowSigTrans.setPadding(textPadding);
		btnShowSigTrans.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnShowSigTrans);
		controls.add(btnShowSigTrans);

		lblShowSigTrans = new JoglGuiLabel(ff2.clone());
		lblShowSigTrans.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblShowSigTrans.setText("Significant Transitions");
		lblShowSigTrans.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblShowSigTrans);
		controls.add(lblShowSigTrans);

		yoff -= 0.1f;

		btnShowSigEdge = new JoglGuiLabel(ff.clone());
		btnShowSigEdge.setCanTouch(true);
		btnShowSigEdge.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		btnShowSigEdge.setText("Select");
		btnShowSigEdge.setPadding(textPadding);
		btnShowSigEdge.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnShowSigEdge);
		controls.add(btnShowSigEdge);

		lblShowSigEdge = new JoglGuiLabel(ff2.clone());
		lblShowSigEdge.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblShowSigEdge.setText("Significant Arcs");
		lblShowSigEdge.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblShowSigEdge);
		controls.add(lblShowSigEdge);

		yoff -= 0.1f;

		tbxSigLevel = new JoglGuiTextbox(ff.clone());
		tbxSigLevel.setCanTouch(true);
		tbxSigLevel.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		// Shows the current p-level as text, e.g. "0.01" for the default.
		tbxSigLevel.setText("" + plevel);
		tbxSigLevel.setPadding(textPadding);
		tbxSigLevel.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(tbxSigLevel);
		controls.add(tbxSigLevel);

		lblSigLevel = new JoglGuiLabel(ff2.clone());
		lblSigLevel.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblSigLevel.setText("p-level");
		lblSigLevel.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblSigLevel);
		controls.add(lblSigLevel);

		//Set visibility
		bVisible = true;
	}

	/**
	 * Removes the controls from the GUI and empties the controls list, which Show fills again.
	 */
	@Override
	public void Hide() {
		for (JoglGuiObject jgo : controls) {
			gui.RemoveGuiObject(jgo);
		}
		controls.clear();
		bVisible = false;
	}

	/**
	 * Raised whenever the panel changes something visible, read by ShouldAnimate and cleared by
	 * UpdateScene.
	 */
	private boolean bUpdateScene = false;

	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	/**
	 * Only clears the redraw flag; the panel's changes are already applied when the flag is set.
	 */
	public void UpdateScene(JoglScene scene) {

		if (!bVisible) {}

		bUpdateScene = false;
	}

	/**
	 * Returns true for any panel control, including the plain caption labels, and false elsewhere.
	 */
	public boolean mousePressed(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if (jgo != null) {
			if (controls.contains(jgo)) { return true; }
		}
		return false;
	}

	public boolean mouseReleased(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if (jgo != null) {
			if (controls.contains(jgo)) { return true; }
		}
		return false;
	}

	/**
	 * Only the two buttons and the textbox react; a click on a caption falls through and returns
	 * false.
	 */
	public boolean mouseClicked(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if (jgo != null) {
			if (jgo == btnShowSigTrans) {
				SelectSignificantTrans();
				bUpdateScene = true;
				return true;
			}
			else if (jgo == btnShowSigEdge) {
				SelectSignificantEdge();
				bUpdateScene = true;
				return true;
			}
			else if (jgo == tbxSigLevel) {
				// The new interaction edits tbxSigLevel, and setting the listener routes its
				// finished text to OnTextInputFinished.
				JITextboxInput jibt = new JITextboxInputNumeric(iman, scene, gui, tbxSigLevel);
				jibt.listener = this;
				iman.addInteraction(jibt);
				bUpdateScene = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moving over one of the three touchable controls highlights it; moving anywhere else restores
	 * the last highlighted one.
	 */
	public void mouseMoved(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if (jgo != null) {
			if (jgo == btnShowSigTrans) {
				highlight(btnShowSigTrans);
			}
			else if (jgo == btnShowSigEdge) {
				highlight(btnShowSigEdge);
			}
			else if (jgo == tbxSigLevel) {
				highlight(tbxSigLevel);
			}
			else {
				unHighlight();
			}
		}
		else {
			unHighlight();
		}
	}

	/**
	 * The previous control is restored before the new one is colored, so two controls never stay
	 * highlighted.
	 */
	private void highlight(JoglGuiLabel label) {
		unHighlight();
		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;
		bUpdateScene = true;
	}

	/**
	 * The redraw flag is raised only when a highlight was actually removed, so moving over empty
	 * space requests no repaint.
	 */
	private void unHighlight() {
		if (highlighted != null) {
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}

	/**
	 * Text that does not parse as a number, such as an empty box or a lone sign, leaves the p-level
	 * as it was.
	 */
	@Override
	public void OnTextInputFinished(JITextboxInput jti) {
		String txt = jti.getText();
		try {
			double val = Double.parseDouble(txt);
			this.SetSignificanceLevel(val);
		} catch (NumberFormatException e) {
			// not a number: the p-level stays
		}
	}

	/**
	 * Only stores the new p-level. It takes effect at the next selection.
	 */
	public void SetSignificanceLevel(double val) {
		plevel = val;
	}
	
	/**
	 * Uses the transition variable the driver currently shows, preferring label 2 over label 1.
	 * With neither label the map stays null and the selection is just cleared.
	 */
	public void SelectSignificantTrans(){
		//Get the currently selected transition visualization method
		JIPSENTransVisDriver jtvd = (JIPSENTransVisDriver) iman.findInteraction(JIPSENTransVisDriver.class);
		
		//Get the significance mapping for this visualization method
		SignificanceProviderTransition spt = new SignificanceProviderTransition(pnet, psnet);
		// The p-level and the visible classifiers are set before getMap, which reads them.
		spt.pLevel = plevel;
		spt.setVisibleClassifiers(jtvd.getVisibleClassifiers());
		
		HashMap<String, Boolean> map  = null;
		
		if(jtvd.HasLabel2()){
			map = spt.getMap(jtvd.GetLabel2Name());
		}else if(jtvd.HasLabel1()){
			map = spt.getMap(jtvd.GetLabel1Name());
		}
		
		//Select the interaction object for selecting model elements
		JISelectModelElement sme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
		// The selection is cleared before filling, so it is replaced rather than extended, even
		// when no map was found.
		JoglSelection sl = sme.selection;
		
		//Clear the current selection
		sl.clear();
		
		//Map the transitions to the selection
		if(map != null){
			// Stays empty unless the scene is a JoglModelScene, in which case nothing gets
			// selected.
			Vector<JSOPnTransition> lst = new Vector<JSOPnTransition>();
			//Get all PN transitions
			if (scene instanceof JoglModelScene) {
				JoglModelScene jms = (JoglModelScene) scene;			
				lst = jms.getPetriNet().getTransitions();					
			}
			//Check transitions against map
			for (JSOPnTransition t : lst) {
				// Map keys are transition local IDs as strings; a transition missing from the map
				// or mapped to false is skipped.
				String str = t.orgTransition.getLocalID().toString();
				if(map.containsKey(str)){
					if(map.get(str).booleanValue()){
						sl.add(t);	
					}					
				}								
			}
		}
	}
	
	/**
	 * Mirrors SelectSignificantTrans for arcs. It uses pwait and only label 1, and it needs a
	 * JoglPSENVisualizationScene for its edges.
	 */
	public void SelectSignificantEdge(){
		//Get the currently selected edge visualization method
		JIPSENEdgeVisDriver jtvd = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
		
		//Get the significance mapping for this visualization method
		SignificanceProviderEdge spt = new SignificanceProviderEdge(pnet, pwait);
		spt.pLevel = plevel;
		spt.setVisibleClassifiers(jtvd.getVisibleClassifiers());
		
		HashMap<String, Boolean> map  = null;
		
		if(jtvd.HasLabel1()){
			map = spt.getMap(jtvd.GetLabel1Name());
		}
		
		//Select the interaction object for selecting model elements
		JISelectModelElement sme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
		JoglSelection sl = sme.selection;
		
		//Clear the current selection
		sl.clear();
		
		//Map the edges to the selection
		if(map != null){
			Vector<JSODataVisMagnetLineBase> lst = new Vector<JSODataVisMagnetLineBase>();
			
			//Get all edges
			if (scene instanceof JoglPSENVisualizationScene) {
				JoglPSENVisualizationScene jms = (JoglPSENVisualizationScene) scene;					
				// Collects the magnet lines from every subnet's edge visualizer into one list.
				for(JSOSubNet jsn : jms.getPetriNet().getAllSubNets()){
					JSOPSENEdgeVisualizationLayer jev = jms.getEdgeVisualizer(jsn);
					lst.addAll(jev.getMagnetLines());
				}								
			}
			//Check edges against map
			for (JSODataVisMagnetLineBase t : lst) {
				// Edges are matched by their parent reference string.
				String str = t.getParentRef();
				if(map.containsKey(str)){
					if(map.get(str).booleanValue()){
						sl.add(t);	
					}					
				}								
			}
		}
	}
}
