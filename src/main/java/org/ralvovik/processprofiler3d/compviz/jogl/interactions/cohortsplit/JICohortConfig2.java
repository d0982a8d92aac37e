/*
 * Lets the user pick the kind of one cohort and edit its definition, then hands the result back to
 * the cohort configuration panel. On the first UpdateScene it builds a chooser panel: a
 * background, a title, one button per entry of KINDS and Cancel. In edit mode it skips the chooser
 * and opens the editor for the given definition's type. OpenEditor removes the chooser and
 * registers an editor interaction: JICohortConfig2TimeOfDay for time of day, and the inner
 * AttributeCohortEditor otherwise. The editor stores its definition in resultCohort and calls
 * Close here, which adds it to the classifier, unregisters this interaction and brings
 * JICohortConfig back.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IDropDownListener;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDropdownBox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInput;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInputNumeric;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortIntRange;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortLiteral;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortTimeOfDay;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinition;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionIntRange;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Adds or edits one cohort for JICohortConfig: offers the kinds of cohort (literal value, integer
 * range, time of day) and opens the editor of the chosen kind, or in edit mode the editor of the
 * given definition at once. When the editor closes, its definition is added under the parent
 * cohort (top level without one) and the configuration panel comes back.
 */
public class JICohortConfig2 extends JoglGuiInteraction {
	/**
	 * The order matters: button i of kindButtons shows KINDS[i], and mouseClicked maps a button
	 * back to its kind through indexOf.
	 */
	private static final String[] KINDS = { ClassificationCohortLiteral.classifierName, ClassificationCohortIntRange.classifierName,
			ClassificationCohortTimeOfDay.classifierName };

	private JoglInteractionManager iman;
	private JoglScene scene;
	private CohortClassifier mycc;
	private XLog mylog;
	private JICohortConfig parent;
	/**
	 * Null in add mode. Otherwise the editor is pre-filled from this definition, carries its
	 * children over on Add, and on Cancel hands it back as the result, so Close adds it again.
	 */
	private CohortDefinition forcedDef;
	/**
	 * Compared with each cohort's name in AddCohort. If no cohort has this name, including when it
	 * is null, the definition goes in at top level.
	 */
	private String parentCohortName;
	/**
	 * Set by OpenEditor. Close reads its resultCohort, so it stays null if the chooser is
	 * cancelled before any editor opens.
	 */
	private JICohortConfig2Panel panel = null;
	/**
	 * UpdateScene runs repeatedly, so this flag makes sure the chooser is built only once.
	 */
	private boolean bInit = true;
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	private Vector<JoglGuiLabel> kindButtons = new Vector<JoglGuiLabel>();
	private JoglGuiLabel btnCancel;

	/**
	 * Add mode: with no definition to edit, the chooser is shown first.
	 */
	public JICohortConfig2(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, CohortClassifier cc, XLog log,
			JICohortConfig parent, String parentCohortName) {
		this(iman, scene, gui, cc, log, parent, null, parentCohortName);
	}

	public JICohortConfig2(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, CohortClassifier cc, XLog log,
			JICohortConfig parent, CohortDefinition def, String parentCohortName) {
		super(gui);
		this.iman = iman;
		this.scene = scene;
		mycc = cc;
		mylog = log;
		this.parent = parent;
		forcedDef = def;
		this.parentCohortName = parentCohortName;
		setZLevel(-200);
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (!bInit)
			return;
		bInit = false;
		// In edit mode no chooser controls are added, so controls stays empty and the mouse
		// handlers below return false for every event.
		if (forcedDef != null) {
			OpenEditor(forcedDef.getClassifierType());
			return;
		}
		JoglGuiColoredRect background = new JoglGuiColoredRect();
		// Touchable so that a click anywhere on the panel finds an object in controls and is
		// consumed, not only clicks on the buttons.
		background.setCanTouch(true);
		// The rect runs from y -0.2 up to 0.35, which is the top of the title placed at 0.3 with
		// height 0.05; Cancel at -0.175 sits just inside the bottom.
		background.setRect(-0.25f, -0.2f, 0.5f, 0.55f);
		background.setColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(background);
		controls.add(background);
		FontFormat ff = Format(gui);
		AddLabel(new JoglGuiLabel(ff.clone()), "Add Cohort", -0.25f, 0.3f, 0.5f, false, controls);
		for (int i = 0; i < KINDS.length; i++)
			kindButtons.add(AddLabel(new JoglGuiLabel(ff.clone()), KINDS[i], -0.225f, 0.2f - i * 0.075f, 0.45f, true, controls));
		btnCancel = AddLabel(new JoglGuiLabel(ff.clone()), "Cancel", -0.225f, -0.175f, 0.45f, true, controls);
	}

	/**
	 * Dividing the glyph width by the aspect ratio keeps glyphs proportional: with aspect 1.6 the
	 * width is 0.03125 against a height of 0.05. The editor panel uses the same format.
	 */
	static FontFormat Format(JSOGraphicalUserInterface gui) {
		FontFormat ff = new FontFormat();
		ff.width = 0.05f / (float) gui.getAspect();
		ff.height = 0.05f;
		ff.align = FontFormat.ALIGN_CENTER;
		ff.setColor(1, 1, 1);
		return ff;
	}

	/**
	 * Generic so that a JoglGuiTextbox passed in comes back typed as a textbox. Every control is
	 * 0.05 high; touchable ones get the panel colour and plain ones are transparent. Each is added
	 * both to the GUI and to the given list, which Dispose walks.
	 */
	private <T extends JoglGuiLabel> T AddLabel(T l, String text, float x, float y, float w, boolean touch, Vector<JoglGuiObject> ctrls) {
		l.setCanTouch(touch);
		l.setRect(x, y, w, 0.05f);
		l.setText(text);
		l.setPadding(0.005f);
		l.setBackColor(touch ? JoglGuiStyle.backColor : JoglGuiStyle.transparentColor);
		gui.AddGuiObject(l);
		ctrls.add(l);
		return l;
	}

	/**
	 * The chooser's controls are removed before the editor is registered; the editor builds its
	 * own controls on its first UpdateScene. Only the literal name sets the literal flag, so the
	 * integer-range name, or any other name, gets the range editor.
	 */
	private void OpenEditor(String kind) {
		Dispose();
		if (kind.equals(ClassificationCohortTimeOfDay.classifierName))
			panel = new JICohortConfig2TimeOfDay(iman, scene, gui, mycc, mylog, this, forcedDef);
		else
			panel = new AttributeCohortEditor(kind.equals(ClassificationCohortLiteral.classifierName));
		iman.addInteraction(panel);
	}

	@Override
	public void Dispose() {
		for (JoglGuiObject o : controls)
			gui.RemoveGuiObject(o);
		// Clearing the list makes the second Dispose harmless; Close calls it after OpenEditor
		// already has.
		controls.clear();
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		// Only button 1 over one of this panel's own controls counts as handled.
		return e.getButton() == 1 && controls.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		// The release gets the same test, so no part of a press on the panel reaches interactions
		// below it.
		return mousePressed(e);
	}

	/** Acts on the click, the last event of the press, so that the editor opened gets none of it. */
	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		if (!mousePressed(e))
			return false;
		JoglGuiObject o = gui.GetObjectFromPos(e.getX(), e.getY());
		if (kindButtons.contains(o))
			OpenEditor(KINDS[kindButtons.indexOf(o)]);
		else if (o == btnCancel)
			Close();
		return true;
	}

	/**
	 * Reached either from the chooser's Cancel or from an editor's Close. The result is added
	 * before JICohortConfig is registered again and its Init is called.
	 */
	public void Close() {
		if (panel != null && panel.resultCohort != null)
			AddCohort(panel.resultCohort);
		Dispose();
		iman.removeInteraction(this);
		iman.addInteraction(parent);
		parent.Init();
	}

	/**
	 * Adds the definition under the parent cohort, then builds the tree again from the definitions.
	 */
	private void AddCohort(CohortDefinition def) {
		// If several cohorts share the name, the p == null guard keeps the first one.
		ClassificationCohort p = null;
		for (ClassificationCohort c : mycc.getCohorts())
			if (p == null && c.getName().equals(parentCohortName))
				p = c;
		if (p == null) {
			mycc.addCohort(def);
			return;
		}
		// The definition is nested by changing the parent cohort's definition in place; nothing is
		// added to the classifier's top level.
		p.getCohortDefinition().children.add(def);
		mycc.setPreset(mycc.getPreset());
	}

	/**
	 * Editor of a cohort on one trace attribute: a literal attribute and one of its values, or a
	 * numeric attribute and a range of whole numbers (both ends included).
	 */
	private class AttributeCohortEditor extends JICohortConfig2Panel implements IDropDownListener {
		/**
		 * True gives one value picked from the attribute's values; false gives two numeric text
		 * boxes. It also picks which attributes Attributes() offers.
		 */
		private final boolean bLiteral;
		/**
		 * Built once per editor over the log; it supplies both the attribute list and the value
		 * list.
		 */
		private final LogAnalyser la = new LogAnalyser(mylog);
		private final Vector<JoglGuiObject> ctrls = new Vector<JoglGuiObject>();
		private JoglGuiLabel btnAttribute, btnValue, btnAdd, btnCancel;
		private JoglGuiTextbox tbName, tbStart, tbEnd;
		/**
		 * Shadows the outer class's flag; UpdateScene uses it so Init builds the controls only
		 * once.
		 */
		private boolean bInit = true;

		AttributeCohortEditor(boolean bLiteral) {
			super(JICohortConfig2.this.iman, JICohortConfig2.this.scene, JICohortConfig2.this.gui, JICohortConfig2.this);
			this.bLiteral = bLiteral;
			setZLevel(-200);
		}

		@Override
		public void UpdateScene(JoglScene scene) {
			if (bInit)
				Init();
		}

		@Override
		public void Init() {
			bInit = false;
			JoglGuiColoredRect background = new JoglGuiColoredRect();
			background.setCanTouch(true);
			// This panel runs from y -0.5 up to 0.625, the top of the title at 0.575; Add and
			// Cancel sit at its bottom at -0.475.
			background.setRect(-0.25f, -0.5f, 0.5f, 1.125f);
			background.setColor(JoglGuiStyle.backColor);
			gui.AddGuiObject(background);
			ctrls.add(background);
			FontFormat ff = Format(gui);
			AddLabel(new JoglGuiLabel(ff.clone()), bLiteral ? "Add Literal Cohort" : "Add Integer Range Cohort", -0.25f, 0.575f, 0.5f, false, ctrls);
			Vector<String> attrs = Attributes();
			// The attribute shown first is the edited definition's or, failing that, the last one
			// chosen. If it is not on offer, the first in sorted order is used, or "" when none
			// exist.
			String attr = forcedDef != null ? forcedDef.attrName : JISplitCohorts.preferredAttribute;
			if (!attrs.contains(attr))
				attr = attrs.isEmpty() ? "" : attrs.firstElement();
			btnAttribute = AddLabel(new JoglGuiLabel(ff.clone()), attr, -0.225f, 0.425f, 0.45f, true, ctrls);
			// In add mode the default name follows the current count: with 2 cohorts it is
			// "Cohort3".
			tbName = AddLabel(new JoglGuiTextbox(ff.clone()), forcedDef != null ? forcedDef.name : "Cohort" + (mycc.getNumCohorts() + 1), -0.225f, 0.35f,
					0.45f, true, ctrls);
			if (bLiteral) {
				AddLabel(new JoglGuiLabel(ff.clone()), "Value", -0.225f, 0.2f, 0.2f, false, ctrls);
				Vector<String> vals = Values(attr);
				// When editing a literal definition, the value shown is the first one its set
				// yields; otherwise it is the first sorted value of the attribute, or "" when
				// there are none.
				String val = forcedDef instanceof CohortDefinitionLiteral ? ((CohortDefinitionLiteral) forcedDef).values.iterator().next()
						: vals.isEmpty() ? "" : vals.firstElement();
				btnValue = AddLabel(new JoglGuiLabel(ff.clone()), val, 0.025f, 0.2f, 0.2f, true, ctrls);
			} else {
				// Not null only when editing a range definition; its ends fill From and To, and
				// otherwise both show "0".
				CohortDefinitionIntRange r = forcedDef instanceof CohortDefinitionIntRange ? (CohortDefinitionIntRange) forcedDef : null;
				AddLabel(new JoglGuiLabel(ff.clone()), "From", -0.225f, 0.2f, 0.2f, false, ctrls);
				tbStart = AddLabel(new JoglGuiTextbox(ff.clone()), r != null ? "" + r.start : "0", 0.025f, 0.2f, 0.2f, true, ctrls);
				AddLabel(new JoglGuiLabel(ff.clone()), "To", -0.225f, 0.1f, 0.2f, false, ctrls);
				tbEnd = AddLabel(new JoglGuiTextbox(ff.clone()), r != null ? "" + r.end : "0", 0.025f, 0.1f, 0.2f, true, ctrls);
			}
			btnAdd = AddLabel(new JoglGuiLabel(ff.clone()), "Add", -0.225f, -0.475f, 0.2f, true, ctrls);
			btnCancel = AddLabel(new JoglGuiLabel(ff.clone()), "Cancel", 0.025f, -0.475f, 0.2f, true, ctrls);
		}

		/**
		 * The attributes are sorted so the drop-down order and the fallback attribute in Init are
		 * predictable.
		 */
		private Vector<String> Attributes() {
			Collection<String> c = bLiteral ? ClassificationCohortLiteral.getAvailableAttributes(la) : ClassificationCohortIntRange.getAvailableAttributes(la);
			Vector<String> l = new Vector<String>(c);
			Collections.sort(l);
			return l;
		}

		private Vector<String> Values(String attr) {
			Vector<String> l = new Vector<String>(la.getAvailableTraceAttrValuesLiteral(attr));
			Collections.sort(l);
			return l;
		}

		@Override
		public void Dispose() {
			for (JoglGuiObject o : ctrls)
				gui.RemoveGuiObject(o);
		}

		@Override
		public boolean mousePressed(JoglInputMouseEvent e) {
			return e.getButton() == 1 && ctrls.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
		}

		@Override
		public boolean mouseReleased(JoglInputMouseEvent e) {
			// This editor acts on the release, not the click. Text boxes open a text input
			// interaction, and the numeric variant is used for the two range ends.
			if (!mousePressed(e))
				return false;
			JoglGuiObject o = gui.GetObjectFromPos(e.getX(), e.getY());
			if (o == tbName)
				iman.addInteraction(new JITextboxInput(iman, scene, gui, tbName));
			else if (o == tbStart || o == tbEnd)
				iman.addInteraction(new JITextboxInputNumeric(iman, scene, gui, (JoglGuiTextbox) o));
			else if (o == btnAdd) {
				// The range ends are trimmed and then parsed, so " 5 " gives 5 and both ends are
				// included. Text such as "abc" throws; the event is still consumed, but the editor
				// stays open and no result is set.
				try {
					if (bLiteral) {
						HashSet<String> vals = new HashSet<String>();
						vals.add(btnValue.getText());
						resultCohort = new CohortDefinitionLiteral(tbName.getText(), btnAttribute.getText(), vals);
					} else
						resultCohort = new CohortDefinitionIntRange(tbName.getText(), btnAttribute.getText(), Integer.parseInt(tbStart.getText().trim()),
								Integer.parseInt(tbEnd.getText().trim()), true, true);
				} catch (NumberFormatException ex) {
					return true;
				}
				// When editing, the nested children move to the new definition, so replacing a
				// cohort does not lose its sub-cohorts.
				if (forcedDef != null)
					resultCohort.children.addAll(forcedDef.children);
				Close();
			} else if (o == btnCancel) {
				// In add mode forcedDef is null, so nothing is added. In edit mode the original
				// definition is handed back unchanged.
				resultCohort = forcedDef;
				Close();
			}
			return true;
		}

		@Override
		public boolean mouseClicked(JoglInputMouseEvent e) {
			JoglGuiObject o = gui.GetObjectFromPos(e.getX(), e.getY());
			// In range mode btnValue is null. Without the btnValue == null test, a click on empty
			// space, where o is also null, would match btnValue and open a value list.
			if (e.getButton() != 1 || (o != btnAttribute && (o != btnValue || btnValue == null)))
				return false;
			// The values listed follow whatever attribute the attribute button currently shows.
			List<String> vals = o == btnAttribute ? Attributes() : Values(btnAttribute.getText());
			if (!vals.isEmpty()) {
				JoglGuiLabel owner = (JoglGuiLabel) o;
				JIDropdownBox ddbox = new JIDropdownBox(iman, gui, owner, vals);
				// One below the editor's -200 z level.
				ddbox.setZLevel(-201.0f);
				ddbox.addDropDownListener(this);
				// The box opens 0.05 above the owner's y, which is the label's height. The rect's
				// z component holds the width given to setRect.
				ddbox.setPosition((float) owner.getRect().getX(), (float) owner.getRect().getY() + 0.05f);
				ddbox.setWidth((float) owner.getRect().getZ());
				ddbox.setTextSize(0.03f);
				iman.addInteraction(ddbox);
			}
			return true;
		}

		@Override
		public void OnDropDownSelected(JIDropdownBox ddb, String val) {
			// A null value closes the box without changing anything.
			if (val != null) {
				ddb.getOwner().setText(val);
				// In literal mode, changing the attribute resets the value to the first value of
				// the new attribute, so the value always belongs to the shown attribute.
				if (ddb.getOwner() == btnAttribute && bLiteral) {
					Vector<String> vals = Values(val);
					btnValue.setText(vals.isEmpty() ? "" : vals.firstElement());
				}
			}
			iman.removeInteraction(ddb);
			ddb.Dispose();
		}

		@Override
		public void Close() {
			// Saved before closing so the next editor offers this attribute first.
			JISplitCohorts.preferredAttribute = btnAttribute.getText();
			Dispose();
			iman.removeInteraction(this);
			// The outer Close adds resultCohort and then returns to the configuration panel.
			parent.Close();
		}
	}
}
