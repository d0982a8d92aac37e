/*
 * Keeps one GUI label per visible transition of the net and, on each scene update, places it at a
 * point just above the transition as projected through the current camera. Labels are built lazily
 * the first time a transition is seen and kept in a map keyed by transition, so each is added to
 * the GUI only once and later frames just move or hide it. The camera is looked up through the
 * interaction manager as a JICameraBase interaction, so one must be registered before UpdateScene
 * runs. Dispose removes every label from the GUI and empties the map.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashMap;
import java.util.Map;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Screen-space name tags for the visible transitions of the shown subnets, placed every frame just
 * above each transition as the camera projects it; tags of transitions off screen are hidden.
 */
public class JIFloatingLabels extends JoglInteraction {
	/**
	 * Offset added to the transition's Y coordinate in subnet-local space before projection, so
	 * the tag sits above the glyph.
	 */
	private static final double LIFT = 10.0;
	private final JoglInteractionManager iman;
	private final JSOGraphicalUserInterface gui;
	private final JSOPetriNet pnet;
	private final Map<JSOPnTransition, JoglGuiLabel> labels = new HashMap<JSOPnTransition, JoglGuiLabel>();
	private final FontFormat ff = new FontFormat();

	public JIFloatingLabels(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, JSOPetriNet pnet) {
		this.iman = iman;
		this.gui = gui;
		this.pnet = pnet;
		// Width is divided by the GUI aspect so glyphs keep their proportions on wide windows;
		// both sizes follow the global text scale, and each label gets its own clone of this
		// format.
		ff.width = (0.025f / (float) gui.getAspect()) * (float) JoglGuiStyle.textScale;
		ff.height = 0.025f * (float) JoglGuiStyle.textScale;
		ff.setColor(1.0f, 1.0f, 1.0f);
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		// Fetched on every call so the projection always uses the camera's current pose.
		JoglCamera cam = ((JICameraBase) iman.findInteraction(JICameraBase.class)).getCamera();
		for (JSOSubNet snet : pnet.getAllSubNets())
			for (JSOPnTransition t : snet.getTransitions()) {
				// Invisible transitions never get a label, not even a hidden one.
				if (t.orgTransition.isInvisible())
					continue;
				JoglGuiLabel l = labels.get(t);
				// First sight of this transition: the label is built once with its text fixed to
				// the transition's label.
				if (l == null) {
					l = new JoglGuiLabel(ff.clone());
					l.setText(t.getLabel());
					l.setBackColor(JoglGuiStyle.backColor);
					gui.AddGuiObject(l);
					labels.put(t, l);
				}
				// The lifted local position is turned into world coordinates by its subnet, then
				// projected with the lens aspect.
				JoglVectord3 p = cam.ProjectToScreen(snet.relativeToAbsolute(JoglVectord3.Add(t.getPosition(), new JoglVectord3(0, LIFT, 0))),
						cam.getCameraLens().getAspect());
				// On screen only when all three projected coordinates lie within [-1, 1] and the
				// subnet is shown; for example a point with |z| > 1 hides its tag.
				boolean bOnScreen = snet.getIsVisible() && Math.abs(p.getX()) <= 1 && Math.abs(p.getY()) <= 1 && Math.abs(p.getZ()) <= 1;
				l.setVisible(bOnScreen);
				if (bOnScreen) {
					JoglVectord2 size = l.MeasureText(t.getLabel());
					// Box is the measured text width plus 0.01, and 1.4 times the font height.
					double w = size.getX() + 0.01, h = ff.height * 1.4;
					// The projected x is negated, then half the width is subtracted to centre the
					// box; for example x = 0.2 and w = 0.1 give a left edge of -0.25.
					l.setRect((float) (-p.getX() - w * 0.5), (float) p.getY(), (float) w, (float) h);
				}
			}
	}

	/**
	 * After this a later UpdateScene would build fresh labels, since the map is empty.
	 */
	public void Dispose() {
		for (JoglGuiLabel l : labels.values())
			gui.RemoveGuiObject(l);
		labels.clear();
	}
}
