package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.InfoPanelCategory;

/**
 * The lines of an info panel: each category's title followed by its "cohort: value" lines. The two
 * static filters (set in the info options) keep only the categories shown in the view and only the
 * lines of visible cohorts.
 */
public class JoglGuiPerformanceInfoList extends JoglGuiListBox {
	public static boolean bFilterVisCats = true;
	public static boolean bFilterVisCohorts = true;

	/**
	 * Sets the lines for the categories; takes effect when the list is next added to the GUI.
	 */
	public void setCategories(Vector<InfoPanelCategory> cats, HashSet<String> visibleCats, HashSet<String> visibleCohorts) {
		Vector<String> lines = new Vector<String>();
		for (InfoPanelCategory ipc : cats) {
			// Empty categories are always skipped, whatever the filters say.
			if (ipc.isEmpty() || (bFilterVisCats && !visibleCats.contains(ipc.catName))) {
				continue;
			}
			if (bFilterVisCohorts && ipc.getNumLines(visibleCohorts) == 1) {
				continue;
			}
			lines.add(ipc.catName);
			for (String line : ipc.dataLines) {
				// The cohort is the text before the first colon, trimmed; a line without a colon
				// throws StringIndexOutOfBoundsException here when the cohort filter is on.
				if (!bFilterVisCohorts || visibleCohorts.contains(line.substring(0, line.indexOf(":")).trim())) {
					lines.add(line);
				}
			}
		}
		setTextItems(lines);
	}
}
