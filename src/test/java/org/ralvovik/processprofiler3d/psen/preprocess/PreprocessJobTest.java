package org.ralvovik.processprofiler3d.psen.preprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.testing.DialogDriver;

class PreprocessJobTest {

	/**
	 * Promotes org:resource (only case4 has one resource, Alice), adds case timing attributes, then a cohort attribute (first trying to go on with no cohort, which the
	 * cohort step refuses, so the user cancels and starts that action again; then cancelling the name of the new attribute, which leaves the log as it was, and
	 * starting once more), then removes a trace attribute.
	 */
	@Test
	@Timeout(120)
	void threeActionsInOneRun() throws Exception {
		Launcher launcher = new Launcher();
		XLog input = (XLog) launcher.load(new File("src/test/resources/log.xes"));
		Consumer<Dialog> byChannel = d -> {
			List<JComboBox> boxes = all(d, JComboBox.class);
			boxes.get(0).setSelectedItem("Time of Day");
			boxes.get(0).setSelectedItem("Literal"); // back from Time of Day
			boxes.get(1).setSelectedItem("channel");
			boxes.get(2).setSelectedItem("One cohort per value");
		};
		Thread driver = DialogDriver.answer(
				DialogDriver.click("Promote Attributes"),
				DialogDriver.click("Okay"), // org:resource selected
				DialogDriver.click("Add Timing Attributes"),
				DialogDriver.click("Add Cohort Attribute"),
				DialogDriver.click("OK"), // preset "None"
				DialogDriver.click("OK"), // no cohorts: the step is shown again
				DialogDriver.click("Cancel"),
				DialogDriver.click("Add Cohort Attribute"),
				DialogDriver.fill(byChannel, "OK"),
				DialogDriver.click("OK"),
				DialogDriver.click("Cancel"), // the name of the new attribute
				DialogDriver.click("Add Cohort Attribute"),
				DialogDriver.fill(byChannel, "OK"),
				DialogDriver.click("OK"),
				DialogDriver.fill(d -> DialogDriver.find(d, JTextField.class, null).setText("Channel cohort"), "OK"),
				DialogDriver.fill(d -> DialogDriver.find(d, JList.class, null).setSelectedValue("channel", false),
						"Remove Trace Attributes"),
				DialogDriver.fill(d -> DialogDriver.find(d, JTextField.class, null).setText("Claims, prepared"), "Okay"));
		XLog log = (XLog) launcher.run("Process Profiler 3D: Preprocess Event Log").get(0);
		driver.join(5000);
		assertFalse(driver.isAlive());

		assertEquals("Claims, prepared", log.getAttributes().get("concept:name").toString());
		assertEquals(4, log.size());
		String[] quartiles = { "1st Quartile", "2nd Quartile", "3rd Quartile", "4th Quartile" };
		for (int i = 0; i < 4; i++) {
			XTrace in = input.get(i);
			XTrace out = log.get(i);
			assertEquals(9, out.size());
			assertEquals((i + 1) * 3600000L, Long.parseLong(out.getAttributes().get("caseDuration").toString()));
			assertEquals(quartiles[i], out.getAttributes().get("caseQuartile").toString());
			// promoted at trace level in case4 only; the other cases keep it on their events
			assertEquals(i == 3, out.getAttributes().containsKey("org:resource"));
			assertEquals(i < 3, out.get(1).getAttributes().containsKey("org:resource"));
			assertEquals(in.getAttributes().get("channel").toString(), out.getAttributes().get("Channel cohort").toString());
			assertNull(out.getAttributes().get("channel"));
		}
		for (XAttribute global : log.getGlobalTraceAttributes()) {
			assertFalse(global.getKey().equals("channel"));
		}
	}

	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
