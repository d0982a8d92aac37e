/*
 * Lays out a grid of histograms, one column per activity and one row per resource, each showing
 * the per-cohort counts from the frequency tree, with resource labels down the left and activity
 * labels across the top, and lets the user pan the grid by dragging. Show builds every label and
 * histogram once and adds one histogram matrix to the gui. The first UpdateScene call runs Show,
 * then determineVisible re-adds only the labels and histograms whose cells overlap the view and
 * hands that subset to the matrix. Dragging accumulates viewOffset and sets bUpdateScene, so the
 * next UpdateScene recomputes what is visible.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.interactions;

import java.util.ArrayList;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiHistogram;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiHistogramMatrix;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiHistogramStyleResourceCohorts;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.IMouseProcessor;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIResourceVis extends JoglInteraction {

	private IMouseProcessor iman;
	private JoglScene scene;
	private JSOGraphicalUserInterface gui;
	private FrequencyTree freqTree;
	private boolean bVisible = false;
	private JoglGuiLabel highlighted = null;
	/**
	 * Labels that determineVisible has currently added to the gui; the list is emptied and rebuilt
	 * on each call, and the mouse handlers treat a hit on any of them as consumed.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();

	private JoglGuiLabel[] resourceLabels;
	private JoglGuiLabel[] activityLabels;

	/**
	 * Indexed [activity][resource], that is [column][row], the same x-then-y order
	 * determineVisible reads it in.
	 */
	private JoglGuiHistogram[][] histMap;

	private JoglGuiHistogramMatrix histMat = null;

	/**
	 * Cell width and height in gui coordinates; they also set label widths and the spacing between
	 * rows and columns.
	 */
	private float cellSizeX = 0.2f;
	private float cellSizeY = 0.2f;

	/**
	 * Accumulated drag displacement: its x is added to and its y subtracted from the grid origin
	 * (-0.8, 0.75) wherever cells are placed.
	 */
	private JoglVectord2 viewOffset = JoglVectord2.ZERO;

	public JIResourceVis(IMouseProcessor iman, JoglScene scene, JSOGraphicalUserInterface gui, FrequencyTree ftree) {
		this.iman = iman;
		this.scene = scene;
		this.gui = gui;
		this.freqTree = ftree;
	}

	public boolean isVisible() {
		return bVisible;
	}

	public void Show() {
		float aspect = (float) gui.getAspect();
		FontFormat ff = new FontFormat();
		// Width is divided by the aspect so glyphs keep their proportions; aspect 2 with textScale
		// 1 gives width 0.015 against height 0.03.
		ff.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f, 1.0f, 1.0f);

		// Same size as ff but right-aligned, used for the resource labels in the left margin.
		FontFormat ff2 = new FontFormat();
		ff2.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
		ff2.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff2.align = FontFormat.ALIGN_RIGHT;
		ff2.setColor(1.0f, 1.0f, 1.0f);

		float textPadding = 0.005f;

		float yoff = 0.85f;
		float xoff = -0.8f;

		ArrayList<String> myActivities = freqTree.getActivities();
		ArrayList<String> myResources = freqTree.getResources();
		ArrayList<String> myCohorts = freqTree.getCohorts();

		int i;

		activityLabels = new JoglGuiLabel[myActivities.size()];
		resourceLabels = new JoglGuiLabel[myResources.size()];

		i = 0;
		// Resource labels are stacked down from y 0.85 at x -1.0; determineVisible later moves
		// them to their row's panned position.
		for (String s : myResources) {
			JoglGuiLabel lbl = new JoglGuiLabel(ff2.clone());
			lbl.setRect(-1.0f, yoff, cellSizeX, 0.05f);
			lbl.setPadding(textPadding);
			lbl.setText(s);
			lbl.setBackColor(JoglGuiStyle.transparentColor);

			resourceLabels[i] = lbl;

			yoff -= cellSizeY;
			i++;
		}

		i = 0;
		for (String s : myActivities) {
			JoglGuiLabel lbl = new JoglGuiLabel(ff.clone());
			lbl.setRect(xoff, 0.95f, cellSizeX, 0.05f);
			lbl.setPadding(textPadding);
			lbl.setText(s);
			lbl.setBackColor(JoglGuiStyle.transparentColor);

			activityLabels[i] = lbl;

			xoff += cellSizeX;
			i++;
		}

		// One maximum over every activity, resource and cohort triple, so all histograms share a
		// single scale.
		int maxFreq = 0;
		for (String sa : myActivities) {
			for (String sr : myResources) {
				for (String sc : myCohorts) {
					int freq = freqTree.getValue(sa, sr, sc);
					maxFreq = Math.max(maxFreq, freq);
				}
			}
		}
		// Keeps the scale above the tallest bar, so a largest count of 9 gives a scale of 10, and
		// an all-zero tree still gives 1.
		maxFreq++;

		histMap = new JoglGuiHistogram[myActivities.size()][myResources.size()];

		yoff = 0.75f;
		xoff = -0.8f;
		int aId = 0;

		Vector<JoglGuiHistogram> lst = new Vector<JoglGuiHistogram>();

		for (String sa : myActivities) {
			// Reset for each activity so every column starts at the same top row.
			yoff = 0.75f;
			int rId = 0;
			for (String sr : myResources) {
				JoglGuiHistogram ghist = new JoglGuiHistogram(gui);
				ghist.setColor(JoglColor3.RED);
				ghist.setStyle(new JoglGuiHistogramStyleResourceCohorts());
				ghist.setRect(xoff, yoff, cellSizeX, cellSizeY);

				// one bar per cohort, padded with an empty bar on each side
				Vector<Integer> hist = new Vector<Integer>();
				hist.add(0);
				for (String sc : myCohorts) {
					int freq = freqTree.getValue(sa, sr, sc);
					hist.add(freq);
				}
				hist.add(0);

				// Each histogram gets the cohort count plus two bars, all against the shared
				// maxFreq.
				ghist.setHistogram(hist, maxFreq);

				lst.add(ghist);

				histMap[aId][rId] = ghist;

				yoff -= cellSizeY;
				rId++;
			}
			xoff += cellSizeX;
			aId++;
		}
		// The matrix starts with every histogram; determineVisible narrows it to the visible ones.
		histMat = new JoglGuiHistogramMatrix(gui);
		histMat.setHistograms(lst);
		gui.AddGuiObject(histMat);

		bVisible = true;
	}

	/**
	 * Rectangle of the cell in column x and row y after panning; with zero offset, cell (2, 1)
	 * starts at (-0.4, 0.55) with size 0.2 by 0.2.
	 */
	public JoglVectord4 getCellRect(int x, int y) {
		float yoff = 0.75f - (float) viewOffset.getY();
		float xoff = -0.8f + (float) viewOffset.getX();

		return new JoglVectord4(xoff + x * cellSizeX, yoff - y * cellSizeY, cellSizeX, cellSizeY);
	}

	/**
	 * Removes the objects currently in controls and the histogram matrix added in Show from the
	 * gui.
	 */
	public void Hide() {
		for (JoglGuiObject jgo : controls) {
			gui.RemoveGuiObject(jgo);
		}
		if (histMat != null) {
			gui.RemoveGuiObject(histMat);
		}

		// With bVisible false, the next UpdateScene that runs while bUpdateScene is set calls Show
		// again, which builds new labels and a new matrix.
		bVisible = false;
	}

	/**
	 * Starts true so the first UpdateScene builds the view; ShouldAnimate reports it, and dragging
	 * and highlight changes set it again.
	 */
	private boolean bUpdateScene = true;

	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	public void UpdateScene(JoglScene scene) {
		if (bUpdateScene) {
			if (!bVisible) {
				Show();
			}

			determineVisible();
		}
		// Cleared whether or not work was done, so later calls do nothing until a drag or a
		// highlight change sets it.
		bUpdateScene = false;
	}

	private boolean bMouseDown = false;
	private JoglVectord2 lastMousePos;

	public boolean mousePressed(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		// A press on an on-screen label is reported as handled and does not start a drag.
		if (jgo != null && controls.contains(jgo)) {
			return true;
		}

		bMouseDown = true;
		// Maps each event coordinate v to 2v - 1, so 0 becomes -1, 0.75 becomes 0.5 and 1 stays 1,
		// the same space diff is measured in.
		lastMousePos = new JoglVectord2((2.0 * e.getX() - 1.0), (2.0 * e.getY() - 1.0));
		return false;
	}

	public boolean mouseReleased(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

		// A release over a label returns early, so bMouseDown stays as it was.
		if (jgo != null && controls.contains(jgo)) {
			return true;
		}

		bMouseDown = false;
		return false;
	}

	public boolean mouseClicked(JoglInputMouseEvent e) {
		gui.GetObjectFromPos(e.getX(), e.getY());
		return false;
	}

	public void mouseMoved(JoglInputMouseEvent e) {
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

		if (jgo == null) {
			unHighlight();
		}
	}

	public void mouseDragged(JoglInputMouseEvent e) {
		if (bMouseDown) {
			JoglVectord2 newMousePos = new JoglVectord2((2.0 * e.getX() - 1.0), (2.0 * e.getY() - 1.0));

			JoglVectord2 diff = JoglVectord2.Subtract(newMousePos, lastMousePos);
			// The pointer displacement goes straight into the offset; moving from x 0.0 to 0.1
			// shifts every column right by 0.1.
			viewOffset = JoglVectord2.Add(viewOffset, diff);
			moveView(diff.getX(), -diff.getY());

			lastMousePos = newMousePos;
			// Visibility is only recomputed on the next UpdateScene, not here.
			bUpdateScene = true;
		}
	}

	/**
	 * Copies the current viewOffset into the matrix, so it must run after the caller has updated
	 * viewOffset.
	 */
	public void moveView(double dx, double dy) {
		histMat.off = viewOffset;
	}

	private void determineVisible() {
		for (JoglGuiObject jhist : controls) {
			gui.RemoveGuiObject(jhist);
		}
		controls.clear();

		ArrayList<String> myActivities = freqTree.getActivities();
		ArrayList<String> myResources = freqTree.getResources();

		Vector<JoglGuiHistogram> lst = new Vector<JoglGuiHistogram>();
		JoglGuiHistogram lbl;

		// activity labels are only placed while walking the first visible row
		boolean bUpdateActivityLabels = false;

		float yoff = 0.75f - (float) viewOffset.getY();
		float xoff = -0.8f + (float) viewOffset.getX();

		for (int y = 0; y < myResources.size(); y++) {
			// A row counts as visible when its rectangle overlaps -1..1: yoff -1.1 passes since
			// -1.1 + 0.2 >= -1, while yoff -1.25 fails.
			if (yoff + cellSizeY >= -1 && yoff <= 1) {

				JoglGuiLabel resLabel = resourceLabels[y];
				resLabel.setRect(-1.0f, yoff, cellSizeX, 0.05f);
				controls.add(resLabel);
				gui.AddGuiObject(resLabel);

				// Restarts at the panned left edge for each row, since xoff was advanced across
				// the previous row.
				xoff = -0.8f + (float) viewOffset.getX();
				for (int x = 0; x < myActivities.size(); x++) {
					if (xoff + cellSizeX >= -1 && xoff <= 1) {

						if (!bUpdateActivityLabels) {
							JoglGuiLabel actLabel = activityLabels[x];
							actLabel.setRect(xoff, 0.95f, cellSizeX, 0.05f);
							controls.add(actLabel);
							gui.AddGuiObject(actLabel);
						}

						lbl = histMap[x][y];
						lst.add(lbl);
					}
					xoff += cellSizeX;
				}

				// Only set inside the visible-row branch, so when no row is visible no activity
				// labels are added.
				bUpdateActivityLabels = true;
			}
			yoff -= cellSizeY;
		}

		// Needs the matrix built by Show; UpdateScene ensures Show has run first.
		histMat.updateVisibleHistograms(lst);
	}

	private void highlight(JoglGuiLabel label) {
		// Clearing first means at most one label is highlighted at a time.
		unHighlight();

		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;
		bUpdateScene = true;
	}

	private void unHighlight() {
		if (highlighted != null) {
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}
}
