/*
 * Turns the cases of an XES log into one line mesh that rises above the Petri net transitions each
 * case passed, and draws it in the 3D scene. The constructor indexes transitions by local id, then
 * UpdateCohorts reads each trace into a TrajectoryVertexCache. Each cache holds event times
 * relative to that case's start, and case starts relative to the earliest kept case. BuildLines
 * turns these into vertices, colours and index pairs on the calling thread and publishes the new
 * mesh under the object lock. DrawObject, which is synchronized and runs with the GL context,
 * replaces the VAODrawer when it sees the change flag, then draws with a y-only scale.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.opengl.GL;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.TrajectoryVertexCache;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

import com.jogamp.common.nio.Buffers;

/**
 * The cases of an aligned log as lines through the transitions they passed (events with an
 * alignment node id), rising with time: y is the step number (simple), the time since the case
 * started (extended) or since the first case started (exact), fitted to TIME_HEIGHT units and
 * multiplied by scale. Coloured by cohort or by the case's run time (blue short, red long); cases
 * of hidden cohorts are left out. The bounds are in world coordinates without the scale.
 */
public class JSOPSENTrajectoryVisualizationLayer extends JoglSceneObject {
	/**
	 * Values for trajectoryMode; getTimeValue picks the y source from them.
	 */
	public static final int TRAJECTORY_MODE_SIMPLE = 0;
	public static final int TRAJECTORY_MODE_EXTENDED = 1;
	public static final int TRAJECTORY_MODE_EXACT = 2;
	public static final int COLOR_MODE_COHORT = 0;
	public static final int COLOR_MODE_RUNTIME = 1;

	/**
	 * The highest y any vertex reaches before scale is applied.
	 */
	private static final double TIME_HEIGHT = 200;

	/**
	 * Off by default: DrawObject still uploads a changed mesh but returns before drawing.
	 */
	public boolean bVisible = false;
	/**
	 * Applied in DrawObject as matrix element (1,1), so it stretches heights only and is left out
	 * of getAABB.
	 */
	public double scale = 1.0;

	private int trajectoryMode = TRAJECTORY_MODE_EXTENDED;
	private int colorMode = COLOR_MODE_COHORT;

	private XLog log;
	private JSOCohortColorManager cohortColors;
	/**
	 * Keyed by the transition's local id string, which is matched against
	 * AlignedLog.getLocalNodeId of each event.
	 */
	private HashMap<String, JSOPnTransition> transitions = new HashMap<String, JSOPnTransition>();
	private Vector<TrajectoryVertexCache> trajectories = new Vector<TrajectoryVertexCache>();
	private HashSet<String> visibleCohorts = new HashSet<String>();

	private JoglColoredMesh mesh;
	private JoglAABB aabb;
	private IMeshDrawer vao;
	/**
	 * Set by BuildLines and cleared by DrawObject, both under this object's lock.
	 */
	private boolean bMeshChanged = false;
	private JoglShader shad;

	public JSOPSENTrajectoryVisualizationLayer(JSOPetriNet pnet, XLog log, CohortClassifier cc, JSOCohortColorManager jccm) {
		this.log = log;
		this.cohortColors = jccm;
		for (JSOPnTransition t : pnet.getTransitions()) {
			transitions.put(t.orgTransition.getLocalID().toString(), t);
		}
		// Initially every cohort the classifier names is visible.
		UpdateCohorts(cc, cc.getCohortNames());
	}

	public int getTrajectoryMode() {
		return trajectoryMode;
	}

	/**
	 * The setters rebuild the mesh on the calling thread; only the GPU upload waits for the next
	 * DrawObject.
	 */
	public void setTrajectoryMode(int mode) {
		trajectoryMode = mode;
		BuildLines();
	}

	public int getColorMode() {
		return colorMode;
	}

	public void setColorMode(int mode) {
		colorMode = mode;
		BuildLines();
	}

	public void UpdateCohortVis(HashSet<String> cohorts) {
		// Keeps the given set itself; BuildLines filters cases by it.
		visibleCohorts = cohorts;
		BuildLines();
	}

	/**
	 * Reads the cases again under the new cohorts; the given cohorts become the visible ones.
	 */
	public void UpdateCohorts(CohortClassifier cc, Vector<String> cohortNames) {
		trajectories.clear();
		long logStart = Long.MAX_VALUE;
		for (XTrace trace : log) {
			// -1 means no cohort and becomes "None"; names come from cc's own list, not from the
			// cohortNames argument.
			int cohortId = cc.mapTrace2Cohort(trace);
			TrajectoryVertexCache tvc = new TrajectoryVertexCache();
			tvc.cohort = cohortId == -1 ? "None" : cc.getCohortNames().get(cohortId);
			long start = Long.MAX_VALUE;
			for (XEvent evt : trace) {
				JSOPnTransition t = transitions.get(AlignedLog.getLocalNodeId(evt));
				Date d = XTimeExtension.instance().extractTimestamp(evt);
				// Events without a matching transition or without a timestamp are skipped and do
				// not move start.
				if (t != null && d != null) {
					// start is the minimum timestamp, not the first event's, so every offset is at
					// least 0 even for unordered events.
					start = Math.min(start, d.getTime());
					tvc.nodes.add(t);
					tvc.timeOffs.add((double) d.getTime());
				}
			}
			for (int i = 0; i < tvc.timeOffs.size(); i++) {
				// Timestamps 1000, 4000 and 2500 with start 1000 become offsets 0, 3000 and 1500.
				tvc.timeOffs.set(i, tvc.timeOffs.get(i) - start);
			}
			// A case needs two matched events to make a segment; shorter cases are dropped and do
			// not affect logStart.
			if (tvc.nodes.size() > 1) {
				tvc.startTime = start;
				logStart = Math.min(logStart, start);
				trajectories.add(tvc);
			}
		}
		for (TrajectoryVertexCache tvc : trajectories) {
			// Turns absolute start times into offsets from the earliest kept case, which EXACT
			// mode adds to each event offset.
			tvc.startTime -= logStart;
		}
		// Makes a copy of the names the visible set, then rebuilds.
		UpdateCohortVis(new HashSet<String>(cohortNames));
	}

	private double getTimeValue(TrajectoryVertexCache tvc, int i) {
		if (trajectoryMode == TRAJECTORY_MODE_SIMPLE) {
			return i;
		}
		// EXACT gives the case start plus the offset; EXTENDED gives the offset alone.
		return trajectoryMode == TRAJECTORY_MODE_EXACT ? tvc.startTime + tvc.timeOffs.get(i) : tvc.timeOffs.get(i);
	}

	private void BuildLines() {
		double maxTime = 0;
		double maxDuration = 0;
		for (TrajectoryVertexCache tvc : trajectories) {
			// Taken over all cases, hidden cohorts included, so hiding a cohort does not rescale
			// the heights.
			maxTime = Math.max(maxTime, getTimeValue(tvc, tvc.nodes.size() - 1));
			maxDuration = Math.max(maxDuration, tvc.getDuration());
		}
		Vector<JoglVectord3> verts = new Vector<JoglVectord3>();
		Vector<JoglVectord3> colors = new Vector<JoglVectord3>();
		Vector<Integer> lines = new Vector<Integer>();
		for (TrajectoryVertexCache tvc : trajectories) {
			if (!visibleCohorts.contains(tvc.cohort)) {
				continue;
			}
			// Relative run time: 30 of a longest 60 minutes gives r = 0.5 and colour (0.5, 0,
			// 0.5); the longest case gives pure red.
			double r = maxDuration > 0 ? tvc.getDuration() / maxDuration : 0;
			JoglVectord3 col = colorMode == COLOR_MODE_RUNTIME ? new JoglVectord3(r, 0, 1 - r) : cohortColors.getColorForCohort(tvc.cohort);
			for (int i = 0; i < tvc.nodes.size(); i++) {
				JSOPnTransition t = tvc.nodes.get(i);
				// With maxTime 10 a value of 5 gives y = 100; maxTime 0 puts every point at 0
				// instead of dividing by zero.
				double y = maxTime > 0 ? getTimeValue(tvc, i) / maxTime * TIME_HEIGHT : 0;
				if (i > 0) {
					// Joins the previous vertex to the one added just below, whose index is the
					// current size.
					lines.add(verts.size() - 1);
					lines.add(verts.size());
				}
				// The transition position is converted from net-relative to absolute coordinates
				// and then raised by y.
				verts.add(JoglVectord3.Add(t.getParentNet().relativeToAbsolute(t.getPosition()), new JoglVectord3(0, y, 0)));
				colors.add(col);
			}
		}
		JoglColoredMesh m = null;
		JoglAABB box = null;
		// With no segments the mesh and box stay null, so DrawObject disposes the old drawer and
		// draws nothing.
		if (!lines.isEmpty()) {
			m = new JoglColoredMesh(GL.GL_LINES);
			m.setVerts(verts);
			m.setColors3(colors);
			// int indices: all cases together may pass more points than 16 bits can number
			int[] idx = new int[lines.size()];
			for (int i = 0; i < idx.length; i++) {
				idx[i] = lines.get(i);
			}
			m.setIndexBuffer(new JoglMeshIndexBuffer(Buffers.newDirectIntBuffer(idx)));
			box = m.getAABB();
		}
		// Publishes mesh, box and flag together so the draw thread never sees one without the
		// others.
		synchronized (this) {
			mesh = m;
			aabb = box;
			bMeshChanged = true;
		}
	}

	@Override
	public JoglAABB getAABB() {
		return aabb;
	}

	@Override
	public synchronized void DrawObject(GraphicsPipeline pipe) {
		// GL objects are rebuilt here because only the draw thread has the context; the old drawer
		// is disposed first.
		if (bMeshChanged) {
			if (vao != null) {
				vao.Dispose();
				vao = null;
			}
			if (mesh != null) {
				vao = new VAODrawer();
				vao.LoadMesh(pipe, mesh);
			}
			bMeshChanged = false;
		}
		if (!bVisible || vao == null) {
			return;
		}
		// The shader is created on the first visible draw.
		if (shad == null) {
			shad = new JoglShaderTrajectory();
			shad.Create(pipe);
		}
		// Identity with (1,1) set to scale: e.g. 0.5 halves every height and leaves x and z
		// unchanged.
		JoglMatrixd4x4 m = JoglMatrixd4x4.CreateIdentity();
		m.SetValue(1, 1, scale);
		// The push/pop pair keeps the scale from reaching objects drawn later.
		pipe.transform.Push();
		pipe.transform.MultMatrix(m);
		shad.Bind(pipe);
		vao.DrawLines(pipe);
		shad.Unbind(pipe);
		pipe.transform.Pop();
	}
}
