/*
 * Runs a timed replay of trace tokens and the control bar that steers it. Init reads the replays
 * and their maximum length from the ReplayProcessor, lays out the tokens and builds the controls;
 * every later change of time goes through Seek, which ticks each trace by the difference to the
 * new time and refreshes the controls. While playing, UpdateScene advances time by the wall-clock
 * time since the previous frame, scaled by speed. Presses on the track or thumb start a drag,
 * releases on the buttons act as clicks, and the toggle key flips play and pause.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.LaneCache;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.ReplayProcessor;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.TraceReplay;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Replay controls along the bottom of the view: play/pause (also key M), slower and faster, a time
 * bar to click or drag through time and the time since the traces' start. All simulated traces start
 * together; at speed 1x the longest one takes 20 seconds. Each trace's tokens are coloured by its
 * cohort.
 */
public class JILogReplayPanel extends JoglGuiInteraction {
	/** Replay time runs in the traces' step units (100 s, see TraceReplay). */
	private static final double MS_PER_STEP = 100000.0;
	/**
	 * Units handed to TimeSpan when formatting the time label, ordered from days down to seconds.
	 */
	private static final Vector<TimeUnit> UNITS = new Vector<TimeUnit>();
	static {
		UNITS.add(TimeUnit.DAYS);
		UNITS.add(TimeUnit.HOURS);
		UNITS.add(TimeUnit.MINUTES);
		UNITS.add(TimeUnit.SECONDS);
	}

	private ReplayProcessor rpc;
	private JSOReplaya rpla;
	private CohortClassifier cc;
	private Vector<TraceReplay> replays;
	/**
	 * time and maxTime are in trace step units; speed is the factor the minus and plus buttons
	 * halve or double.
	 */
	private double time = 0, maxTime = 0, speed = 1;
	/**
	 * bUpdateScene requests one more frame after a change while paused; UpdateScene clears it
	 * first thing.
	 */
	private boolean bPlaying = true, bDragging = false, bUpdateScene = true;
	/**
	 * Nanosecond timestamp of the previous advance; reset when playing resumes so a paused
	 * interval never counts as replay time.
	 */
	private long lastFrame = System.nanoTime();

	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	private JoglGuiLabel btnPlay, btnSlower, btnFaster, lblSpeed, lblTime;
	private JoglGuiColoredRect track, thumb;

	public JILogReplayPanel(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, ReplayProcessor rpc, JSOReplaya rpla, CohortClassifier cc) {
		super(gui);
		this.rpc = rpc;
		this.rpla = rpla;
		this.cc = cc;
		setZLevel(-100);
	}

	@Override
	public void Init() {
		// Init must run before anything that calls UpdateControls, which dereferences the labels
		// and rects built here.
		replays = rpc.getReplays();
		maxTime = rpc.getMaxLength();
		InitTokens();
		FontFormat ff = new FontFormat();
		ff.width = 0.03f / (float) gui.getAspect() * (float) JoglGuiStyle.textScale;
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_CENTER;
		ff.setColor(1, 1, 1);
		// Background strip of the whole bar; it is in controls, so presses on its empty parts are
		// consumed as well.
		AddRect(-0.95f, -0.95f, 1.9f, 0.1f, JoglGuiStyle.backColor);
		btnPlay = AddLabel(ff, -0.94f, 0.12f, true);
		btnSlower = AddLabel(ff, -0.81f, 0.05f, true);
		btnSlower.setText("-");
		lblSpeed = AddLabel(ff, -0.755f, 0.08f, false);
		btnFaster = AddLabel(ff, -0.67f, 0.05f, true);
		btnFaster.setText("+");
		// The track rect's x is its left edge and z its width; UpdateControls and SeekTo map time
		// onto and back from that span.
		track = AddRect(-0.6f, -0.915f, 1.1f, 0.03f, JoglGuiStyle.disabledColor);
		thumb = AddRect(-0.6f, -0.93f, 0.01f, 0.06f, JoglGuiStyle.highlightColor);
		lblTime = AddLabel(ff, 0.52f, 0.42f, false);
		UpdateControls();
	}

	private JoglGuiColoredRect AddRect(float x, float y, float w, float h, JoglVectord4 color) {
		JoglGuiColoredRect r = new JoglGuiColoredRect();
		r.setCanTouch(true);
		r.setRect(x, y, w, h);
		r.setColor(color);
		gui.AddGuiObject(r);
		controls.add(r);
		return r;
	}

	private JoglGuiLabel AddLabel(FontFormat ff, float x, float w, boolean bButton) {
		JoglGuiLabel l = new JoglGuiLabel(ff.clone());
		l.setCanTouch(bButton);
		l.setRect(x, -0.925f, w, 0.05f);
		l.setPadding(0.005f);
		l.setBackColor(bButton ? JoglGuiStyle.highlightColor : JoglGuiStyle.transparentColor);
		gui.AddGuiObject(l);
		controls.add(l);
		return l;
	}

	/** Lays the traces' tokens out again (lanes of this net, cohorts of cc) at the current time. */
	private void InitTokens() {
		// Shared lane cache and particles are cleared before each trace is re-seeded with its
		// cohort index, which is 0 when no classifier is set.
		LaneCache.Clear();
		rpla.ClearParticles();
		for (TraceReplay tr : replays) {
			tr.InitReplaya(cc == null ? 0 : cc.mapTrace2Cohort(tr.getTrace()));
			// A zero step places the fresh tokens without moving the replay on.
			tr.Tick(0);
		}
	}

	/**
	 * Swaps the classifier and recolours the tokens, and asks for a redraw so the change shows
	 * while paused.
	 */
	public void UpdateTokenCohorts(CohortClassifier cc) {
		this.cc = cc;
		InitTokens();
		bUpdateScene = true;
	}

	/** Moves every trace to time t (clamped to the replay's length). */
	private void Seek(double t) {
		// Clamped to [0, maxTime]: with maxTime 50 a request for 62 gives 50, and each trace then
		// ticks by 50 minus the old time, a negative step when seeking backwards.
		t = Math.max(0, Math.min(maxTime, t));
		for (TraceReplay tr : replays)
			tr.Tick(t - time);
		time = t;
		UpdateControls();
	}

	private void setPlaying(boolean b) {
		bPlaying = b;
		// Pressing play at the end restarts from 0 instead of stopping again on the next frame.
		if (b && time >= maxTime)
			Seek(0);
		// Resetting the clock keeps the time spent paused out of the next advance.
		lastFrame = System.nanoTime();
		UpdateControls();
	}

	private void UpdateControls() {
		btnPlay.setText(bPlaying ? "Pause" : "Play");
		// Speeds below 1 print as a fraction: 0.25 gives "1/4x", 4 gives "4x".
		lblSpeed.setText((speed < 1 ? "1/" + Math.round(1 / speed) : "" + Math.round(speed)) + "x");
		// Thumb x is the track's left edge plus its width times the played fraction; with x -0.6,
		// width 1.1 and half played this is -0.05. A maxTime of 0 keeps it at the left edge
		// instead of dividing by zero.
		float x = (float) (track.getRect().getX() + track.getRect().getZ() * (maxTime > 0 ? time / maxTime : 0));
		thumb.setRect(x - 0.005f, -0.93f, 0.01f, 0.06f);
		// Step times are turned into milliseconds for TimeSpan.
		lblTime.setText(new TimeSpan((long) (time * MS_PER_STEP)).ToStringExp(UNITS, 2) + " / " + new TimeSpan((long) (maxTime * MS_PER_STEP)).ToStringExp(UNITS, 2));
		bUpdateScene = true;
	}

	@Override
	public boolean ShouldAnimate() {
		// Keeps frames coming while playing and for one frame after any control change.
		return bPlaying || bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		bUpdateScene = false;
		if (!bPlaying)
			return;
		long now = System.nanoTime();
		// Elapsed seconds times speed times maxTime / 20: at speed 2 with maxTime 400, a 0.1 s
		// frame advances 0.1 * 2 * 20 = 4 steps.
		Seek(time + (now - lastFrame) / 1e9 * speed * maxTime / 20);
		lastFrame = now;
		// Seek clamps at maxTime, so reaching it pauses the replay.
		if (time >= maxTime)
			setPlaying(false);
	}

	private void SeekTo(JoglInputMouseEvent e) {
		double x = gui.GetNDCPos(e.getX(), e.getY()).getX();
		// Inverse of the thumb mapping; positions left or right of the track are clamped to 0 or
		// maxTime by Seek.
		Seek((x - track.getRect().getX()) / track.getRect().getZ() * maxTime);
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		JoglGuiObject o = gui.GetObjectFromPos(e.getX(), e.getY());
		// Only left-button presses on this panel's objects are consumed; others are returned
		// unhandled.
		if (e.getButton() != 1 || !controls.contains(o))
			return false;
		if (o == track || o == thumb) {
			bDragging = true;
			SeekTo(e);
		}
		return true;
	}

	@Override
	public void mouseDragged(JoglInputMouseEvent e) {
		if (bDragging)
			SeekTo(e);
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		JoglGuiObject o = gui.GetObjectFromPos(e.getX(), e.getY());
		// A release that ends a drag is consumed even away from the panel, and the drag always
		// ends here.
		boolean b = bDragging || controls.contains(o);
		bDragging = false;
		if (e.getButton() != 1 || !b)
			return false;
		if (o == btnPlay)
			setPlaying(!bPlaying);
		else if (o == btnSlower || o == btnFaster) {
			// Speed changes only by doubling or halving, with no bound in either direction.
			speed = o == btnFaster ? speed * 2 : speed / 2;
			UpdateControls();
		}
		return true;
	}

	@Override
	public boolean keyPressed(JoglInputKeyEvent evt) {
		if (evt.getKeyCode() != PP3DKeyBindings.ToggleReplay)
			return false;
		setPlaying(!bPlaying);
		return true;
	}

	@Override
	public void Dispose() {
		for (JoglGuiObject o : controls)
			gui.RemoveGuiObject(o);
		controls.clear();
		// Tokens are cleared from the scene before the traces are rewound.
		rpla.ClearParticles();
		// the traces go back to the start, where the next panel begins
		Seek(0);
	}
}
