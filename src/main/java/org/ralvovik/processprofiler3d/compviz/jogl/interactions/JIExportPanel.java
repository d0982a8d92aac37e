/*
 * Builds a column of clickable export controls on the 3D view's GUI overlay and turns clicks on
 * them into file exports of the current scene: OBJ geometry with an MTL material library, an SVG
 * rendering from the camera, a CSV of the model layout, and CSVs of per-transition and
 * per-transition-pair statistics. Show creates the controls and records them in a shared list that
 * Hide, the mouse handlers and highlighting all consult. Every export takes its file name from the
 * path text box and adds an extension. That path is kept in user Preferences and copied into
 * JIModelExport, along with the chosen screenshot type. Visual changes set a redraw flag that
 * UpdateScene clears.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.TransitionPair;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglPSENVisualizationScene;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.fileio.obj.MTLWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJObject;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJObjectWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.SVGSceneRenderer;
import org.ralvovik.processprofiler3d.psen.fileio.obj.SceneExporter;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Implements the text box and drop-down callbacks so the path editor and the screenshot-type
 * chooser can report their results back to this panel.
 */
public class JIExportPanel extends JIOptionsPanel implements ITextboxInputListener, IDropDownListener{

	private JoglInteractionManager iman;
	private JoglCamera cam;
	private JoglScene scene = null;
	/**
	 * Either net may be null; Show then leaves out the matching statistics export button.
	 */
	private IPerformanceStatisticsEnrichedNet psen;
	/**
	 * Its transition ids each encode a transition pair, which ExportPairDataCSV splits into source
	 * and target ids through TransitionPair.
	 */
	private IPerformanceStatisticsEnrichedNet wten;
	
	private JoglGuiTextbox tbxExportFilePath;
	private JoglGuiLabel btnScreenshotType;
	private JoglGuiLabel btnExportModelObj;
	private JoglGuiLabel btnExportModelCsv;
	private JoglGuiLabel btnExportModelSvg;
	private JoglGuiLabel btnExportTransitionDataCsv;
	private JoglGuiLabel btnExportTransitionPairDataCsv;
	private JIDropdownBox ddbox = null;
	
	/**
	 * Every GUI object this panel added in Show, so Hide removes exactly those and mousePressed
	 * and mouseReleased can tell whether a hit belongs to this panel.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	/**
	 * The one label currently drawn in the highlight color, or null when none is.
	 */
	private JoglGuiLabel highlighted = null;
	/**
	 * Mirrors JIModelExport.screenshotType, which Show reads back so a choice survives the Hide
	 * and Show rebuild.
	 */
	private String screenshotType = "Screenshot";
	
	private boolean bVisible = false;
	/**
	 * Set whenever the panel's look changes; reported by ShouldAnimate and cleared by UpdateScene.
	 */
	private boolean bUpdateScene = false;
	
	/**
	 * Aspect ratio and pixel size of the GUI as of the last Show.
	 */
	private float lastAspect = 1.0f;
	private int lastWidth = 1;
	private int lastHeight = 1;
	
	public JIExportPanel(JoglInteractionManager im, JoglCamera cam, JoglScene s, JSOGraphicalUserInterface gui, IPerformanceStatisticsEnrichedNet psen,
			IPerformanceStatisticsEnrichedNet wten)
	{		
		super(gui);
		this.iman = im;
		this.cam = cam;
		this.scene = s;
		this.psen = psen;
		this.wten = wten;
	}
	
	@Override
	public boolean isVisible() { return bVisible; }

	@Override
	public void Show(){
		// The shared screenshot type is re-read first because OnDropDownSelected rebuilds the
		// panel through Hide and Show, and the new button must show the new value.
		this.screenshotType = JIModelExport.screenshotType;
		float aspect = (float)gui.getAspect();
		lastAspect = aspect;
		lastWidth = (int)gui.getWidth();
		lastHeight = (int)gui.getHeight();
		FontFormat ff = new FontFormat();
		// Dividing the glyph width by the aspect ratio keeps letters square on screen: with aspect
		// 2 and textScale 1 the width is 0.015 against a height of 0.03.
		ff.width = 0.03f /aspect* (float)JoglGuiStyle.textScale;
		ff.height = 0.03f * (float)JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f,1.0f,1.0f);
		FontFormat ff2 = new FontFormat();
		ff2.width = 0.03f /aspect* (float)JoglGuiStyle.textScale;
		ff2.height = 0.03f * (float)JoglGuiStyle.textScale;
		ff2.align = FontFormat.ALIGN_RIGHT;
		ff2.setColor(1.0f,1.0f,1.0f);
		
		float textPadding = 0.005f;
		float colButtonWidth = 0.2f * (float)JoglGuiStyle.textScale;
		// Right-aligns the column so its right edge sits at 0.95; with textScale 1 it spans 0.75
		// to 0.95. offy then steps down by 0.1 per control, from 0.85 for the path box to 0.45 for
		// the SVG button.
		float colButtonX = 0.95f - colButtonWidth;
		float offy = 0.85f;
		String baseFilePath = "C:/Lab/Export/test";
		// A base path stored under this class's package in the user Preferences replaces the
		// hard-coded default when present, and is pushed into JIModelExport so other export code
		// sees the same path.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		baseFilePath = prefs.get("BaseFilePath", baseFilePath);
		JIModelExport.exportFilePath = baseFilePath;
		
		
		tbxExportFilePath = new JoglGuiTextbox(ff.clone());
		tbxExportFilePath.setCanTouch(true);
		tbxExportFilePath.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		tbxExportFilePath.setText(baseFilePath);
		tbxExportFilePath.setPadding(textPadding);
		tbxExportFilePath.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(tbxExportFilePath);
		controls.add(tbxExportFilePath);
		offy -= 0.1f;
		
		btnScreenshotType = new JoglGuiLabel(ff.clone());
		btnScreenshotType.setCanTouch(true);
		btnScreenshotType.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnScreenshotType.setText(screenshotType);
		btnScreenshotType.setPadding(textPadding);
		btnScreenshotType.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnScreenshotType);
		controls.add(btnScreenshotType);
		offy -= 0.1f;
		
		btnExportModelObj = new JoglGuiLabel(ff.clone());
		btnExportModelObj.setCanTouch(true);
		btnExportModelObj.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnExportModelObj.setText("Export Model OBJ");
		btnExportModelObj.setPadding(textPadding);
		btnExportModelObj.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnExportModelObj);
		controls.add(btnExportModelObj);
		offy -= 0.1f;
		
		btnExportModelCsv = new JoglGuiLabel(ff.clone());
		btnExportModelCsv.setCanTouch(true);
		btnExportModelCsv.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnExportModelCsv.setText("Export Model CSV");
		btnExportModelCsv.setPadding(textPadding);
		btnExportModelCsv.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnExportModelCsv);
		controls.add(btnExportModelCsv);	
		offy -= 0.1f;
		
		btnExportModelSvg = new JoglGuiLabel(ff.clone());
		btnExportModelSvg.setCanTouch(true);
		btnExportModelSvg.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnExportModelSvg.setText("Export Model SVG");
		btnExportModelSvg.setPadding(textPadding);
		btnExportModelSvg.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnExportModelSvg);
		controls.add(btnExportModelSvg);
		offy -= 0.1f;
		
		// Statistics buttons exist only for the nets that were supplied; when psen is null the
		// pair button moves up into its slot at 0.35 instead of 0.25.
		if(this.psen != null)
		{
		btnExportTransitionDataCsv = new JoglGuiLabel(ff.clone());
		btnExportTransitionDataCsv.setCanTouch(true);
		btnExportTransitionDataCsv.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnExportTransitionDataCsv.setText("Export Transition Data CSV");
		btnExportTransitionDataCsv.setPadding(textPadding);
		btnExportTransitionDataCsv.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnExportTransitionDataCsv);
		controls.add(btnExportTransitionDataCsv);
		offy -= 0.1f;
		}
		
		if(this.wten != null)
		{
		btnExportTransitionPairDataCsv = new JoglGuiLabel(ff.clone());
		btnExportTransitionPairDataCsv.setCanTouch(true);
		btnExportTransitionPairDataCsv.setRect(colButtonX, offy,colButtonWidth, 0.05f);
		btnExportTransitionPairDataCsv.setText("Export Transition Pair Data CSV");
		btnExportTransitionPairDataCsv.setPadding(textPadding);
		btnExportTransitionPairDataCsv.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnExportTransitionPairDataCsv);
		controls.add(btnExportTransitionPairDataCsv);
		}
		
		bVisible = true;
	}
	
	@Override
	public void Hide(){
		// Removes only the objects this panel added and empties the list, so the next Show
		// rebuilds it from scratch without duplicates.
		for(JoglGuiObject jgo : controls)
			gui.RemoveGuiObject(jgo);
		controls.clear();
		bVisible = false;
	}

	/**
	 * Reports whether the panel changed since the last UpdateScene call; UpdateScene only clears
	 * the flag and does not touch the scene it is given.
	 */
	public boolean ShouldAnimate() { return bUpdateScene; }
	public void UpdateScene(JoglScene scene){
		this.bUpdateScene = false;
	}
	
	/**
	 * Consumes the press when it lands on one of this panel's controls so it doesn't reach the
	 * scene behind; mouseReleased applies the same test.
	 */
	public boolean mousePressed(JoglInputMouseEvent e){
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null && controls.contains(jgo)){
			return true;
		}
		return false;
	}
	
	public boolean mouseReleased(JoglInputMouseEvent e){
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null && controls.contains(jgo)){
			return true;
		}
		return false;
	}
	
	/**
	 * Dispatches by object identity against the button fields; a button that Show did not create
	 * stays null and so never matches a non-null hit.
	 */
	public boolean mouseClicked(JoglInputMouseEvent e){
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null){
			if(jgo == btnExportModelCsv){
				// A failed model CSV write is only printed, and the click is still reported as
				// handled.
				try {
					ExportModelCSV();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				bUpdateScene = true;
				return true;
			}
			if(jgo == btnScreenshotType){
				// These three strings are the only screenshot types offered; the choice arrives
				// later through OnDropDownSelected.
				Vector<String> lst = new Vector<String>();
				lst.add("Screenshot");
				lst.add("Screenshot - HQ");
				lst.add("Cubemap");
				OpenDropDownBox(btnScreenshotType, lst);
				bUpdateScene = true;
				return true;
			}
			if(jgo == btnExportModelObj){
				ExportModelOBJ();
				bUpdateScene = true;
				return true;
			}
			if(jgo == btnExportModelSvg){
				ExportModelSVG();
				bUpdateScene = true;
				return true;
			}
			if(jgo == btnExportTransitionDataCsv){
				ExportDataCSV();
				bUpdateScene = true;
				return true;
			}
			if(jgo == btnExportTransitionPairDataCsv){
				ExportPairDataCSV();
				bUpdateScene = true;
				return true;
			}
			if(jgo == tbxExportFilePath){
				// Editing runs as a separate interaction, and the finished text returns through
				// OnTextInputFinished because this panel is set as its listener.
				JITextboxInput jibt = new JITextboxInput(iman, scene, gui, tbxExportFilePath);
				jibt.listener = this;
				iman.addInteraction(jibt);
				bUpdateScene = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Highlights whichever of this panel's controls is under the pointer and clears the highlight
	 * anywhere else, including over GUI objects that are not this panel's.
	 */
	public void mouseMoved(JoglInputMouseEvent e){
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null){
			if(jgo == btnExportModelCsv){
					highlight(btnExportModelCsv);
			}else if(jgo == btnScreenshotType){
					highlight(btnScreenshotType);
			}else if(jgo == btnExportModelObj){
					highlight(btnExportModelObj);
			}else if(jgo == btnExportModelSvg){
					highlight(btnExportModelSvg);
			}else if(jgo == tbxExportFilePath){
					// The text box can be passed to highlight because JoglGuiTextbox is a
					// JoglGuiLabel.
					highlight(tbxExportFilePath);
			}else if(jgo == btnExportTransitionDataCsv){
					highlight(btnExportTransitionDataCsv);
			}else if(jgo == btnExportTransitionPairDataCsv){
					highlight(btnExportTransitionPairDataCsv);
			}else{
				unHighlight();
			}
		}else{
			unHighlight();
		}
	}
	
	/**
	 * Clears any previous highlight first, so at most one control is highlighted at a time.
	 */
	private void highlight(JoglGuiLabel label){
		unHighlight();
		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;
		bUpdateScene = true;
	}
	
	private void unHighlight(){
		// Asks for a redraw only when something was highlighted, so moving over empty space
		// doesn't keep the scene updating.
		if(highlighted != null){
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}

	@Override
	public void OnTextInputFinished(JITextboxInput jti) {
		// The typed path is saved in Preferences, so Show restores it next time, and it becomes
		// the current export path at once.
		String txt = jti.getText();
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		prefs.put("BaseFilePath", txt);
		JIModelExport.exportFilePath = txt;
	}
	
	/**
	 * Never consumes key presses.
	 */
	public boolean keyPressed(JoglInputKeyEvent evt) {
		return false;
	}
	
	/**
	 * Only one drop-down exists at a time: an open one is closed before a new one is made. An
	 * empty value list opens nothing but still asks for a redraw.
	 */
	private void OpenDropDownBox(JoglGuiLabel label, List<String> vals){
		if(ddbox != null)
			CloseDropDownBox();
		if(!vals.isEmpty())
		{			
			JoglVectord4 pos = label.getRect();
			ddbox = new JIDropdownBox(iman, gui, label, vals);
			ddbox.addDropDownListener(this);
			// Offset by 0.05 in y, the label height set in Show, and as wide as the button column.
			ddbox.setPosition((float) pos.getX(), (float) pos.getY() + 0.05f);
			ddbox.setWidth(0.2f * (float)JoglGuiStyle.textScale);
			ddbox.setTextSize(0.03f);		
			iman.addInteraction(ddbox);
		}
		
		bUpdateScene = true;
	}
	
	private void CloseDropDownBox(){
		// Needs ddbox to be non-null; the box is detached from the interaction manager before it
		// is disposed.
		iman.removeInteraction(ddbox);
		ddbox.Dispose();
		ddbox = null;
	}
	
	@Override
	public void OnDropDownSelected(JIDropdownBox ddb, String val) {
		// Callbacks from any drop-down other than the one currently open are ignored.
		if(ddbox == ddb)
		{
			// A null value still closes the box and rebuilds the panel but leaves the screenshot
			// type unchanged.
			if(val != null){
				if(ddb.getOwner() == btnScreenshotType){
					screenshotType = val;
					JIModelExport.screenshotType = screenshotType;
					btnScreenshotType.setText(val);
				}
			}
			CloseDropDownBox();
			// Hide then Show rebuilds every control, and Show re-reads
			// JIModelExport.screenshotType, so the label updated just above is replaced by a new
			// one with the same text.
			Hide();
			Show();
			bUpdateScene = true;
		}
		
	}
	
	/**
	 * Writes one row of psen statistics per transition of the displayed net, sorted by label. When
	 * the scene is not a PSEN visualization, no rows are added before writing. The file name is
	 * the path text plus .csv, the same name ExportModelCSV and ExportPairDataCSV use.
	 */
	private void ExportDataCSV(){
		String filePath = tbxExportFilePath.getText() + ".csv";
		CSVDataExporter de = new CSVDataExporter(psen);
		if(scene instanceof JoglPSENVisualizationScene)
		{
			JoglPSENVisualizationScene vs = (JoglPSENVisualizationScene)scene;
			Vector<JSOPnTransition> tlst = vs.getPetriNet().getTransitions();
			Collections.sort(tlst, LabelComparatorAscending);
			for(JSOPnTransition t : tlst){
				de.addStatsFor(t,psen);
			}
		}
		try {
			de.WriteToCSV(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each transition id in wten stands for a pair. Its source and target ids are looked up in the
	 * underlying net to build a row name such as "A - B". An id that is not found leaves that side
	 * empty, giving " - B". When the net is not a PetriNetDataSource, every row is named Arc.
	 */
	private void ExportPairDataCSV(){
		String filePath = tbxExportFilePath.getText() + ".csv";
		CSVDataExporter de = new CSVDataExporter(wten);
		if(scene instanceof JoglPSENVisualizationScene)
		{
			JoglPSENVisualizationScene vs = (JoglPSENVisualizationScene)scene;
			JSOPetriNet pnet = vs.getPetriNet();
			INetDataSource inds = pnet.getPetriNet();
			PetriNetDataSource pnds = null;
			if(inds instanceof PetriNetDataSource)
				pnds = (PetriNetDataSource)inds;
			Vector<String> tlst = new Vector<String>(wten.getTransitions());
			for(String t : tlst){
				String sourceId = TransitionPair.getSourceId(t);
				String targetId = TransitionPair.getTargetId(t);
				if(pnds != null)
				{
					String sLabel = "";
					String tLabel = "";									
					Transition tsource = getFromNet(pnds, sourceId);
					if(tsource != null)
						sLabel = tsource.getLabel();
					Transition ttarget = getFromNet(pnds, targetId);
					if(ttarget != null)
						tLabel = ttarget.getLabel();					
					de.addStatsFor(sLabel + " - " + tLabel, t, wten);
				}else{
					de.addStatsFor("Arc", t, wten);
				}
			}
		}
		try {
			de.WriteToCSV(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search comparing each transition's local ID as a string, returning the first match or
	 * null. It is called twice per pair, so the pair export costs about pairs times transitions
	 * comparisons.
	 */
	private Transition getFromNet(PetriNetDataSource pnds, String tId)
	{
		for(Transition t : pnds.getAllTransitions())
		{
			if(t.getLocalID().toString().equals(tId))
				return t;
		}
		return null;
	}
	
	/**
	 * Orders by String.compareTo, which compares UTF-16 code units, so "Z" sorts before "a".
	 * Labels must be non-null, or the sort throws NullPointerException.
	 */
	public static Comparator<JSOPnTransition> LabelComparatorAscending  = new Comparator<JSOPnTransition>() {
		@Override
		public int compare(JSOPnTransition te1, JSOPnTransition te2) { return te1.getLabel().compareTo(te2.getLabel()); }
	};
	
	/**
	 * The scene is first collected into OBJ objects in memory, and that writer is closed before
	 * the SVG renderer uses it together with the camera and GUI, the same order ExportModelOBJ
	 * follows before reading objList.
	 */
	private void ExportModelSVG(){
		String svgFilePath = tbxExportFilePath.getText() + ".svg";
		
		OBJObjectWriter oow = new OBJObjectWriter();
		SceneExporter.Export(oow, scene);
		oow.Close();
		SVGSceneRenderer.RenderSceneToSVGFile(svgFilePath, cam, gui, oow);
		
	}
	
	
	/**
	 * Writes the OBJ and MTL files side by side under the same base path. The material library is
	 * filled first, then each object collected from the scene is written in objList order, and
	 * both writers are closed at the end.
	 */
	private void ExportModelOBJ(){
		String objFilePath = tbxExportFilePath.getText() + ".obj";
		String mtlFilePath = tbxExportFilePath.getText() + ".mtl";
		
		OBJWriter out = new OBJWriter();
		MTLWriter outmtl = new MTLWriter();
		
		System.out.println("Exporting model to : " + objFilePath);
		System.out.println("Exporting model materials to : " + mtlFilePath);
		
		out.Open(objFilePath);
		outmtl.Open(mtlFilePath);
		
		// the material library is referenced relative to the OBJ file
		out.WriteMtlLib(new File(mtlFilePath).getName());
		exportBaseMaterials(outmtl);
		
		OBJObjectWriter oow = new OBJObjectWriter();
		SceneExporter.Export(oow, scene);
		oow.Close();
		for(OBJObject oo : oow.objList){
			out.WriteNewObject(oo);
		}
		
		out.Close();
		outmtl.Close();
		
	}
	
	/**
	 * Writes a fixed palette of materials, each with the same properties in the same order. In MTL
	 * terms, d 1.0 is opaque and illum 0 is flat color with ambient off. Only ModelPedestal
	 * differs: d 0.3 makes it mostly see-through, and illum 9 selects the transparent glass model.
	 */
	private void exportBaseMaterials(MTLWriter outmtl){
		
		outmtl.WriteNewMaterial("ModelElementBlack");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,0);
		outmtl.WriteDiffuseColor(0,0,0);
		outmtl.WriteSpecularColor(0,0,0);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("ModelElementWhite");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);
		outmtl.WriteDiffuseColor(1,1,1);
		outmtl.WriteSpecularColor(1,1,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("ModelPedestal");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);
		outmtl.WriteDiffuseColor(1,1,1);
		outmtl.WriteSpecularColor(1,1,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(0.3);
		outmtl.WriteIlluminationModel(9);
		
		outmtl.WriteNewMaterial("CohortWhite");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);
		outmtl.WriteDiffuseColor(1,1,1);
		outmtl.WriteSpecularColor(1,1,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortBlack");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,0);
		outmtl.WriteDiffuseColor(0,0,0);
		outmtl.WriteSpecularColor(0,0,0);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortRed");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,0,0);
		outmtl.WriteDiffuseColor(1,0,0);
		outmtl.WriteSpecularColor(1,0,0);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortGreen");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,1,0);
		outmtl.WriteDiffuseColor(0,1,0);
		outmtl.WriteSpecularColor(0,1,0);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortBlue");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,1);
		outmtl.WriteDiffuseColor(0,0,1);
		outmtl.WriteSpecularColor(0,0,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortYellow");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,0);
		outmtl.WriteDiffuseColor(1,1,0);
		outmtl.WriteSpecularColor(1,1,0);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortCyan");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,1,1);
		outmtl.WriteDiffuseColor(0,1,1);
		outmtl.WriteSpecularColor(0,1,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortMagenta");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,0,1);
		outmtl.WriteDiffuseColor(1,0,1);
		outmtl.WriteSpecularColor(1,0,1);
		outmtl.WriteEmissiveColor(0,0,0);
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
	}
	
	/**
	 * Writes the root subnet's layout as CSV, with a running index in the unnamed first column and
	 * positions given as X and Z, leaving out Y.
	 */
	public void ExportModelCSV() throws IOException {
		String filePath = tbxExportFilePath.getText() + ".csv";
		System.out.println("Exporting model to : " + filePath);
		FileOutputStream fos = new FileOutputStream(filePath);
		Writer out = new OutputStreamWriter(fos, "UTF8");
		out.write(",NodeType,Label,xPos,yPos\r\n");
		
		// NodeType: 1 visible transition, 2 invisible transition, 3 place, 4 edge, 5 edge point
		int i=1;
		// Throws ClassCastException unless the scene is a JoglModelScene.
		JoglModelScene jms = (JoglModelScene)scene;
		Vector<JoglSceneObject> lst = jms.getPetriNet().getRootSubNet().getElements();
		// Elements of any other type are skipped and take no index.
		for(JoglSceneObject jso : lst){
			if(jso instanceof JSOPnTransition)
			{
				JSOPnTransition t = (JSOPnTransition)jso;
				// Invisibility is read from the wrapped orgTransition, not from the scene object.
				if(t.orgTransition.isInvisible())
				{
					out.write("" + i + ",2," + t.getLabel() + "," + t.getPosition().getX() + "," + t.getPosition().getZ() + "\r\n");
				}else{
					out.write("" + i + ",1," + t.getLabel() + "," + t.getPosition().getX() + "," + t.getPosition().getZ() + "\r\n");
				}
				i++;
				continue;
			}
			if(jso instanceof JSOPnPlace)
			{
				JSOPnPlace t = (JSOPnPlace)jso;
				// Places take their label from the wrapped orgPlace rather than from the scene
				// object.
				out.write("" + i + ",3," + t.orgPlace.getLabel() + "," + t.getPosition().getX() + "," + t.getPosition().getZ() + "\r\n");
				i++;
				continue;
			}
			if(jso instanceof JSOPnEdge)
			{
				JSOPnEdge t = (JSOPnEdge)jso;
				// An edge row carries 0,0 and is followed by one row per bend point, so points
				// belong to the nearest edge row above them: a transition followed by an edge with
				// two points gives indices 1, 2, 3 and 4.
				out.write("" + i + ",4,Edge," + 0 + "," + 0  + "\r\n");
				i++;
				for(JoglVectord3 v : t.getPoints())
				{
					out.write("" + i + ",5,EdgePoint," + v.getX() + "," + v.getZ()  + "\r\n");
					i++;
				}
				continue;
			}			
		}
		
		out.close();
	}
	
	
	
	

}
