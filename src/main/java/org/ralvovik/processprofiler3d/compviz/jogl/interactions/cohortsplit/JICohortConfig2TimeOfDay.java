/*
 * Builds and runs a modal panel for defining, or editing, a cohort that groups cases by the hour
 * of a chosen time attribute. The GUI controls are built lazily by the first UpdateScene call, and
 * every control is also kept in a list so Dispose can remove them all. A 24-bin histogram shows
 * cases per hour for the chosen attribute. A scratch classifier holding one "Selected" cohort
 * counts how many cases the current bounds include and exclude, and it is refreshed after
 * attribute changes, checkbox toggles and valid time edits. Add stores resultCohort from the
 * controls, Cancel keeps the edited definition, and both end in Close, which tears down the panel
 * and its parent.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiCheckBox;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiHistogram;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IDropDownListener;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.ITextboxInputListener;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDropdownBox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInput;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInputNumeric;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortTimeOfDay;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinition;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionTimeOfDay;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Mouse handlers consume left-button events over the panel so they do not reach what lies behind
 * it, and the panel listens to its own numeric text boxes and attribute dropdown.
 */
public class JICohortConfig2TimeOfDay extends JICohortConfig2Panel implements ITextboxInputListener, IDropDownListener
{
	private JoglGuiLabel btnNoCohort, btnTotalAll;
	private JoglGuiLabel btnAttribute;
	private JoglGuiTextbox btnCohortName;
	private JoglGuiTextbox btnStartTime, btnEndTime;
	private JoglGuiLabel btnAdd, btnCancel;
	private JoglGuiColoredRect background;
	/**
	 * Every object handed to gui.AddGuiObject in Init is also added here, which is what lets
	 * Dispose remove the whole panel.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	
	/**
	 * The one control currently drawn in the highlight colour, or null; unHighlight restores it.
	 */
	private JoglGuiLabel highlighted = null;
	private JIDropdownBox ddbox = null;
	/**
	 * True until Init has run once from UpdateScene; Init clears it as its last step.
	 */
	private boolean bInit = true;	
	
	/**
	 * Read only for the number in the default cohort name.
	 */
	private CohortClassifier mycc = null;
	/**
	 * Scratch classifier holding only the "Selected" cohort; replaced by a new instance whenever
	 * the attribute changes.
	 */
	private CohortClassifier testcc = null;
	private XLog mylog;
	private LogAnalyser la = null;
	/**
	 * Set when either time box holds an out-of-range value, and blocks the Add button; it starts
	 * false because the default bounds 0 and 1 are valid.
	 */
	private boolean bHasError = false;
	
	private JoglGuiCheckBox cbxStartIncl, cbxEndIncl;
	
	private JoglGuiHistogram guiHist;
	
	/**
	 * When non-null, the panel edits this definition: it prefills the fields, its attribute takes
	 * precedence, its children are carried into the result, and Cancel returns it unchanged.
	 */
	private CohortDefinition forcedDef = null;
	
	public JICohortConfig2TimeOfDay(JoglInteractionManager iman,
			JoglScene scene, JSOGraphicalUserInterface gui,
			CohortClassifier cc, XLog log, JICohortConfig2 jicc, CohortDefinition def)
	{
		super(iman, scene, gui, jicc);
		mycc = cc;
		mylog = log;
		la = new LogAnalyser(mylog);
		
		forcedDef = def;
		
		// The attribute dropdown opened by this panel is given level -201.
		setZLevel(-200.0f);
	}
	
	@Override
	public void Init()
	{
		// Glyph and checkbox widths are divided by the aspect ratio; at aspect 2 a 0.05 high glyph
		// is 0.025 wide in GUI units.
		float aspect = (float)gui.getAspect();
		
		FontFormat ff = new FontFormat();
		ff.width = 0.05f / aspect;
		ff.height = 0.05f;
		ff.align = ff.ALIGN_CENTER;
		ff.setColor(1.0f, 1.0f, 1.0f);
		
		FontFormat ff2 = new FontFormat();
		ff2.width = 0.05f / aspect;
		ff2.height = 0.05f;
		ff2.align = ff2.ALIGN_LEFT;
		ff2.setColor(1.0f, 1.0f, 1.0f);
		
		FontFormat ff3 = new FontFormat();
		ff3.width = 0.05f / aspect;
		ff3.height = 0.05f;
		ff3.align = ff3.ALIGN_RIGHT;
		ff3.setColor(1.0f, 1.0f, 1.0f);
		
		float textPadding = 0.005f;
		float textPadding2 = 0.01f;
		
		background = new JoglGuiColoredRect();
		background.setCanTouch(true);
		// The background spans x from -0.25 to 0.25 and y from -0.5 up to 0.625, which is exactly
		// the top of the header at 0.575 + 0.05.
		background.setRect(-0.25f, -0.5f, 0.5f, 1.1250f);
		background.setColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(background);
		controls.add(background);
		
		JoglGuiLabel lblHeader = new JoglGuiLabel(ff.clone());
		lblHeader.setRect(-0.25f, 0.575f, 0.5f, 0.05f);
		lblHeader.setText("Add Time Of Day Cohort");
		lblHeader.setPadding(textPadding);
		lblHeader.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(lblHeader);
		controls.add(lblHeader);
		
		btnNoCohort = new JoglGuiLabel(ff2.clone());
		btnNoCohort.setRect(-0.225f, -0.375f, 0.2f, 0.05f);
		btnNoCohort.setText("No Cohort");
		btnNoCohort.setPadding(textPadding2);
		btnNoCohort.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(btnNoCohort);
		controls.add(btnNoCohort);

		btnTotalAll = new JoglGuiLabel(ff2.clone());
		btnTotalAll.setRect(0.025f, -0.375f, 0.2f, 0.05f);
		btnTotalAll.setText("Total");
		btnTotalAll.setPadding(textPadding2);
		btnTotalAll.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(btnTotalAll);
		controls.add(btnTotalAll);

		String prefAttrib = getPreferredAttribute();
		
		btnAttribute = new JoglGuiLabel(ff.clone());
		btnAttribute.setCanTouch(true);
		btnAttribute.setRect(-0.225f, 0.425f, 0.45f, 0.05f);
		btnAttribute.setText(prefAttrib);
		btnAttribute.setPadding(textPadding);
		btnAttribute.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnAttribute);
		controls.add(btnAttribute);

		btnCohortName = new JoglGuiTextbox(ff.clone());
		btnCohortName.setCanTouch(true);
		btnCohortName.setRect(-0.225f, 0.35f, 0.45f, 0.05f);
		// A new cohort is named after the classifier's count plus one, so with 3 cohorts the box
		// shows "Cohort4".
		if (forcedDef == null)
			btnCohortName.setText("Cohort" + (mycc.getNumCohorts()+1));
		else
			btnCohortName.setText(forcedDef.name);
		btnCohortName.setPadding(textPadding);
		btnCohortName.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnCohortName);
		controls.add(btnCohortName);
		
		JoglGuiLabel lbl = new JoglGuiLabel(ff.clone());
		lbl.setRect(-0.225f, 0.15f, 0.2f, 0.05f);
		lbl.setText("Start Time (Hour)");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);

		lbl = new JoglGuiLabel(ff.clone());
		lbl.setRect(-0.225f, 0.05f, 0.2f, 0.05f);
		lbl.setText("End Time (Hour)");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);

		lbl = new JoglGuiLabel(ff.clone());
		lbl.setRect(0.075f, 0.25f, 0.15f, 0.05f);
		lbl.setText("Inclusive");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);

		btnStartTime = new JoglGuiTextbox(ff.clone());
		btnStartTime.setCanTouch(true);
		btnStartTime.setRect(-0.025f, 0.15f, 0.1f, 0.05f);
		// Bounds and inclusivity are prefilled only from a time-of-day definition; otherwise the
		// boxes default to hours 0 and 1 and the checkboxes keep their initial state.
		if (forcedDef != null && forcedDef instanceof CohortDefinitionTimeOfDay)
		{
			CohortDefinitionTimeOfDay cdtod = (CohortDefinitionTimeOfDay)forcedDef;
			btnStartTime.setText(""+cdtod.startTime);
		}
		else
			btnStartTime.setText("0");
		btnStartTime.setPadding(textPadding);
		btnStartTime.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnStartTime);
		controls.add(btnStartTime);
		
		btnEndTime = new JoglGuiTextbox(ff.clone());
		btnEndTime.setCanTouch(true);
		btnEndTime.setRect(-0.025f, 0.05f, 0.1f, 0.05f);
		if (forcedDef != null && forcedDef instanceof CohortDefinitionTimeOfDay)
		{
			CohortDefinitionTimeOfDay cdtod = (CohortDefinitionTimeOfDay)forcedDef;
			btnEndTime.setText(""+cdtod.endTime);
		}
		else
			btnEndTime.setText("1");
		btnEndTime.setPadding(textPadding);
		btnEndTime.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnEndTime);
		controls.add(btnEndTime);

		float cbxWidth = 0.035f/aspect;

		cbxStartIncl = new JoglGuiCheckBox();
		cbxStartIncl.setCanTouch(true);
		// Centred on x = 0.15, the middle of the "Inclusive" label (0.075 + 0.15 / 2).
		cbxStartIncl.setRect(0.15f-cbxWidth*0.5f, 0.1575f, cbxWidth, 0.035f);
		cbxStartIncl.setLineDims(0.0025f/aspect, 0.0025f);
		cbxStartIncl.setColor(JoglColor3.WHITE);
		cbxStartIncl.setBackColor(JoglGuiStyle.backColor);
		if (forcedDef != null && forcedDef instanceof CohortDefinitionTimeOfDay)
		{
			CohortDefinitionTimeOfDay cdtod = (CohortDefinitionTimeOfDay)forcedDef;
			cbxStartIncl.setChecked(cdtod.bInclStart);
		}
		
		gui.AddGuiObject(cbxStartIncl);
		controls.add(cbxStartIncl);
		
		cbxEndIncl = new JoglGuiCheckBox();
		cbxEndIncl.setCanTouch(true);
		cbxEndIncl.setRect(0.15f-cbxWidth*0.5f, 0.0575f, cbxWidth, 0.035f);
		cbxEndIncl.setLineDims(0.0025f/aspect, 0.0025f);
		cbxEndIncl.setColor(JoglColor3.WHITE);
		cbxEndIncl.setBackColor(JoglGuiStyle.backColor);
		if (forcedDef != null && forcedDef instanceof CohortDefinitionTimeOfDay)
		{
			CohortDefinitionTimeOfDay cdtod = (CohortDefinitionTimeOfDay)forcedDef;
			cbxEndIncl.setChecked(cdtod.bInclEnd);
		}
		gui.AddGuiObject(cbxEndIncl);
		controls.add(cbxEndIncl);
		
		btnAdd = new JoglGuiLabel(ff.clone());
		btnAdd.setCanTouch(true);
		btnAdd.setRect(-0.225f, -0.475f, 0.2f, 0.05f);
		btnAdd.setText("Add");
		btnAdd.setPadding(textPadding);
		btnAdd.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnAdd);
		controls.add(btnAdd);
		
		btnCancel = new JoglGuiLabel(ff.clone());
		btnCancel.setCanTouch(true);
		btnCancel.setRect(0.025f, -0.475f, 0.2f, 0.05f);
		btnCancel.setText("Cancel");
		btnCancel.setPadding(textPadding);
		btnCancel.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnCancel);
		controls.add(btnCancel);
		
		guiHist = new JoglGuiHistogram(gui);
		guiHist.setColor(JoglColor3.RED);
		guiHist.setRect(-0.225f, -0.2f, 0.45f, 0.15f);
		gui.AddGuiObject(guiHist);
		controls.add(guiHist);
		
		// The three axis labels share one rect under the histogram and differ only in alignment,
		// giving 00:00 at the left edge, 12:00 in the middle and 24:00 at the right.
		lbl = new JoglGuiLabel(ff2.clone());
		lbl.setRect(-0.225f, -0.255f, 0.45f, 0.05f);
		lbl.setText("00:00");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);
		
		lbl = new JoglGuiLabel(ff.clone());
		lbl.setRect(-0.225f, -0.255f, 0.45f, 0.05f);
		lbl.setText("12:00");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);
		
		lbl = new JoglGuiLabel(ff3.clone());
		lbl.setRect(-0.225f, -0.255f, 0.45f, 0.05f);
		lbl.setText("24:00");
		lbl.setPadding(textPadding);
		lbl.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lbl);
		controls.add(lbl);
		
		// Must come after every control exists, since it fills the histogram and reads the
		// attribute, times and checkboxes; it also creates testcc before updateLists first uses
		// it.
		updatedAttribute();
		
		bInit = false;
	}
	
	/**
	 * Picks the shared preferred attribute, overridden by the edited definition's attribute. If
	 * that is not valid for this log, it falls back to the first alphabetically sorted available
	 * attribute, or "" when the log has none.
	 */
	private String getPreferredAttribute()
	{
		String prefAttrib = JISplitCohorts.preferredAttribute;
		
		if (forcedDef != null)
		{
			prefAttrib = forcedDef.attrName;
		}
		
		if (!ClassificationCohortTimeOfDay.isValidAttribute(la, prefAttrib))
		{
			Vector<String> attrs = getAttributes();
			if (!attrs.isEmpty())
				prefAttrib = attrs.firstElement();
			else
				prefAttrib = "";
		}
		
		return prefAttrib;
	}
	
	@Override
	public void Dispose()
	{
		for (JoglGuiObject jgo : controls)
			gui.RemoveGuiObject(jgo);
	}
	
	/**
	 * Redraw flag: set by any visible change, reported by ShouldAnimate and cleared at the end of
	 * UpdateScene.
	 */
	private boolean bUpdateScene = false;
	@Override
	public boolean ShouldAnimate()
	{
		return bUpdateScene;
	}
	
	@Override
	public void UpdateScene(JoglScene scene)
	{
		// Controls are built on the first scene update rather than in the constructor.
		if (bInit)
			Init();
		
		bUpdateScene = false;
	}
	
	private String getCohortName()
	{
		return btnCohortName.getText();
	}
	
	private int getStartTime()
	{
		// Non-digit characters are dropped before parsing, so "-3" reads as 3 and an empty or all
		// non-digit box reads as -1, which is out of range.
		String startTimeStr = cleanString(btnStartTime.getText());
		if (startTimeStr.isEmpty())
			return -1;
		return Integer.parseInt(startTimeStr);
	}
	/**
	 * Same digit-only rule as getStartTime.
	 */
	private int getEndTime()
	{
		String endTimeStr = cleanString(btnEndTime.getText());
		if (endTimeStr.isEmpty())
			return -1;
		return Integer.parseInt(endTimeStr);
	}
	/**
	 * Keeps only the digit characters, so "1a2" becomes "12" and "" or "ab" becomes "".
	 */
	private String cleanString(String valueStr)
	{
		String timeStr = "";
		for (int i=0;i<valueStr.length();i++)
		{
			char c = valueStr.charAt(i);
			if (Character.isDigit(c))
				timeStr += c;
		}
		return timeStr;
	}
	
	private boolean includeStart()
	{
		return cbxStartIncl.getChecked();
	}
	private boolean includeEnd()
	{
		return cbxEndIncl.getChecked();
	}
	/**
	 * Valid hours run from 0 to 24 inclusive; an empty box reads as -1 and fails.
	 */
	private boolean hasValidStartTime()
	{
		return (getStartTime() >= 0 && getStartTime() <= 24);
	}
	private boolean hasValidEndTime()
	{
		return (getEndTime() >= 0 && getEndTime() <= 24);
	}
	
	/**
	 * The sorted copy gives the dropdown alphabetical order and a fixed first element for the
	 * fallback in getPreferredAttribute.
	 */
	private Vector<String> getAttributes()
	{
		Vector<String> lst = new Vector<String>(ClassificationCohortTimeOfDay.getAvailableAttributes(la));
		Collections.sort(lst);
		return lst;
	}
	
	/**
	 * Controls not listed here, such as the checkboxes and histogram, lie inside the background
	 * rect, so a press on them is still consumed through the background test.
	 */
	public boolean mousePressed(JoglInputMouseEvent e)
	{
		if (e.getButton() == 1)
		{
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			if (jgos.contains(btnCohortName))
			{
				return true;
			}
			else if (jgos.contains(btnAttribute))
			{
				return true;
			}
			else if (jgos.contains(btnStartTime))
				return true;
			else if (jgos.contains(btnEndTime))
				return true;
			else if (jgos.contains(btnAdd))
				return true;
			else if (jgos.contains(btnCancel))
				return true;
			else if (jgos.contains(background))
				return true;
		}
		return false;
	}
	
	public boolean mouseReleased(JoglInputMouseEvent e)
	{
		if (e.getButton() == 1)
		{
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			if (jgos.contains(btnCohortName))
			{
				// The name box gets a plain text input with no listener, so renaming triggers no
				// validation or recount.
				JITextboxInput jibt = new JITextboxInput(iman, scene, gui, btnCohortName);
				iman.addInteraction(jibt);
				return true;
			}
			else if (jgos.contains(btnAttribute))
			{
				return true;
			}
			else if (jgos.contains(btnStartTime))
			{
				// Time boxes use numeric input and report back through OnTextInputFinished, which
				// validates and recounts.
				JITextboxInput jibt = new JITextboxInputNumeric(iman, scene, gui, btnStartTime);
				jibt.listener = this;
				iman.addInteraction(jibt);
				return true;
			}
			else if (jgos.contains(btnEndTime))
			{
				JITextboxInput jibt = new JITextboxInputNumeric(iman, scene, gui, btnEndTime);
				jibt.listener = this;
				iman.addInteraction(jibt);
				return true;
			}
			else if (jgos.contains(btnAdd))
			{
				// While a time is invalid, Add does nothing and the panel stays open.
				if (!bHasError)
				{
					AddCohort();
					Close();
				}
				return true;
			}
			else if (jgos.contains(btnCancel))
			{
				// When editing, Cancel hands back the original definition so the caller keeps it;
				// for a new cohort resultCohort is left as it was.
				if (forcedDef != null)
					this.resultCohort = forcedDef;
				Close();
				return true;
			}
			else if (jgos.contains(background))
				return true;
		}
		return false;
	}
	
	public boolean mouseClicked(JoglInputMouseEvent e)
	{
		if (e.getButton() == 1)
		{
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			// The dropdown opens on click; the release on the same label only consumes the event.
			if (jgos.contains(btnAttribute))
			{
				OpenDropDownBox(btnAttribute, getAttributes());
				return true;
			}
			else if (jgos.contains(cbxStartIncl))
			{
				// The box is toggled before the recount so the counts and histogram selection
				// reflect the new flag.
				cbxStartIncl.setChecked(!cbxStartIncl.getChecked());
				updateLists();
				bUpdateScene = true;
				return true;
			}
			else if (jgos.contains(cbxEndIncl))
			{
				cbxEndIncl.setChecked(!cbxEndIncl.getChecked());
				updateLists();
				bUpdateScene = true;
				return true;
			}
		}
		return false;
	}
	
	public void AddCohort()
	{
		// Built from the controls' current values, so it depends on the time boxes having passed
		// validation, which the Add handler enforces through bHasError.
		resultCohort = new CohortDefinitionTimeOfDay(getCohortName(), btnAttribute.getText(), getStartTime(), getEndTime(), includeStart(), includeEnd());
		if (forcedDef != null) // should add any children
		{
			// The edited definition's children are added by reference to the new definition.
			for (CohortDefinition cd : forcedDef.children)
				resultCohort.children.add(cd);
		}
	}
	
	public void mouseMoved(JoglInputMouseEvent e)
	{
		// Only the six editable or clickable controls highlight; hovering anything else, or
		// nothing, restores the previous one.
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if (jgo != null)
		{
			if (jgo == btnCohortName)
				highlight(btnCohortName);
			else if (jgo == btnAttribute)
				highlight(btnAttribute);
			else if (jgo == btnStartTime)
				highlight(btnStartTime);
			else if (jgo == btnEndTime)
				highlight(btnEndTime);
			else if (jgo == btnAdd)
				highlight(btnAdd);
			else if (jgo == btnCancel)
				highlight(btnCancel);
			else
				unHighlight();
		}
		else
			unHighlight();
	}
	
	private void highlight(JoglGuiLabel label)
	{
		// Clearing first restores the previously highlighted control, so at most one control is
		// highlighted at a time.
		unHighlight();
		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;
		
		bUpdateScene = true;
	}
	
	private void unHighlight()
	{
		if (highlighted != null)
		{
			highlighted.setBackColor(JoglGuiStyle.backColor);
			
			// Applied after the back colour reset so an invalid time box stays red once the
			// pointer leaves it.
			if (highlighted == btnStartTime && !hasValidStartTime())
				highlighted.setBackColor(JoglColor3.RED);

			if (highlighted == btnEndTime && !hasValidEndTime())
				highlighted.setBackColor(JoglColor3.RED);
			
			highlighted = null;
			bUpdateScene = true;
		}
	}
	
	/**
	 * Any open dropdown is closed first. With an empty list, no box opens, but a redraw is still
	 * requested. The box is placed at the label's position shifted up by 0.05, the label's own
	 * height.
	 */
	private void OpenDropDownBox(JoglGuiLabel label, List<String> vals)
	{
		if (ddbox != null)
			CloseDropDownBox();
		
		if (!vals.isEmpty())
		{
			JoglVectord4 pos = label.getRect();
			
			ddbox = new JIDropdownBox(iman, gui, label, vals);
			ddbox.setZLevel(-201.0f);
			ddbox.addDropDownListener(this);
			ddbox.setPosition((float)pos.getX(), (float)pos.getY()+0.05f);
			ddbox.setWidth(0.45f);
			ddbox.setTextSize(0.03f);
			
			iman.addInteraction(ddbox);
		}
		
		bUpdateScene = true;
	}
	
	/**
	 * Requires an open dropdown, since ddbox is used without a null check.
	 */
	private void CloseDropDownBox()
	{
		iman.removeInteraction(ddbox);
		ddbox.Dispose();
		ddbox = null;
	}

	@Override
	public void OnDropDownSelected(JIDropdownBox ddb, String val)
	{
		// Events from a box other than the open one are ignored. A null value closes the box
		// without changing the attribute.
		if (ddbox == ddb)
		{
			if (val != null)
			{
				if (ddb.getOwner() == btnAttribute)
				{
					btnAttribute.setText(val);
					
					updatedAttribute();
				}
				
			}
			CloseDropDownBox();
			bUpdateScene = true;
		}
	}

	/**
	 * Does nothing when the log has no time attributes.
	 */
	public void updateLists()
	{
		if (getAttributes().isEmpty())
		{
			return;
		}
		
		// Removing first keeps "Selected" as the classifier's only cohort, so its cases land under
		// key 0.
		testcc.removeCohort("Selected");
		testcc.addCohort(new CohortDefinitionTimeOfDay("Selected", btnAttribute.getText(), getStartTime(), getEndTime(), includeStart(), includeEnd()));
		
		int selStart = getStartTime();
		int selEnd = getEndTime();
		// The bounds are shifted to match the hourly bins built in getHistogram, where bin i runs
		// from hour i inclusive to i+1 exclusive. For example, 8 exclusive to 17 inclusive becomes
		// a selection of 9 to 18, and the default 0 inclusive to 1 exclusive stays 0 to 1.
		if (!includeStart())
			selStart++;
		if (includeEnd())
			selEnd++;
		
		guiHist.setSelection(selStart, selEnd);
		
		// Key -1 counts cases matched by no cohort and key 0 counts cases in "Selected", the only
		// cohort added here; an absent key counts 0.
		HashMap<Integer,Integer> histogram = testcc.getCohortCaseHistogram(mylog);
		int excluded = 0;
		int included = 0;
		if (histogram.containsKey(-1))
			excluded = histogram.get(-1);
		if (histogram.containsKey(0))
			included = histogram.get(0);
		btnNoCohort.setText("Excluded (" + excluded + ")");
		btnTotalAll.setText("Included (" + included + ")");
	}
	
	@Override
	public void Close()
	{
		// Saving the attribute makes it the starting choice for the next panel of this kind.
		JISplitCohorts.preferredAttribute = btnAttribute.getText();
		
		// Controls are removed and this interaction is unregistered before the parent panel is
		// closed.
		Dispose();
		iman.removeInteraction(this);
		parent.Close();
	}

	private void updatedAttribute()
	{
		// A fresh classifier drops the previous "Selected" cohort, and the histogram is recomputed
		// because the hourly bins depend on the attribute.
		testcc = new CohortClassifier();
		
		Vector<Integer> hist = getHistogram(mylog);
		guiHist.setHistogram(hist);
		
		updateLists();
	}
	
	@Override
	public void OnTextInputFinished(JITextboxInput jti)
	{
		// Check for correct time
		if (jti.getLabel() == btnStartTime)
		{
			if (!hasValidStartTime())
				btnStartTime.setBackColor(JoglColor3.RED);
			else
				btnStartTime.setBackColor(JoglGuiStyle.backColor);
		}
		if (jti.getLabel() == btnEndTime)
		{
			if (!hasValidEndTime())
				btnEndTime.setBackColor(JoglColor3.RED);
			else
				btnEndTime.setBackColor(JoglGuiStyle.backColor);
		}
		
		
		// The error flag covers both boxes, not only the one just edited, and counts are refreshed
		// only when both are valid.
		bHasError = !(hasValidStartTime() && hasValidEndTime());
		if (!bHasError)
			updateLists();
	}
	
	private Vector<Integer> getHistogram(XLog l)
	{
		Vector<Integer> lst = new Vector<Integer>();
		// With no usable attribute, 24 zero bins are returned so the histogram still has its full
		// width.
		if (getAttributes().isEmpty())
		{
			for (int i=0;i<24;i++)
				lst.add(0);
		}
		else
		{
			CohortClassifier xcc = new CohortClassifier();
			for (int i=0;i<24;i++)
			{
				// One cohort per hour, bin i covering hour i inclusive to hour i+1 exclusive, so
				// the 24 bins cover hours 0 to 24.
				xcc.addCohort(new ClassificationCohortTimeOfDay("Test " + i, btnAttribute.getText(), i, i+1, true, false));
			}
			HashMap<Integer,Integer> map = xcc.getCohortCaseHistogram(l);
			for (int i=0;i<24;i++)
			{
				// Indices follow insertion order 0..23, so bin i lines up with hour i; an hour
				// with no cases is not in the map and counts 0.
				if (map.containsKey(i))
					lst.add(map.get(i));
				else
					lst.add(0);
			}
		}
		
		return lst;
	}
}
