/*
 * Builds small logs whose traces carry a channel and a case duration, then checks how
 * CohortClassifier maps them to cohorts. A trace goes to the deepest matching cohort of the tree,
 * and ids follow the depth-first list of cohort names. Removing a cohort renumbers the ones after
 * it. Integer range cohorts are checked with inclusive and exclusive bounds.
 */
package org.ralvovik.processprofiler3d.psen.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.deckfour.xes.model.XLog;
import org.junit.jupiter.api.Test;
import org.ralvovik.log.utils.XLogBuilder;

class CohortClassifierTest {

	/**
	 * Arguments come in pairs of channel and duration; traces are named case0, case2, case4 and so
	 * on, since i steps by 2.
	 */
	private static XLog log(String... channelAndDuration) {
		XLogBuilder b = XLogBuilder.newInstance();
		b.startLog("log");
		for (int i = 0; i < channelAndDuration.length; i += 2) {
			b.addTrace("case" + i);
			b.addAttribute("channel", channelAndDuration[i]);
			b.addAttribute("caseDuration", Long.parseLong(channelAndDuration[i + 1]));
		}
		return b.build();
	}

	@Test
	void traceGoesToDeepestMatchingCohortAndIdsFollowTheTree() {
		XLog log = log("web", "5", "web", "50", "phone", "5", "mail", "5");
		CohortDefinitionLiteral web = new CohortDefinitionLiteral("web", "channel", new HashSet<String>(List.of("web")));
		// Range 0..10 with the lower bound included and the upper excluded, so duration 5 matches
		// and 50 does not.
		web.children.add(new CohortDefinitionIntRange("web, short", "caseDuration", 0, 10, true, false));
		CohortClassifier cc = new CohortClassifier();
		cc.addCohort(web);
		cc.addCohort(new CohortDefinitionLiteral("phone", "channel", new HashSet<String>(List.of("phone"))));
		assertEquals(List.of("web", "web, short", "phone"), cc.getCohortNames());
		assertEquals(2, cc.getCohorts().get(1).getLevel());
		// web/5 goes to "web, short" (id 1), web/50 only matches "web" (0), phone is 2, and mail
		// matches nothing (-1).
		assertEquals(List.of(1, 0, 2, -1), log.stream().map(cc::mapTrace2Cohort).toList());
		HashMap<Integer, Integer> histogram = cc.getCohortCaseHistogram(log);
		// Key -2 holds 4, the trace count here; key -1 holds the one unmatched trace.
		assertEquals(4, histogram.get(-2));
		assertEquals(1, histogram.get(-1));
		assertEquals(1, histogram.get(1));

		cc.removeCohort("web, short");
		// A preset round trip must leave the remaining cohorts as they are.
		cc.setPreset(cc.getPreset());
		assertEquals(List.of("web", "phone"), cc.getCohortNames());
		cc.removeCohort("web");
		assertEquals(List.of("phone"), cc.getCohortNames());
		// phone moves from id 2 to 0 once the cohorts before it are gone.
		assertEquals(List.of(-1, -1, 0, -1), log.stream().map(cc::mapTrace2Cohort).toList());
	}

	@Test
	void rangeBoundsAreIncludedOnlyWhenAsked() {
		XLog log = log("web", "10", "web", "20");
		ClassificationCohort open = new CohortDefinitionIntRange("open", "caseDuration", 10, 20, false, false).createClassificationCohort();
		ClassificationCohort closed = new CohortDefinitionIntRange("closed", "caseDuration", 10, 20, true, true).createClassificationCohort();
		assertFalse(open.isPartOfCohort(log.get(0)) || open.isPartOfCohort(log.get(1)));
		assertTrue(closed.isPartOfCohort(log.get(0)) && closed.isPartOfCohort(log.get(1)));
		// A range on the literal channel attribute matches no trace.
		assertFalse(new CohortDefinitionIntRange("x", "channel", 0, 100, true, true).createClassificationCohort().isPartOfCohort(log.get(0)));
	}
}
