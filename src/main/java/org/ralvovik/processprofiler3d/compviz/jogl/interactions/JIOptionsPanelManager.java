package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Row of tabs at the top right, one per options panel; a click on a tab shows its panel below the
 * row (hiding the one shown before), a second click hides it again.
 */
public class JIOptionsPanelManager extends JoglGuiInteraction {
	private final JoglInteractionManager iman;
	private final Vector<JIOptionsPanel> panels = new Vector<JIOptionsPanel>();
	/**
	 * panels, names and tabs are parallel: tab i belongs to panel i.
	 */
	private final Vector<String> names = new Vector<String>();
	private final Vector<JoglGuiLabel> tabs = new Vector<JoglGuiLabel>();
	private boolean bUpdateScene = true;

	public JIOptionsPanelManager(JoglInteractionManager iman, JSOGraphicalUserInterface gui) {
		super(gui);
		this.iman = iman;
	}

	/** Registers the panel (hidden) with the interaction manager and adds its tab. */
	public void AddPanel(String name, JIOptionsPanel panel) {
		panels.add(panel);
		names.add(name);
		// Panels are registered here once and never removed by this class.
		iman.addInteraction(panel);
		BuildTabs();
	}

	private void BuildTabs() {
		for (JoglGuiLabel l : tabs)
			gui.RemoveGuiObject(l);
		tabs.clear();
		FontFormat ff = new FontFormat();
		ff.width = (0.03f / (float) gui.getAspect()) * (float) JoglGuiStyle.textScale;
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.setColor(1.0f, 1.0f, 1.0f);
		float w = 0.15f * (float) JoglGuiStyle.textScale;
		// Tabs are right-aligned so the last ends at 0.95. For example, two tabs at textScale 1 (w
		// = 0.15) start at 0.645 and 0.8.
		float x = 0.95f - names.size() * (w + 0.005f) + 0.005f;
		for (int i = 0; i < names.size(); i++) {
			JoglGuiLabel l = new JoglGuiLabel(ff.clone());
			l.setCanTouch(true);
			l.setRect(x + i * (w + 0.005f), 0.925f, w, 0.05f);
			l.setText(names.get(i));
			l.setBackColor(panels.get(i).isVisible() ? JoglGuiStyle.highlightColor : JoglGuiStyle.backColor);
			gui.AddGuiObject(l);
			tabs.add(l);
		}
		bUpdateScene = true;
	}

	/** Lays the tabs and the shown panel out again (after a change of the GUI text scale). */
	public void UpdateOptionsPanel() {
		for (JIOptionsPanel p : panels)
			if (p.isVisible()) {
				p.Hide();
				p.Show();
			}
		BuildTabs();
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
		// Only presses on a tab are taken; the rest pass on.
		return tabs.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		return tabs.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
	}

	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		int i = tabs.indexOf(gui.GetObjectFromPos(e.getX(), e.getY()));
		if (i < 0)
			return false;
		JIOptionsPanel chosen = panels.get(i);
		// The choice is made before hiding, because hiding changes isVisible. A second click on
		// the shown tab thus only hides it.
		boolean bShow = !chosen.isVisible();
		for (JIOptionsPanel p : panels)
			if (p.isVisible())
				p.Hide();
		if (bShow)
			chosen.Show();
		// Rebuilt so the tab colours follow the new visibility.
		BuildTabs();
		return true;
	}
}
