/*
 * Runs the PNML import and export jobs through the host launcher and compares nets by a text
 * description. describe walks a net level by level: places, transitions and arcs, then each subnet
 * recursively. Positions, sizes and arc bend points come from the layout connection; token counts
 * come from the initial and final marking connections the import registered. Export tests write
 * into a JUnit temporary folder and re-import the file in a fresh launcher. Each round trip is
 * then judged by comparing two descriptions.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.framework.connections.ConnectionManager;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

/** The PNML import and export jobs, run through the host launcher. */
class PNMLJobsTest {
	static final File NET = new File("src/test/resources/net.pnml");
	static final File HNET = new File("src/test/resources/hnet.pnml");
	/**
	 * Job name passed to Launcher.run for the export.
	 */
	static final String EXPORT = "Export PNML Hierarchical Net";

	/**
	 * JUnit creates a new empty directory for each test.
	 */
	@TempDir
	Path tmp;

	@Test
	void importFlatNet() throws Exception {
		Launcher l = new Launcher();
		Petrinet net = (Petrinet) l.load(NET);
		String d = describe(l, net);
		// Format: label, local id, (x,y) position, width x height, then initial/final token
		// counts.
		assertTrue(d.startsWith("place start 00000000-0000-0000-0000-000000000001 (0,100) 25x25 tokens 1/0\n"), d);
		assertTrue(d.contains("place B&C done "), d);
		assertTrue(d.contains("place end 00000000-0000-0000-0000-000000000008 (750,100) 25x25 tokens 0/1\n"), d);
		assertTrue(d.contains("transition A 00000000-0000-0000-0000-000000000101 visible (75,100) 50x25\n"), d);
		assertTrue(d.contains("transition split 00000000-0000-0000-0000-000000000102 invisible"), d);
		assertTrue(d.contains("arc split>p2 1 [(250,50)]\narc split>p3 1 [(250,150)]\n"), d);
		// Subnets are counted as the net's groups, so the flat net reports none.
		assertEquals("8 places, 6 transitions, 14 arcs, 0 subnets", count(net));
	}

	@Test
	void importHierarchicalNet() throws Exception {
		Launcher l = new Launcher();
		Petrinet net = (Petrinet) l.load(HNET);
		PetriNetDataSource top = new PetriNetDataSource(net);
		assertEquals("4 places, 3 transitions, 6 arcs, 1 subnets", count(net));
		// The single subnet stands for transition S and runs from place s1 to place s3.
		SubNetDataSource sub = top.getSubnets().get(0);
		assertEquals("S", top.getTransitionForSubnet(sub).getLabel());
		assertEquals("s1 s3", sub.getStartPlace().getLabel() + " " + sub.getEndPlace().getLabel());
		String d = describe(l, net);
		// Subnet places are listed under a "subnet of" header naming the transition they stand
		// under.
		assertTrue(d.contains("subnet of S\nplace s1 00000000-0000-0000-0000-000000000011 (150,300) 25x25 tokens 0/0\n"), d);
		assertTrue(d.contains("arc s1>B 1 []\narc B>s2 1 []\narc s2>C 1 []\narc C>s3 1 []\n"), d);
		assertTrue(d.contains("arc S>p2 1 [(260,120)]\n"), d);
		assertTrue(d.contains("place start 00000000-0000-0000-0000-000000000001 (0,100) 25x25 tokens 1/0\n"), d);
		assertTrue(d.contains("place end 00000000-0000-0000-0000-000000000008 (450,100) 25x25 tokens 0/1\n"), d);
	}

	@Test
	void exportThenImportGivesTheSameNet() throws Exception {
		for (File in : new File[] { NET, HNET }) {
			Launcher l = new Launcher();
			Petrinet net = (Petrinet) l.load(in);
			// The output file takes the input's name inside the temporary folder.
			File out = tmp.resolve(in.getName()).toFile();
			l.setOutput(out);
			l.run(EXPORT);
			Launcher again = new Launcher();
			// The second launcher only sees the written file, so equal descriptions mean layout,
			// markings and subnets came through the export.
			assertEquals(describe(l, net), describe(again, (Petrinet) again.load(out)));
		}
	}

	@Test
	void exportWithTwoNetsLoadedNamesTheExportedNet() throws Exception {
		Launcher l = new Launcher();
		l.load(NET);
		l.load(HNET);
		File out = tmp.resolve("out.pnml").toFile();
		l.setOutput(out);
		l.run(EXPORT);
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		// With both nets loaded, the written file carries the hierarchical net's name; ISO-8859-1
		// maps each byte to one char.
		assertTrue(xml.contains("<name><text>Hierarchical Net</text></name>"), xml);
	}

	@Test
	void exportOfANetWithoutLayoutIsCancelled() throws Exception {
		Launcher l = new Launcher();
		// Added straight to the pool, so the net has no layout connection; the export then returns
		// nothing and writes no file.
		l.pool.add(new PetrinetImpl("Net without layout"));
		File out = tmp.resolve("out.pnml").toFile();
		l.setOutput(out);
		assertTrue(l.run(EXPORT).isEmpty());
		assertFalse(out.exists());
	}

	static String count(Petrinet net) {
		return net.getPlaces().size() + " places, " + net.getTransitions().size() + " transitions, "
				+ net.getEdges().size() + " arcs, " + net.getGroups().size() + " subnets";
	}

	/** Every level of the net with the layout and the markings connected to it. */
	static String describe(Launcher l, Petrinet net) throws Exception {
		ConnectionManager cm = l.getGlobalContext().getConnectionManager();
		// Each lookup takes the first connection of that type for the net; the markings are held
		// under the role "Marking".
		GraphLayoutConnection layout = cm.getFirstConnection(GraphLayoutConnection.class, null, net);
		Marking init = (Marking) cm.getFirstConnection(InitialMarkingConnection.class, null, net).getObjectWithRole("Marking");
		Marking fin = (Marking) cm.getFirstConnection(FinalMarkingConnection.class, null, net).getObjectWithRole("Marking");
		StringBuilder sb = new StringBuilder();
		describe(new PetriNetDataSource(net), layout, init, fin, sb);
		return sb.toString();
	}

	/**
	 * Every level shares the top net's layout and markings, which the recursion passes through
	 * unchanged; a level's subnets are appended after its own arcs.
	 */
	static void describe(INetDataSource level, GraphLayoutConnection layout, Marking init, Marking fin, StringBuilder sb) {
		for (Place p : level.getPlaces()) {
			sb.append("place " + p.getLabel() + " " + p.getLocalID() + " " + geometry(layout, p) + " tokens "
					+ init.occurrences(p) + "/" + fin.occurrences(p) + "\n");
		}
		for (Transition t : level.getTransitions()) {
			sb.append("transition " + t.getLabel() + " " + t.getLocalID() + (t.isInvisible() ? " invisible " : " visible ")
					+ geometry(layout, t) + "\n");
		}
		for (Arc a : level.getEdges()) {
			List<String> pts = new ArrayList<String>();
			// Bend points are truncated to int, so (250.0, 50.0) prints as (250,50); an arc
			// without bends prints as [].
			layout.getEdgePoints(a).forEach(pt -> pts.add("(" + (int) pt.getX() + "," + (int) pt.getY() + ")"));
			sb.append("arc " + a.getSource().getLabel() + ">" + a.getTarget().getLabel() + " " + a.getWeight() + " " + pts + "\n");
		}
		for (SubNetDataSource sub : level.getSubnets()) {
			sb.append("subnet of " + level.getTransitionForSubnet(sub).getLabel() + "\n");
			describe(sub, layout, init, fin, sb);
		}
	}

	static String geometry(GraphLayoutConnection layout, PetrinetNode n) {
		// Position is truncated to int, and size follows as width x height, giving for example
		// "(0,100) 25x25".
		return "(" + (int) layout.getPosition(n).getX() + "," + (int) layout.getPosition(n).getY() + ") "
				+ layout.getSize(n).width + "x" + layout.getSize(n).height;
	}
}
