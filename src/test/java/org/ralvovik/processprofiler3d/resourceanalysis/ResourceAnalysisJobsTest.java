/*
 * Runs resource-pattern mining on resources.xes through the launcher and checks two kinds of
 * result. The 3D job returns a FrequencyTree of completions per activity, resource and cohort. The
 * other job opens a tabbed window, which is checked once after confirming its dialog and once
 * after cancelling it. Each test has its own launcher and closes that launcher's windows
 * afterwards.
 */
package org.ralvovik.processprofiler3d.resourceanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.resourceanalysis.gui.DisplayPanel;
import org.ralvovik.processprofiler3d.resourceanalysis.gui.HeaderTable;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.testing.DialogDriver;

class ResourceAnalysisJobsTest {

	private static final File LOG = new File("src/test/resources/resources.xes");
	private final Launcher launcher = new Launcher();

	@BeforeAll
	static void keepAlive() {
		// The property is set before the first test, so every launcher run in this class already
		// sees it.
		System.setProperty("launcher.keepAlive", "true");
	}

	@AfterEach
	void close() {
		// The loop runs over a copy, so disposing a frame cannot disturb the iteration even if it
		// changes launcher.windows.
		for (JFrame frame : new ArrayList<JFrame>(launcher.windows)) {
			frame.dispose();
		}
	}

	@Test
	void frequencyTreeCountsCompletionsPerResourceAndCohort() throws Exception {
		launcher.load(LOG);
		List<Object> results = launcher.run("Process Profiler 3D: Mining Resource Patterns from Event Log");
		FrequencyTree tree = (FrequencyTree) results.get(0);
		assertEquals(2, tree.getValue("Register", "Alice", "A"));
		assertEquals(1, tree.getValue("Check", "Bob", "B"));
		assertEquals(1, tree.getValue("Check", "Carol", "A"));
		// Alice has no Check event, so a combination absent from the log counts as 0.
		assertEquals(0, tree.getValue("Check", "Alice", "A"));
	}

	@Test
	void tabbedResultShowsCohortFrequenciesPerResource() throws Exception {
		launcher.load(LOG);
		// The dialog answer is set up before run is called, because the job's dialog opens during
		// that call.
		DialogDriver.answer(DialogDriver.click("OK"));
		launcher.run("Process Profiler: Mining Resource Patterns from Event Log");
		JTabbedPane pane = DialogDriver.find(launcher.windows.get(0).getContentPane(), JTabbedPane.class, null);
		assertEquals("Resource Pattern Mining", pane.getTitleAt(0));
		DisplayPanel panel = (DisplayPanel) pane.getComponentAt(0);
		HeaderTable rows = DialogDriver.find(panel, HeaderTable.class, null);
		// HeaderTable is the row header of a scroll pane, and the data table is that pane's
		// viewport view, so row r is the same resource in both tables.
		JTable table = (JTable) ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, rows)).getViewport().getView();
		// There are three rows, one per resource: Alice, Bob and Carol.
		assertEquals(3, rows.getRowCount());
		for (int r = 0; r < rows.getRowCount(); r++) {
			if (rows.getValueAt(r, 0).equals("Alice")) {
				String cell = (String) table.getValueAt(r, table.getColumnModel().getColumnIndex("Register"));
				// Alice's Register cell lists both cohorts, including a zero for B.
				assertTrue(cell.contains("A:2") && cell.contains("B:0"), cell);
				return;
			}
		}
		throw new AssertionError("no row for Alice");
	}

	@Test
	void cancelledDialogGivesEmptyResult() throws Exception {
		launcher.load(LOG);
		DialogDriver.answer(DialogDriver.click("Cancel"));
		launcher.run("Process Profiler: Mining Resource Patterns from Event Log");
		JTabbedPane pane = DialogDriver.find(launcher.windows.get(0).getContentPane(), JTabbedPane.class, null);
		// Cancelling still opens the window, but with no tab in it.
		assertEquals(0, pane.getTabCount());
	}
}
