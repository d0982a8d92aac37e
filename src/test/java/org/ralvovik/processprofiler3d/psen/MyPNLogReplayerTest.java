/*
 * Checks that replaying a log on a net with no marking connections fails with
 * ConnectionCannotBeObtained instead of running the replay.
 */
package org.ralvovik.processprofiler3d.psen;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.deckfour.xes.model.XLog;
import org.junit.jupiter.api.Test;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;

/** MyPNLogReplayer needs the net's markings before it runs the host's replayer. */
class MyPNLogReplayerTest {

	@Test
	void netWithoutMarkingsIsRefused() throws Exception {
		Launcher l = new Launcher();
		XLog log = (XLog) l.load(new File("src/test/resources/plain.xes"));
		// The fresh PetrinetImpl is never loaded through the launcher, so the context holds no
		// marking connection for it.
		assertThrows(ConnectionCannotBeObtained.class, () -> new MyPNLogReplayer()
				.replayLog(new HostPluginContext(l.getGlobalContext(), null, "test"), new PetrinetImpl("empty"), log));
	}
}
