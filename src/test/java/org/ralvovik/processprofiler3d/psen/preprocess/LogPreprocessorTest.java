/*
 * Sorts a one-trace log with LogPreprocessor.sortEvents. It checks that events are ordered by
 * timestamp, that equal timestamps keep their input order, that untimed events go last, and that
 * the input log is not reordered.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.deckfour.xes.model.XLog;
import org.junit.jupiter.api.Test;
import org.ralvovik.log.utils.XLogBuilder;

class LogPreprocessorTest {

	@Test
	void sortIsStableByTimestampWithUntimedEventsLast() {
		XLogBuilder b = XLogBuilder.newInstance();
		b.startLog("log");
		b.addTrace("case1");
		String[] names = { "c", "x", "a", "b" };
		// -1 marks an event built without a timestamp; a and b share time 1, so their kept order
		// shows the sort is stable.
		long[] times = { 3, -1, 1, 1 };
		for (int i = 0; i < names.length; i++) {
			b.addEvent(names[i]);
			if (times[i] >= 0) {
				b.addAttribute("time:timestamp", new Date(times[i]));
			}
		}
		XLog log = b.build();
		XLog sorted = LogPreprocessor.sortEvents(null, log);
		assertEquals(List.of("a", "b", "c", "x"), sorted.get(0).stream().map(e -> LPPAction.getAttributeValueLiteral(e, "concept:name")).toList());
		// The input trace still starts with c, so sorting did not reorder the log passed in.
		assertEquals("c", LPPAction.getAttributeValueLiteral(log.get(0).get(0), "concept:name"));
	}
}
