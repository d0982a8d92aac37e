/*
 * Shows a scrollable, selectable list of text lines. OnAddToGui builds all the parts at once from
 * rect and the stored lines: a translucent background, a scrollbar when the lines don't fit, and
 * one text mesh clipped by a scissor box, with per-line hit rectangles (labels) and per-line
 * vertex offsets taken from ListBoxTextMeshConstructor. Mouse presses change the selection and add
 * or remove highlight rectangles inside the scissor box. Wheel and scrollbar scrolling both end in
 * MoveScrollbar, which shifts highlighters and labels by the change in scroll distance,
 * repositions the mesh and limits its draw range to the visible lines. OnRemoveFromGui tears this
 * down again.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IScrollBarListener;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglGuiListBox extends JoglGuiObject implements IScrollBarListener {

	/**
	 * Set in OnAddToGui; the mouse handlers and the removal code use it, so they assume the box
	 * has already been added.
	 */
	private JSOGraphicalUserInterface gui;

	private float bgcolorR = 0.0f;
	private float bgcolorG = 0.0f;
	private float bgcolorB = 0.0f;
	/**
	 * Default alpha 0.3 gives a translucent backdrop; the color is copied into background when
	 * OnAddToGui creates it.
	 */
	private float bgcolorA = 0.3f;

	/**
	 * Background, scrollbar and mesh positions are derived from this rect only in OnAddToGui.
	 */
	private JoglScreenRect rect = new JoglScreenRect(0.0f, 0.0f, 1.0f, 1.0f);
	private float padding = 0.0f;

	// label positioning for development
	private static float xoff = 0.0f;
	/**
	 * Static, so all list boxes share them; yoff is reset to zero in each OnAddToGui, and both
	 * feed every position computed here.
	 */
	private static float yoff = 0.0f;

	private JoglGuiColoredRect background;

	// used for interaction
	private Vector<JoglScreenRect> labels = new Vector<JoglScreenRect>();

	/**
	 * Kept in selection order, not list order; highlighters holds the matching rectangle at the
	 * same index.
	 */
	private Vector<JoglScreenRect> selectedLabels = new Vector<JoglScreenRect>();

	// scroll bar
	private JoglGuiScrollBar scrollB;

	// colored backgrounds behind the selected labels
	private Vector<JoglGuiColoredRect> highlighters = new Vector<JoglGuiColoredRect>();

	// how much we scrolled
	private float scrolldist = 0.0f;

	// how much can we scroll at most
	private float scrollmaxdist = 0.0f;

	// internal flag indicating visibility of the GUI-embedded scrollbar
	private boolean bShowScrollbar = false;

	// allow for user interaction
	private boolean bCanTouch = false;

	// internal flags
	// - whether all the meshes have been built
	private boolean bInitialized = false;

	/**
	 * Lines to show; they are read only when the box is added to the GUI.
	 */
	private Vector<String> dataLines = new Vector<String>();
	private JoglTexturedMesh jtm = null;
	private JoglGuiMesh jgm = null;
	private JoglGuiScissorBox jgsb = null;

	/**
	 * Vertex offset of each line's glyphs in the mesh; MoveScrollbar reads entry lastVis + 1, so
	 * there is an entry one past the last visible line.
	 */
	private Vector<Integer> offsets = new Vector<Integer>();

	// interaction-related flags
	private boolean bMultiSelect = false;

	public void setBackColor(float r, float g, float b) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;

		// Before OnAddToGui no background exists yet, and the stored color is applied when it is
		// created.
		if (background != null)
			background.setColor(r, g, b);
	}

	public void setBackColor(float r, float g, float b, float a) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
		bgcolorA = a;

		if (background != null)
			background.setColor(r, g, b, a);

	}

	public void setBackColor(JoglVectord3 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();

		if (background != null)
			background.setColor(v);
	}

	public void setBackColor(JoglVectord4 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
		bgcolorA = (float) v.getValue(3);

		if (background != null)
			background.setColor(v);
	}

	@Override
	public boolean getCanTouch() {
		return bCanTouch;
	}

	public void setCanTouch(boolean b) {
		bCanTouch = b;
	}

	public boolean getCanMultiSelect() {
		return bMultiSelect;
	}

	public void setCanMultiSelect(boolean b) {
		bMultiSelect = b;
	}

	public void setColor(float r, float g, float b) {
	}

	public void setColor(JoglVectord3 v) {
	}

	public JoglVectord4 getRect() {
		return rect.getRect();
	}

	public void setRect(float x, float y, float w, float h) {
		rect = new JoglScreenRect(x, y, w, h);
		updateAlignment();
	}

	public void setRect(JoglVectord4 v) {
		rect = new JoglScreenRect(v);
		updateAlignment();
	}

	public int getSelectedIndex() {
		// Gives the label selected first, which need not be the lowest index; -1 when nothing is
		// selected.
		if (!selectedLabels.isEmpty())
			return labels.indexOf(selectedLabels.get(0));
		return -1;
	}

	public Vector<Integer> getSelectedIndices() {
		Vector<Integer> lst = new Vector<Integer>();
		// Indices come out in selection order.
		for (JoglScreenRect l : selectedLabels) {
			lst.add(labels.indexOf(l));
		}
		return lst;
	}

	private void updateAlignment() {

	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float p) {
		padding = p;
		updateAlignment();
	}

	public Vector<String> getTextItems() {
		return dataLines;
	}

	public void setTextItems(Vector<String> lst) {
		dataLines = lst;
	}

	public boolean IsInside(float x, float y) {
		if (bCanTouch && rect.IsInside(x, y))
			return true;
		return false;
	}

	public void OnAddToGui(JSOGraphicalUserInterface g) {
		gui = g;

		float aspect = (float) gui.getAspect();
		yoff = 0.0f;
		float lineheight = 0.05f;
		// Reserves one extra line of height. Example: 9 lines at 0.05 give 0.5, and with a rect
		// 0.3 high perc is 0.6, so a scrollbar is created with perc 0.6 and a provisional
		// scrollmaxdist of 0.2.
		float listHeight = (dataLines.size() + 1) * lineheight;
		float maxHeight = rect.getHeight();

		float perc = maxHeight / listHeight;
		scrollmaxdist = listHeight - maxHeight;

		background = new JoglGuiColoredRect();
		background.setRect(xoff + rect.getLeft(), yoff + rect.getTop(),
				rect.getWidth(), maxHeight);
		background.setColor(bgcolorR, bgcolorG, bgcolorB, bgcolorA);
		gui.AddGuiObject(background);

		if (perc < 1.0) {
			bShowScrollbar = true;

			scrollB = new JoglGuiScrollBar();
			scrollB.setCanTouch(true);
			scrollB.setPerc(perc);
			// A strip 0.025 wide along the box's right edge, as tall as the box.
			scrollB.setRect(xoff + rect.getRight() - 0.025f, yoff
					+ rect.getTop(), 0.025f, maxHeight);
			// Registers this box so OnScrollBarMoved runs when the bar moves.
			scrollB.addScrollbarListener(this);

			gui.AddGuiObject(scrollB);
		}

		// Times mesh construction and prints the elapsed milliseconds.
		Date s1Timexy = new Date();
		ListBoxTextMeshConstructor test = new ListBoxTextMeshConstructor();
		test.constructMesh(dataLines, aspect, rect.getWidth());
		Date e1Timexy = new Date();
		TimeSpan tsxy = new TimeSpan(s1Timexy, e1Timexy);
		System.out.println("List labels generated test ("
				+ tsxy.ToString(TimeUnit.MILLISECONDS) + "ms).");

		jtm = test.jtm;

		// Takes the label and offset lists built with the mesh, so label i matches line i and its
		// vertex range.
		offsets = test.offsets;
		labels = test.labels;

		if (jtm != null) {
			FontData fontData = (FontData) JoglResourceManager
					.GetResource("DefaultFont");
			jgm = new JoglGuiMesh(jtm, fontData.getTexture());
			// The mesh is anchored at top plus height with a 0.01 left inset; MoveScrollbar
			// recomputes this with scrolldist added.
			jgm.setPosition(xoff + rect.getLeft() + 0.01f, yoff + rect.getTop()
					+ maxHeight, 0.0);

			// wrap mesh inside scissor box
			jgsb = new JoglGuiScissorBox(gui);
			// The scissor box takes the background's rect, so text and highlighters outside it are
			// clipped.
			jgsb.setRect(background.getRect());
			jgsb.addChild(jgm);

			gui.AddGuiObject(jgsb);

			// set initial scroll offset
			MoveScrollbar();
		}

		// set the scroll scale
		if (!labels.isEmpty())
			scrollmaxdist = Math
					.abs((float) labels.get(labels.size() - 1).getTop())
					- maxHeight + 0.05f;

		bInitialized = true;
	}

	public void OnRemoveFromGui(JSOGraphicalUserInterface g) {
		// Uses the gui stored at add time rather than the argument.
		labels.clear();
		if (jgm != null) {

			gui.RemoveGuiObject(jgsb);
			jgm.Dispose();
		}

		// Highlighters are detached from the scissor box, and the selection is cleared with them
		// so both lists stay aligned.
		ClearHighlighters();
		selectedLabels.clear();

		if (bShowScrollbar)
			gui.RemoveGuiObject(scrollB);
		bShowScrollbar = false;
		scrollB = null;
		// scrolldist must restart at zero because MoveScrollbar shifts items by the difference
		// from it, and a rebuilt list starts unscrolled.
		scrolldist = 0.0f;

		gui.RemoveGuiObject(background);

		bInitialized = false;
	}

	private void AddHighlighterFor(JoglScreenRect targetLabel) {
		JoglGuiColoredRect highlighter = new JoglGuiColoredRect();
		// Label rects are in list-local coordinates; adding the box left, and its bottom minus
		// 0.025, moves the highlighter to screen space, the reverse of the shift in
		// getTargetLabel.
		highlighter.setRect(JoglVectord4.Add(targetLabel.getRect(),
				new JoglVectord4(rect.getLeft(), rect.getBottom() - 0.025f,
						0.0, 0.0))); // HACK: '- border'
		highlighter.setColor(JoglGuiStyle.highlightColor);
		highlighter.setVisible(true);

		highlighter.setZLevel(-1.0f);

		jgsb.addChild(highlighter);

		highlighters.add(highlighter);
	}

	private void RemoveHighlighterFor(JoglScreenRect targetLabel) {
		// Relies on highlighters and selectedLabels sharing indices, so it must run before the
		// label leaves selectedLabels.
		int idx = selectedLabels.indexOf(targetLabel);
		jgsb.removeChild(highlighters.get(idx));
		highlighters.remove(idx);
	}

	public void ClearHighlighters() {
		for (JoglGuiColoredRect highlighter : highlighters) {
			jgsb.removeChild(highlighter);
		}
		highlighters.clear();
	}

	// NOTE: we don't actually process it, we will let the interaction layers
	// decide!
	public boolean mousePressed(JoglInteractionManager iman,
			JoglInputMouseEvent e) {

		// check whether the mouse press causes interaction with the scroller
		Vector<JoglGuiObject> jgo = gui
				.GetObjectsFromPos(e.getX(), e.getY());

		// A press on the scrollbar is handed to it and reported as handled, leaving the selection
		// unchanged.
		if (jgo != null && !jgo.isEmpty() && jgo.contains(scrollB)) {
			// send mouse press event to scrollbar for processing
			scrollB.StartMoveInteraction(iman, e);
			return true;
		}

		boolean bCtrlDown = e.isControlDown();
		boolean bShiftDown = e.isShiftDown();

		// extra feature: support for non-standard shift multi-select
		if (!bMultiSelect || (!bCtrlDown && !bShiftDown)) {
			// Without multi-select, or with neither Ctrl nor Shift held, a press starts a fresh
			// selection.
			ClearHighlighters();
			selectedLabels.clear();
		}

		JoglScreenRect targetLabel = getTargetLabel(e);

		if (targetLabel != null) {
			Vector<JoglScreenRect> nlabels = new Vector<JoglScreenRect>();

			// Shift picks a range; otherwise only the pressed label is considered, which with Ctrl
			// toggles it.
			if (bShiftDown && bMultiSelect) {
				getAllLabelsInBetween(nlabels, targetLabel);
			} else {
				nlabels.add(targetLabel);
			}

			boolean bUpdateClipping = false;

			// New labels are appended together with a highlighter; an already selected label is
			// deselected, except in a Shift range, which only adds.
			for (JoglScreenRect nlabel : nlabels) {
				if (!selectedLabels.contains(nlabel)) {
					selectedLabels.add(nlabel);
					AddHighlighterFor(nlabel);

					if (scrollB != null)
						bUpdateClipping = true;
				} else if (!(bMultiSelect && bShiftDown)) {
					RemoveHighlighterFor(nlabel);
					selectedLabels.remove(nlabel);
				}
			}

			// The scroll fraction is unchanged here, so MoveScrollbar moves nothing and only
			// recomputes highlighter visibility and the draw range.
			if (bUpdateClipping) {
				MoveScrollbar();
			}
		}

		return false; // allow other nodes to process the event
	}

	public void mouseWheelMoved(JoglInputMouseWheelEvent e) {
		// allow the user to scroll using the mouse wheel
		// when inside the label area
		if (scrollB != null && background != null && gui != null) {
			JoglVectord2 cursorPos = gui.GetNDCPos(e.getX(), e.getY());
			JoglScreenRect srect = new JoglScreenRect(background.getRect());

			boolean bInside = srect.IsInside((float) cursorPos.getX(),
					(float) cursorPos.getY());

			if (bInside) {
				int delta = e.getWheelRotation();

				// Each wheel step moves the scroll fraction by 0.1, so a rotation of 2 adds 0.2.
				scrollB.setScrollPerc(scrollB.getScrollPerc() + 0.1f * delta);
				MoveScrollbar();

			}
		}
	}

	public JoglScreenRect getTargetLabel(JoglInputMouseEvent e) {
		// Converts the cursor to NDC, then to list-local coordinates by subtracting the box left
		// and bottom and adding 0.025; the first label containing the point wins, and null means
		// no label was hit.
		JoglVectord2 ndcPos = gui.GetNDCPos(e.getX(), e.getY());

		for (JoglScreenRect l : labels) {
			if (l.IsInside((float) (ndcPos.getX() - rect.getLeft()),
					(float) (ndcPos.getY() - rect.getBottom()) + 0.025f)) {
				return l;
			}
		}

		return null;
	}

	private void getAllLabelsInBetween(Vector<JoglScreenRect> nlabels,
			JoglScreenRect target) {
		// The range runs from the target to the first selected label in list order. Example: with
		// labels 2 and 7 selected, a press on 4 gives indices 2 through 4.
		int idxTarget = labels.indexOf(target);
		int idx2 = -1;

		for (JoglScreenRect l : labels) {
			idx2++;
			if (selectedLabels.contains(l)) {
				break;
			}
		}

		int minId = Math.min(idxTarget, idx2);
		int maxId = Math.max(idxTarget, idx2);

		for (int i = minId; i < maxId + 1; i++) {
			nlabels.add(labels.get(i));
		}
	}

	public Vector<JoglScreenRect> getSelectedLabels() {
		// Returns a new vector, so callers cannot alter the selection list itself.
		Vector<JoglScreenRect> slst = new Vector<JoglScreenRect>(selectedLabels);
		return slst;
	}

	/**
	 * Items are moved by the change in scroll distance since the last call, not placed absolutely,
	 * so labels and highlighters keep their accumulated offset. Example: with scrollmaxdist 0.4, a
	 * fraction rising from 0.2 to 0.5 moves scrolldist from 0.08 to 0.2, shifting everything by
	 * 0.12 in y.
	 */
	private void MoveScrollbar() {
		if (scrollB == null)
			return;

		double oldscrolldist = scrolldist;
		scrolldist = scrollB.getScrollPerc() * scrollmaxdist;

		JoglVectord4 diff = new JoglVectord4(0.0, scrolldist - oldscrolldist,
				0.0, 0.0);

		// Visible band in list-local space, with margins of 0.075 above and 0.05 below.
		float windowTop = yoff + 0.075f;
		float windowBottom = yoff - rect.getHeight() - 0.05f;

		// set visibility of the highlighters
		for (int i = 0; i < highlighters.size(); i++) {

			JoglGuiColoredRect highlighter = highlighters.get(i);
			// move item on the screen
			highlighter.transform(diff);

			// set visibility
			JoglVectord4 hrect = highlighter.getRect();

			// Undoes the screen offset added in AddHighlighterFor, with the fourth rect component
			// used as height; only highlighters lying fully inside the band are shown.
			double hrectBottom = hrect.getY() - rect.getBottom() + 0.025;
			double hrectTop = hrectBottom + hrect.getW();

			if (hrectBottom > windowBottom && hrectTop < windowTop) {
				highlighter.setVisible(true);
			} else {
				highlighter.setVisible(false);
			}
		}

		// highlighters are embedded in the scissor box, no need to clip here
		// mesh clipping for textures
		if (jgm != null) {

			// Unlike the incremental moves, the text mesh is placed absolutely from scrolldist.
			jgm.setPosition(xoff + rect.getLeft() + 0.01f, yoff + rect.getTop()
					+ rect.getHeight() + scrolldist, 0.0);
		}

		int firstVis = -1;
		int lastVis = -1;

		int i = 0;
		for (int j = 0; j < labels.size(); j++) {
			JoglScreenRect l = labels.get(j);

			l.transform(diff);

			// check first that could be visible (coarse check)
			double labelBottom = l.getTop();
			double labelTop = labelBottom + l.getHeight();

			// Coarse check: a line counts when its getTop value is below 0 and that value plus its
			// height is above minus the box height; firstVis and lastVis bracket the visible run.
			if (labelBottom < 0.0 && labelTop > -rect.getHeight()) {
				if (firstVis == -1) {
					firstVis = i;
				}
				lastVis = i;
			}

			i++;
		}

		int firstVert = offsets.get(firstVis);
		int lastVert = offsets.get(lastVis + 1);
		// Example: offsets of 120 at the first visible line and 200 after the last give 80
		// vertices, so drawing starts at index 180 and spans 120 indices.
		int numVerts = lastVert - firstVert;

		// each glyph quad has 4 vertices and 6 indices
		if (jgm != null)
			jgm.setDrawRange(firstVert / 4 * 6, numVerts / 4 * 6);
	}

	@Override
	public void OnScrollBarMoved(JoglGuiScrollBar sb, JoglVectord2 dir) {
		// The scrollbar already holds the new fraction, so recomputing from it is enough.
		MoveScrollbar();
	}

}
