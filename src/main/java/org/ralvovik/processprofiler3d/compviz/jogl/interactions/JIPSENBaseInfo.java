/*
 * Base of the info panels that show one subject's values. A subclass constructor hands its
 * gathering thread to StartGathering; results come in through SetData, and every data or filter
 * change only raises bResetData. The next UpdateScene then rebuilds all three GUI objects (list,
 * title, options button) from scratch. SetData, UpdateBaseInfo and Close synchronize on the panel,
 * so a rebuild never reads data that is being replaced. Mouse events landing on any of the three
 * objects are consumed, and a press on the options button opens a JIInfoOptions interaction for
 * this panel.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiPerformanceInfoList;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Info panel at the bottom left: a title, an options button and the list of the subject's values,
 * which a background thread reads from the database. The panel is rebuilt whenever data, filters or
 * the text scale change.
 */
public abstract class JIPSENBaseInfo extends JoglGuiInteraction {
	/**
	 * Recreated on every rebuild; stays null until the first UpdateScene, which the mouse handlers
	 * check.
	 */
	public JoglGuiPerformanceInfoList pil;
	/**
	 * Starts true so the panel is built on the first frame; cleared only by UpdateBaseInfo.
	 */
	public boolean bResetData = true;

	protected JoglInteractionManager iman;
	private String title;
	private AsyncInfoThread thread;
	private Vector<InfoPanelCategory> data = new Vector<InfoPanelCategory>();
	/**
	 * Starts as every label name of the net, so all categories are shown.
	 */
	private HashSet<String> visibleCats = new HashSet<String>();
	/**
	 * Starts as the net's classifier values; the setters replace the set reference rather than
	 * copy it.
	 */
	private HashSet<String> visibleCohorts;

	private JoglGuiLabel lblTitle;
	private JoglGuiLabel btnOptions;

	public JIPSENBaseInfo(JoglInteractionManager iman, JSOGraphicalUserInterface gui, String title, IPerformanceStatisticsEnrichedNet net) {
		super(gui);
		this.iman = iman;
		this.title = title;
		for (PSENLabel l : net.getLabels()) {
			visibleCats.add(l.getLabelName());
		}
		visibleCohorts = net.getClassifierValues();
		setZLevel(-1.0f);
	}

	/**
	 * Starts the thread that gathers the subject's values.
	 */
	protected void StartGathering(AsyncInfoThread t) {
		// The subclass constructor must call this: ShouldAnimate and Close dereference thread and
		// fail without it.
		thread = t;
		thread.start();
	}

	public abstract JoglSceneObject getInfoSubject();

	public synchronized void SetData(Vector<InfoPanelCategory> lines) {
		data = lines;
		bResetData = true;
	}

	public void setVisibleCats(HashSet<String> cats) {
		visibleCats = cats;
		bResetData = true;
	}

	public void setVisibleCohorts(HashSet<String> cohorts) {
		visibleCohorts = cohorts;
		bResetData = true;
	}

	@Override
	public boolean ShouldAnimate() {
		// Frames keep coming while the thread runs, so data it delivers shows up with no other
		// input.
		return bResetData || thread.isAlive();
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (bResetData) {
			UpdateBaseInfo(scene);
		}
	}

	public synchronized void UpdateBaseInfo(JoglScene scene) {
		// Cleared first; SetData waits on the same lock, so data delivered during a rebuild sets
		// it again and triggers the next one.
		bResetData = false;
		RemoveGuiObjects();

		float aspect = (float) gui.getAspect();
		float lineHeight = 0.05f * (float) JoglGuiStyle.textScale;
		// Width is divided by aspect so the button keeps its on-screen width whatever the window
		// shape.
		float btnWidth = 0.2f * (float) JoglGuiStyle.textScale / aspect;
		FontFormat ff = new FontFormat();
		ff.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1, 1, 1);

		pil = new JoglGuiPerformanceInfoList();
		pil.setCanTouch(true);
		pil.setRect(-0.98f, -0.98f, 0.8f, 0.5f);
		pil.setBackColor(JoglGuiStyle.backColor);
		pil.setCategories(data, visibleCats, visibleCohorts);
		gui.AddGuiObject(pil);

		lblTitle = new JoglGuiLabel(ff.clone());
		lblTitle.setCanTouch(true);
		// Sits directly on the list's top edge (-0.98 + 0.5 = -0.48) and ends where the button
		// starts; at text scale 1 and aspect 2, btnWidth is 0.1, so the title spans -0.98 to -0.28
		// and the button -0.28 to -0.18, matching the list's width.
		lblTitle.setRect(-0.98f, -0.48f, 0.8f - btnWidth, lineHeight);
		lblTitle.setText(title);
		lblTitle.setPadding(0.005f);
		lblTitle.setBackColor(JoglGuiStyle.highlightColor);
		gui.AddGuiObject(lblTitle);

		btnOptions = new JoglGuiLabel(ff.clone());
		btnOptions.setCanTouch(true);
		btnOptions.setRect(-0.18f - btnWidth, -0.48f, btnWidth, lineHeight);
		btnOptions.setText("Options");
		btnOptions.setPadding(0.005f);
		btnOptions.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(btnOptions);
	}

	/**
	 * pil alone stands for all three objects, as UpdateBaseInfo creates them together.
	 */
	private void RemoveGuiObjects() {
		if (pil != null) {
			gui.RemoveGuiObject(pil);
			gui.RemoveGuiObject(lblTitle);
			gui.RemoveGuiObject(btnOptions);
		}
	}

	public synchronized void Close() {
		// The thread is only flagged to stop, not joined; ShouldAnimate keeps requesting frames
		// until it ends.
		thread.bAbort = true;
		RemoveGuiObjects();
	}

	private boolean IsOnPanel(JoglInputMouseEvent e) {
		Vector<JoglGuiObject> jgo = gui.GetObjectsFromPos(e.getX(), e.getY());
		// Every object under the cursor is checked, not just the topmost, so the panel still
		// counts when something overlaps it.
		return jgo.contains(pil) || jgo.contains(lblTitle) || jgo.contains(btnOptions);
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		if (pil == null || !IsOnPanel(e)) {
			return false;
		}
		if (gui.GetObjectsFromPos(e.getX(), e.getY()).contains(btnOptions)) {
			// Each press on the button adds a new options interaction.
			iman.addInteraction(new JIInfoOptions(iman, gui, this, btnOptions));
		} else {
			// Other presses on the panel go to the list, which gets the manager to act on them.
			pil.mousePressed(iman, e);
		}
		return true;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		// Releases and clicks on the panel are consumed but trigger nothing.
		return pil != null && IsOnPanel(e);
	}

	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		return pil != null && IsOnPanel(e);
	}

	@Override
	public void mouseWheelMoved(JoglInputMouseWheelEvent e) {
		// Wheel events go to the list wherever the cursor is, and as this returns nothing they are
		// never consumed here.
		if (pil != null) {
			pil.mouseWheelMoved(e);
		}
	}
}
