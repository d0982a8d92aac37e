/*
 * Loads a net and an aligned log into the host launcher, runs the place alignment job, and lets a
 * background driver read the report dialog before closing it. Each tab's label text and table are
 * flattened into text, and the assertions search that text for known place rows. A log with two
 * traces of one name must instead bring up a dialog titled Error.
 */
package org.ralvovik.processprofiler3d.placealignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.testing.DialogDriver;

/** "Analyse Place Alignment" run through the host launcher, the report dialog read as a user sees it. */
@Timeout(60)
class PlaceAlignmentJobTest {
	static final String JOB = "Process Profiler 3D: Analyse Place Alignment";

	@Test
	void reportShowsThePlacesOfTheAlignment() throws Exception {
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/net.pnml"));
		l.load(new File("src/test/resources/aligned-pa.xes"));
		Map<String, String> tabs = new LinkedHashMap<String, String>();
		// The driver thread waits for the dialog, records each tab's title with its label text and
		// table rows, then presses Okay.
		Thread driver = DialogDriver.answer(DialogDriver.fill(d -> {
			JTabbedPane tp = DialogDriver.find(d, JTabbedPane.class, null);
			for (int i = 0; i < tp.getTabCount(); i++) {
				Container tab = (Container) tp.getComponentAt(i);
				tabs.put(tp.getTitleAt(i), DialogDriver.find(tab, JLabel.class, null).getText() + "\n"
						+ rows(DialogDriver.find(tab, JTable.class, null).getModel()));
			}
		}, "Okay"));
		// The job returns no objects; its output is only the dialog.
		assertTrue(l.run(JOB).isEmpty());
		// Waits up to 5 s for the driver, so the map is filled before it is read.
		driver.join(5000);
		assertEquals("[Qual, Prob, DetailQual, DetailProb]", tabs.keySet().toString());
		String qual = tabs.get("Qual"), prob = tabs.get("Prob");
		assertTrue(qual.startsWith("Total Case #: 3\nPlace|Support|Confidence\nstart|1.0|1.0\n"), qual);
		assertTrue(qual.contains("\np2|1.0|0.33333334\n"), qual);
		assertTrue(prob.contains("\np3|0.6666667|0.5\n"), prob);
		assertTrue(tabs.get("DetailQual").contains("\np2 -> B|1.0|0.6666667\n"), tabs.get("DetailQual"));
		assertTrue(tabs.get("DetailProb").contains("\nsplit -> p3|0.6666667|0.5\n"), tabs.get("DetailProb"));
	}

	@Test
	void twoTracesWithOneNameAreRefused() throws Exception {
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/net.pnml"));
		l.load(new File("src/test/resources/aligned-dup.xes"));
		String[] title = { null };
		// Only the dialog title is kept, in a one-element array the lambda can write to.
		Thread driver = DialogDriver.answer(DialogDriver.fill(d -> title[0] = d.getTitle(), "OK"));
		assertTrue(l.run(JOB).isEmpty());
		driver.join(5000);
		assertEquals("Error", title[0]);
	}

	static String rows(TableModel m) {
		StringBuilder sb = new StringBuilder();
		// Row -1 writes the column names as a header; each row joins its cells with "|", as in
		// "start|1.0|1.0".
		for (int r = -1; r < m.getRowCount(); r++) {
			for (int c = 0; c < m.getColumnCount(); c++) {
				sb.append(c == 0 ? "" : "|").append(r < 0 ? m.getColumnName(c) : m.getValueAt(r, c));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
