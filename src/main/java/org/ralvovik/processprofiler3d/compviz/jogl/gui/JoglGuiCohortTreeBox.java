/*
 * Shows a cohort classification tree as a scrollable, indented list of text rows with per-cohort
 * case counts, plus a header row holding the "No Cohort" and "Total" counts. setItems must run
 * before OnAddToGui, because OnAddToGui builds one label per entry in dataLines and merges all
 * their text meshes into a single textured mesh, which is clipped by a scissor box sized to the
 * background. Scrolling, through the scroll bar listener or the mouse wheel, goes through
 * MoveScrollbar, which shifts labels, highlighters and mesh by the change in scroll distance and
 * limits the mesh draw range to the visible rows. Mouse presses keep selectedLabels and
 * highlighters in step, with optional ctrl/shift multi-selection.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.HashMap;
import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IScrollBarListener;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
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

public class JoglGuiCohortTreeBox extends JoglGuiObject implements IScrollBarListener {

	private JSOGraphicalUserInterface gui;
	private float bgcolorR = 0.f, bgcolorG = 0.f, bgcolorB = 0.f,
			bgcolorA = 0.3f;
	private JoglScreenRect rect = new JoglScreenRect(0.f, 0.f, 1.f, 1.f);
	private float padding = 0.f;
	/**
	 * Static, so these window offsets are shared by every instance of this box; OnAddToGui resets
	 * only yoff.
	 */
	private static float xoff = 0.f, yoff = 0.f;

	private JoglGuiColoredRect background;
	private JoglGuiLabel lblNoCohort;
	private JoglGuiLabel lblTotal;
	private Vector<JoglGuiLabel> labels = new Vector<JoglGuiLabel>();
	/**
	 * Kept in the order labels were selected, and parallel to highlighters: the highlighter at
	 * index i belongs to the label at index i.
	 */
	private Vector<JoglGuiLabel> selectedLabels = new Vector<JoglGuiLabel>();

	private JoglGuiScrollBar scrollB;
	private Vector<JoglGuiColoredRect> highlighters = new Vector<JoglGuiColoredRect>();
	/**
	 * Scroll offset already applied to labels, highlighters and mesh, so MoveScrollbar can move
	 * them by the difference only.
	 */
	private float scrolldist = 0.f;
	private float scrollmaxdist = 0.f;
	private boolean bShowScrollbar = false;

	private boolean bCanTouch = false;
	private boolean bInitialized = false;

	/**
	 * Entries in display order; label i built by OnAddToGui shows entry i, which lets selected
	 * label indices map straight into this vector.
	 */
	private Vector<CohortEntry> dataLines = new Vector<CohortEntry>();
	private JoglTexturedMesh jtm = null;
	private JoglGuiMesh jgm = null;
	private JoglGuiScissorBox jgsb = null;
	/**
	 * offsets.get(k) is the first vertex of label k in the merged mesh, and offsets.get(k+1) is
	 * one past its last, so the vector holds one more element than there are labels.
	 */
	private Vector<Integer> offsets = new Vector<Integer>();

	private boolean bMultiSelect = false;

	public JoglGuiCohortTreeBox() {
	}

	public void setBackColor(float r, float g, float b) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
	}

	public void setBackColor(float r, float g, float b, float a) {
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
		bgcolorA = a;
	}

	public void setBackColor(JoglVectord3 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
	}

	public void setBackColor(JoglVectord4 v) {
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
		bgcolorA = (float) v.getValue(3);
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

	public void setSelectedIndex(int i) {
		selectedLabels.clear();
		this.ClearHighlighters();
		if (i >= 0 && i < labels.size()) {
			selectedLabels.add(labels.get(i));
			AddHighlighterFor(labels.get(i));
		}
	}

	/**
	 * Returns the first label in selection order, which is not necessarily the lowest index when
	 * several are selected.
	 */
	public int getSelectedIndex() {
		if (!selectedLabels.isEmpty()) {
			return labels.indexOf(selectedLabels.get(0));
		} else {
			return -1;
		}
	}

	public Vector<Integer> getSelectedIndices() {
		Vector<Integer> lst = new Vector<Integer>();
		for (JoglGuiLabel l : selectedLabels) {
			lst.add(labels.indexOf(l));
		}
		return lst;
	}

	public ClassificationCohort getSelectedCohort() {
		int idx = this.getSelectedIndex();
		if (idx >= 0) {
			return dataLines.get(idx).getCohort();
		} else {
			return null;
		}
	}

	public Vector<ClassificationCohort> getSelectedCohorts() {
		Vector<ClassificationCohort> lst = new Vector<ClassificationCohort>();
		// A selected label no longer in labels gives -1 from indexOf and is skipped.
		for (int idx : this.getSelectedIndices()) {
			if (idx >= 0) {
				CohortEntry ce = dataLines.get(idx);
				lst.add(ce.getCohort());
			}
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

	private int noCohortNum = 0;
	private int totalNum = 0;

	/**
	 * The histogram must hold key -1 (cases in no cohort) and key -2 (total cases); unboxing a
	 * missing value into int throws a NullPointerException.
	 */
	public void setItems(CohortClassifier cc, XLog mylog) {
		HashMap<Integer, Integer> histogram = cc.getCohortCaseHistogram(mylog);
		noCohortNum = histogram.get(-1);
		totalNum = histogram.get(-2);
		this.dataLines = GetCohortLabels(cc, histogram);
	}

	public Vector<CohortEntry> GetCohortLabels(CohortClassifier cc,
			HashMap<Integer, Integer> histogram) {
		Vector<CohortEntry> cNames = new Vector<CohortEntry>();

		cNames.add(new CohortEntry("Root", cc.getRoot()));
		// expand level by level, inserting children directly after their parent
		int lvl = 0;
		boolean bRepeat = true;
		while (bRepeat) {
			bRepeat = false;
			for (int i = 0; i < cNames.size(); i++) {
				ClassificationCohort cx = cNames.get(i).getCohort();
				// The list is scanned from the start for each level, and children are inserted
				// right after their parent. This gives pre-order: Root with children A and B
				// becomes [Root, A, B]; if A has a1, level 1 gives [Root, A, a1, B]. Expansion
				// starts at level 0 and stops after the first level with no entry.
				if (cx.getLevel() == lvl) {
					bRepeat = true;
					int j = i + 1;
					for (ClassificationCohort ccx : cx.getChildren()) {
						cNames.insertElementAt(CreateCohortEntry(histogram, ccx), j++);
					}
				}
			}
			lvl++;
		}

		return cNames;
	}

	/**
	 * With a count, the label gets one dash per level: level 2, name "X", count 5 gives "--X (5)".
	 * Without a histogram entry it is the bare name, without indentation.
	 */
	private CohortEntry CreateCohortEntry(HashMap<Integer, Integer> histogram,
			ClassificationCohort cs) {

		if (histogram.containsKey(cs.getID())) {
			String lvlStr = "";
			for (int i = 0; i < cs.getLevel(); i++) {
				lvlStr += "-";
			}
			String cText = lvlStr + cs.getName() + " ("
					+ histogram.get(cs.getID()) + ")";
			return new CohortEntry(cText, cs);
		} else {
			return new CohortEntry(cs.getName(), cs);
		}
	}

	public boolean IsInside(float x, float y) {
		if (bCanTouch && rect.IsInside(x, y)) {
			return true;
		}
		return false;
	}

	public void OnAddToGui(JSOGraphicalUserInterface g) {
		gui = g;
		float aspect = (float) gui.getAspect();
		FontFormat leftFormat = new FontFormat();
		leftFormat.width = 0.05f / aspect;
		leftFormat.height = 0.05f;
		leftFormat.align = FontFormat.ALIGN_LEFT;
		leftFormat.setColor(1.f, 1.f, 1.f);

		FontFormat rightFormat = new FontFormat();
		rightFormat.width = 0.05f / aspect;
		rightFormat.height = 0.05f;
		rightFormat.align = FontFormat.ALIGN_RIGHT;
		rightFormat.setColor(1.f, 1.f, 1.f);

		float textPadding2 = 0.01f;
		yoff = 0f;

		// One row of 0.05 per entry plus one; the top 0.05 of rect is kept for the header row.
		// Example: 20 entries and height 0.55 give listHeight 1.05, maxHeight 0.5, perc about
		// 0.476 and scrollmaxdist 0.55.
		float listHeight = (dataLines.size() + 1) * 0.05f;
		float maxHeight = rect.getHeight() - 0.05f;
		float perc = maxHeight / listHeight;
		scrollmaxdist = listHeight - maxHeight;

		// Create base object
		this.background = new JoglGuiColoredRect();
		background.setRect(xoff + rect.getLeft(), yoff + rect.getTop() + 0.05f,
				rect.getWidth(), maxHeight);
		background.setColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(background);

		// The scroll bar only exists when the list is taller than the visible area; scrollB stays
		// null otherwise, which MoveScrollbar and mouseWheelMoved check.
		if (perc < 1f) {
			bShowScrollbar = true;

			scrollB = new JoglGuiScrollBar();
			scrollB.setCanTouch(true);
			scrollB.setPerc(perc);
			scrollB.setRect(xoff + rect.getRight() - 0.025f, yoff + rect.getTop() + 0.05f, 0.025f, maxHeight);
			scrollB.addScrollbarListener(this);
			gui.AddGuiObject(scrollB);
		}

		// Label rectangles are in box-local coordinates, one row per 0.05 downward;
		// AddHighlighterFor and getTargetLabel add or remove the box offset to match.
		float offy = -0.05f;
		this.offsets.clear();
		this.offsets.add(0);
		for (CohortEntry ce : this.dataLines) {
			String ls = ce.getLabel();
			JoglGuiLabel jglv = new JoglGuiLabel(leftFormat.clone());
			jglv.setCanTouch(true);
			jglv.setText(ls);
			jglv.setRect(xoff + 0.01f, yoff + offy,
					rect.getWidth() - 0.02f, 0.05f);
			jglv.setBackColor(JoglGuiStyle.transparentColor);
			labels.add(jglv);

			JoglTexturedMesh jtm2 = jglv.getTextMesh();

			// Each label's text vertices are appended to one merged mesh, shifted by the row
			// offset, so all rows draw in one call.
			if (jtm == null) {
				jtm = new JoglTexturedMesh(GL2.GL_QUADS, 4);
				jtm.setVerts(jtm2.getVerts(), new JoglVectord3(0.0, offy, 0.0));
				jtm.setTexCoords(jtm2.getTexCoords());
			} else {
				jtm.addVerts(jtm2.getVerts(), new JoglVectord3(0.0, offy, 0.0));
				jtm.addTexCoords(jtm2.getTexCoords());
			}

			offsets.add(jtm.getNumVerts());
			offy -= 0.05f;
		}

		if (jtm != null) {
			FontData fontData = (FontData) JoglResourceManager
					.GetResource("DefaultFont");
			jgm = new JoglGuiMesh(jtm, fontData.getTexture());
			jgm.setPosition(xoff + rect.getLeft() + 0.01f, yoff + rect.getTop() + maxHeight + 0.05f, 0.0);
			// The scissor box uses the background rectangle, so mesh rows outside the list area
			// are clipped.
			jgsb = new JoglGuiScissorBox(gui);
			jgsb.setRect(background.getRect());
			jgsb.addChild(jgm);
			gui.AddGuiObject(jgsb);
			// Applies the initial visibility and draw range before any scrolling happens.
			this.MoveScrollbar();
		}

		lblNoCohort = new JoglGuiLabel(leftFormat.clone());
		lblNoCohort.setRect(xoff + rect.getLeft(), yoff + rect.getTop(), rect.getWidth(), 0.05f);
		lblNoCohort.setText("No Cohort");
		lblNoCohort.setPadding(textPadding2);
		lblNoCohort.setBackColor(JoglGuiStyle.backColor);
		if(noCohortNum > 0){
			lblNoCohort.setText("No Cohort (" + noCohortNum + ")");
		}
		gui.AddGuiObject(lblNoCohort);
		
		// Shares the header rectangle with lblNoCohort but is right-aligned and transparent, so
		// both texts sit in one row.
		lblTotal = new JoglGuiLabel(rightFormat.clone());
		lblTotal.setRect(xoff + rect.getLeft(), yoff + rect.getTop(), rect.getWidth(), 0.05f);
		lblTotal.setText("Total");
		lblTotal.setPadding(textPadding2);
		lblTotal.setBackColor(JoglGuiStyle.transparentColor);
		if(totalNum > 0){
			lblTotal.setText("Total (" + totalNum + ")");
		}
		gui.AddGuiObject(lblTotal);
		
		bInitialized = true;
	}

	/**
	 * Undoes OnAddToGui and resets scroll state so it can be added again; dataLines is kept, so a
	 * later add rebuilds the same rows.
	 */
	public void OnRemoveFromGui(JSOGraphicalUserInterface g) {
		labels.clear();
		if (jgm != null) {
			gui.RemoveGuiObject(jgsb);
			jgm.Dispose();
		}
		this.ClearHighlighters();
		if (this.bShowScrollbar) {
			gui.RemoveGuiObject(scrollB);
		}
		gui.RemoveGuiObject(background);
		gui.RemoveGuiObject(lblTotal);
		gui.RemoveGuiObject(lblNoCohort);
		jtm = null;
		jgm = null;
		scrollB = null;
		bShowScrollbar = false;
		scrolldist = 0.f;
		bInitialized = false;
	}

	public void ClearHighlighters() {
		for (JoglGuiColoredRect highlighter : highlighters) {
			jgsb.removeChild(highlighter);
		}
		highlighters.clear();
	}

	/**
	 * The label's local rectangle is moved by the box's left edge and its bottom minus 0.025 into
	 * scissor-box space. Z level -1 puts the bar behind the text.
	 */
	private void AddHighlighterFor(JoglGuiLabel targetLabel) {
		JoglGuiColoredRect highlighter = new JoglGuiColoredRect();
		highlighter.setRect(JoglVectord4.Add(targetLabel.getRect(), new JoglVectord4(rect.getLeft(), rect.getBottom() - 0.025f, 0.0, 0.0)));
		highlighter.setColor(JoglGuiStyle.highlightColor);
		highlighter.setVisible(true);
		highlighter.setZLevel(-1f);
		jgsb.addChild(highlighter);
		highlighters.add(highlighter);
	}

	/**
	 * Looks up the index in selectedLabels, so it must be called before the label is removed from
	 * that vector, as mousePressed does.
	 */
	private void RemoveHighlighterFor(JoglGuiLabel targetLabel) {
		int idx = selectedLabels.indexOf(targetLabel);
		jgsb.removeChild(highlighters.get(idx));
		highlighters.remove(idx);
	}

	/**
	 * Returns true only when a scroll bar drag starts. Otherwise selection changes and false is
	 * returned.
	 */
	public boolean mousePressed(JoglInteractionManager iman, JoglInputMouseEvent e) {

		Vector<JoglGuiObject> jgo = gui.GetObjectsFromPos(e.getX(), e.getY());
		if (jgo != null && !jgo.isEmpty()) {
			if (jgo.contains(scrollB)) {
				scrollB.StartMoveInteraction(iman, e);
				return true;
			}
		}

		boolean bCtrlDown = e.isControlDown();
		boolean bShiftDown = e.isShiftDown();
		// A plain click, or any click without multi-select, replaces the whole selection.
		if (!this.bMultiSelect || !(bCtrlDown || bShiftDown)) {
			this.ClearHighlighters();
			selectedLabels.clear();
		}

		JoglGuiLabel targetLabel = this.getTargetLabel(e);

		if (targetLabel != null) {
			Vector<JoglGuiLabel> nlabels = new Vector<JoglGuiLabel>();
			// Shift with multi-select adds the whole range between the first selected row and the
			// clicked row.
			if(bShiftDown && bMultiSelect){
				this.getAllLabelsInBetween(nlabels, targetLabel);
			}else{
				nlabels.add(targetLabel);
			}
			boolean bUpdateClipping = false;
			for (JoglGuiLabel nlabel : nlabels) {
				if (!selectedLabels.contains(nlabel)) {
					selectedLabels.add(nlabel);
					this.AddHighlighterFor(nlabel);
					if(scrollB != null){
						bUpdateClipping = true;
					}
				} else if (!this.bMultiSelect || !bShiftDown) {
					this.RemoveHighlighterFor(nlabel);
					selectedLabels.remove(nlabel);
				}
			}
			// The scroll offset is unchanged here, so MoveScrollbar only recomputes visibility of
			// the new highlighter and the draw range.
			if(bUpdateClipping){
				this.MoveScrollbar();
			}
		}

		return false;
	}

	private void getAllLabelsInBetween(Vector<JoglGuiLabel> nlabels, JoglGuiLabel target) {
		int idxTarget = this.labels.indexOf(target);
		int idxFirstSelected = -1;
		for(JoglGuiLabel l : this.labels){
			// Counts in list order, not selection order. With nothing selected the loop runs out
			// at the last index, so the range reaches the end of the list. Example: target 2,
			// first selected 5 adds labels 2 to 5 inclusive.
			idxFirstSelected++;
			if(this.selectedLabels.contains(l)){
				break;
			}
		}
		
		int minId = Math.min(idxTarget, idxFirstSelected);
		int maxId = Math.max(idxTarget, idxFirstSelected);
		for(int i=minId; i<maxId+1; i++){
			nlabels.add(this.labels.get(i));
		}
	}

	public void mouseWheelMoved(JoglInputMouseWheelEvent e) {
		if (scrollB == null || background == null || gui == null) {
			return;
		}
		JoglVectord2 cursorPos = gui.GetNDCPos(e.getX(), e.getY());
		JoglScreenRect srect = new JoglScreenRect(background.getRect());
		if (srect.IsInside((float) cursorPos.getX(), (float) cursorPos.getY())) {
			int delta = e.getWheelRotation();
			// Each wheel step moves a tenth of the scroll range: a rotation of 2 adds 0.2 to the
			// scroll fraction.
			scrollB.setScrollPerc(scrollB.getScrollPerc() + 0.1f * delta);
			MoveScrollbar();
		}
	}

	public JoglGuiLabel getTargetLabel(JoglInputMouseEvent e) {

		JoglGuiLabel targetLabel = null;
		JoglVectord2 ndcPos = gui.GetNDCPos(e.getX(), e.getY());
		for (JoglGuiLabel l : labels) {
			// Converts the cursor from normalized device coordinates into label-local space, the
			// reverse of the offset used in AddHighlighterFor. If rows overlap, the last match
			// wins; no match returns null.
			if (l.IsInside((float) (ndcPos.getX() - rect.getLeft()), (float) (ndcPos.getY() - rect.getBottom()) + 0.025f)) {
				targetLabel = l;
			}
		}

		return targetLabel;
	}

	/**
	 * Returns a new vector, so changing it does not change the selection.
	 */
	public Vector<JoglGuiLabel> getSelectedLabels() {
		Vector<JoglGuiLabel> slst = new Vector<JoglGuiLabel>();
		for (JoglGuiLabel l : selectedLabels) {
			slst.add(l);
		}
		return slst;
	}

	/**
	 * Moves mesh, scroll bar, background and labels by d and adds d to the static offsets shared
	 * by all instances.
	 */
	private void MoveWindow(JoglVectord2 d) {
		JoglVectord4 diff = new JoglVectord4(d.getX(), d.getY(), 0.0, 0.0);
		xoff += diff.getX();
		yoff += diff.getY();

		// move label mesh
		if (jgm != null) {
			jgm.setPosition(JoglVectord3.Add(jgm.getPosition(),
					new JoglVectord3(diff.getX(), diff.getY(), 0.0)));
		}
		if (bShowScrollbar) {
			scrollB.setRect(JoglVectord4.Add(diff, scrollB.getRect()));
		}
		// move background rect
		background.setRect(JoglVectord4.Add(diff, background.getRect()));

		for (JoglGuiLabel l : labels) {
			l.setRect(JoglVectord4.Add(diff, l.getRect()));
		}
	}

	private void MoveScrollbar() {
		if (scrollB == null) {
			return;
		}
		double oldscrolldist = scrolldist;
		// Example: scrollmaxdist 0.55 and a fraction that moves from 0 to 0.5 give scrolldist
		// 0.275 and a move of +0.275 in y.
		scrolldist = scrollB.getScrollPerc() * scrollmaxdist;
		JoglVectord4 diff = new JoglVectord4(0.0, scrolldist - oldscrolldist, 0.0, 0.0);

		// The visible band runs from yoff + 0.075 down to yoff minus the box height minus 0.05; an
		// item shows only when it lies wholly inside it.
		float finalHeight = -rect.getHeight();
		
		// A window means, we have a clipping plane above and under this
		// element.
		// draw element just if sth overlaps.
		float windowTop = yoff + 0.075f;
		float windowBottom = yoff + finalHeight - 0.05f;

		// move selected rect highlighters
		for (JoglGuiColoredRect highlighter : highlighters) {
			// Translate Vector in local display coordinate
			highlighter.setRect(JoglVectord4.Add(diff, highlighter.getRect()));
			// scroll direction from top to bottom
			JoglVectord4 hrect = highlighter.getRect();
			// Removes the offset added in AddHighlighterFor, so the test works in the same space
			// as the labels.
			final double hrectBottom = hrect.getY() - rect.getBottom() + 0.025;
			final double hrectTop = hrectBottom + hrect.getW();

			// is box visible, show it!
			if (hrectBottom > windowBottom && hrectTop < windowTop) {
				highlighter.setVisible(true);
			} else {
				highlighter.setVisible(false);
			}
		}

		// move label mesh
		if (jgm != null) {
			jgm.setPosition(JoglVectord3.Add(jgm.getPosition(), new JoglVectord3(0.0, (double)(scrolldist-oldscrolldist), 0.0)));
		}

		int firstVis = -1;
		int lastVis = -1;
		int i = 0;
		for (JoglGuiLabel l : labels) {
			// Inside this loop rect is the label's moved rectangle and hides the box's rect field;
			// the fourth component is used as the height.
			JoglVectord4 rect = JoglVectord4.Add(diff, l.getRect());
			l.setRect(rect);
			
			//scroll direction from top to bottom
			double labelBottom = rect.getY();
			double labelTop = rect.getY() + rect.getW();
			
			if(labelBottom > windowBottom && labelTop < windowTop){
				l.setVisible(true);
				if (firstVis == -1) {
					firstVis = i;
				}
				lastVis = i;
			} else {
				l.setVisible(false);
			}
			i++;
		}

		// only draw the mesh range of the visible labels
		int firstVert = this.offsets.get(firstVis);
		int lastVert = this.offsets.get(lastVis + 1);
		int numVerts = lastVert - firstVert;

		if (jgm != null) {
			// Each group of four vertices counts as six in the draw range, so both start and count
			// are scaled by 6/4.
			jgm.setDrawRange(firstVert / 4 * 6, numVerts / 4 * 6);
		}
	}

	/**
	 * Scroll bar listener callback; redoes scroll, visibility and draw range from the bar's
	 * current fraction.
	 */
	@Override
	public void OnScrollBarMoved(JoglGuiScrollBar sb, JoglVectord2 dir) {
		this.MoveScrollbar();
	}
}
