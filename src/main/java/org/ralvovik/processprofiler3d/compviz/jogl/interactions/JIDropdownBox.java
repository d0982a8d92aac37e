/*
 * Shows the values as one GUI label per row. setPosition, setWidth and setTextSize each call
 * Build, which first removes any earlier rows and then adds new ones, so the constructor alone
 * shows nothing. The rows stay in the GUI until Dispose is called. bUpdateScene is raised whenever
 * rows or highlight colours change, and ShouldAnimate reports it until the next UpdateScene clears
 * it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * List of values opened from a button (the owner): the rows hang down from the position given,
 * the first row over the owner. While open it takes every mouse press; a click on a row reports
 * that value to the listeners, a click elsewhere reports null.
 */
public class JIDropdownBox extends JoglGuiInteraction {
	private final JoglGuiLabel owner;
	private final List<String> values;
	private final Vector<JoglGuiLabel> rows = new Vector<JoglGuiLabel>();
	private final Vector<IDropDownListener> listeners = new Vector<IDropDownListener>();
	private float x, y, width = 0.2f, textSize = 0.03f;
	private JoglGuiLabel highlighted = null;
	private boolean bUpdateScene = true;

	public JIDropdownBox(JoglInteractionManager iman, JSOGraphicalUserInterface gui, JoglGuiLabel owner, List<String> values) {
		super(gui);
		this.owner = owner;
		this.values = values;
		setZLevel(-1000.0f);
	}

	public JoglGuiLabel getOwner() {
		return owner;
	}

	public void addDropDownListener(IDropDownListener l) {
		listeners.add(l);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		Build();
	}

	public void setWidth(float w) {
		width = w;
		Build();
	}

	public void setTextSize(float s) {
		textSize = s;
		Build();
	}

	private void Build() {
		Dispose();
		float h = 0.05f;
		FontFormat ff = new FontFormat();
		// Width is divided by the aspect so glyphs keep their shape: textSize 0.03, aspect 1.5 and
		// scale 1.25 give width 0.025 and height 0.0375.
		ff.width = (textSize / (float) gui.getAspect()) * (float) JoglGuiStyle.textScale;
		ff.height = textSize * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f, 1.0f, 1.0f);
		for (int i = 0; i < values.size(); i++) {
			// Each row gets its own clone, so changing one row's format leaves the others alone.
			JoglGuiLabel l = new JoglGuiLabel(ff.clone());
			l.setCanTouch(true);
			// Row i is placed at y - (i + 1) * 0.05: with y = 0.5, the third row (i = 2) is at
			// 0.35.
			l.setRect(x, y - (i + 1) * h, width, h);
			l.setPadding(0.005f);
			l.setText(values.get(i));
			l.setBackColor(JoglGuiStyle.backColor);
			l.setZLevel(100.0f);
			gui.AddGuiObject(l);
			rows.add(l);
		}
		bUpdateScene = true;
	}

	public void Dispose() {
		// Also clears the highlight, so mouseMoved never recolours a removed label.
		for (JoglGuiLabel l : rows)
			gui.RemoveGuiObject(l);
		rows.clear();
		highlighted = null;
	}

	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		bUpdateScene = false;
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		return true;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		return true;
	}

	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		// Rows and values share indexes because Build adds them in order; a hit outside the rows
		// gives -1 and thus null.
		int i = rows.indexOf(gui.GetObjectFromPos(e.getX(), e.getY()));
		String val = i >= 0 ? values.get(i) : null;
		// Iterates a copy, so a listener may remove itself or dispose the box during the call.
		for (IDropDownListener l : new Vector<IDropDownListener>(listeners))
			l.OnDropDownSelected(this, val);
		return true;
	}

	@Override
	public void mouseMoved(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		// The old row is reset first and the new one is marked after; moving within the same row
		// changes nothing and asks for no redraw.
		if (highlighted != null && highlighted != jgo) {
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
		if (jgo != highlighted && rows.contains(jgo)) {
			highlighted = (JoglGuiLabel) jgo;
			highlighted.setBackColor(JoglGuiStyle.highlightColor);
			bUpdateScene = true;
		}
	}
}
