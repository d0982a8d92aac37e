/*
 * Draws edge data visualizations for a sub-net: magnet-line groups between transition pairs, drawn
 * in a top pass and a bottom pass whose masking depends on camera height. Settings, the transition
 * data map and cohort colors go through a VisualisationDataPipeline to the current
 * EdgeDataVisualizationMethod, which initializes visualizations and fills elements when BuildScene
 * runs. Before both passes, each frame runs DeterminVisibleElements, which rebuilds viselements
 * from elements and the current selection only when the selection state changes. Selected lines
 * are re-highlighted through their current instances in mlines, looked up by parent ref plus
 * cohort ref. The layer listens for sub-net layout changes and then resets and rebuilds.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.TransitionPair;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENSelectModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialCull;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroup;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLine;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineGroupBase;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualizationMethod;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOPSENEdgeVisualizationLayer extends JSOPSENVisualizationLayer implements JSOSubNet.ISubNetLayoutListener {

	/**
	 * Static, so one cull material is shared by every layer; it is pushed before and popped after
	 * each draw pass.
	 */
	private static MaterialCull matC = new MaterialCull();

	private PetriNetIndexed pnetIdx;

	public EdgeDataVisualizationMethod edgeVisMethod = EdgeDataVisualisationMethodCollection.EDVM_None;
	private TransitionDataMapDouble map;
	/**
	 * getCurrentInstance looks lines up here by getParentRef() concatenated with getCohortRef().
	 */
	public HashMap<String, JSODataVisMagnetLineBase> mlines = new HashMap<>();
	public HashMap<String, JSODataVisMagnetLineGroupBase> mgroups = new HashMap<>();
	/**
	 * Camera Y threshold: at camY -10 the top pass is masked and the bottom is not; at camY 0 only
	 * the bottom is masked; at exactly -5 neither is.
	 */
	public double topBottomCutoff = -5;
	public double magnetLineArcHeight = 50;

	public void SetVisualization(EdgeDataVisualizationMethod mode, TransitionDataMapDouble map,
			boolean bNoVisibleClassifiers) {
		this.edgeVisMethod = mode;
		this.map = map;

		// With no visible classifiers the groups are disposed and dropped rather than
		// re-initialized; elements is left as is until BuildScene runs.
		if (bNoVisibleClassifiers) {
			for (JSODataVisMagnetLineGroupBase group : mgroups.values()) {
				group.Dispose();
			}
			mgroups.clear();
		} else {
			ResetVisualization();
		}
		// Makes the next DeterminVisibleElements redo highlighting even if the selection did not
		// change.
		bMagnetLinesMoved = true;
	}

	private VisualisationDataPipeline getDataPipeline() {
		VisualisationDataPipeline tdp = new VisualisationDataPipeline();
		tdp.gSettings = gSettings;
		tdp.map1 = map;
		tdp.cohortColors = cohortColors;
		return tdp;
	}

	public void ResetVisualization() {
		edgeVisMethod.InitVisualisations(this, snet, getDataPipeline());
		bMagnetLinesMoved = true;
	}

	public JSOPSENEdgeVisualizationLayer(JoglScene scene, PetriNetIndexed pnetIdx, JSOSubNet snet,
			JSOCohortColorManager jccm, JoglPanel panel) {
		super(scene, snet, jccm, panel);
		this.pnetIdx = pnetIdx;
		// The scene is built before registering as a layout listener, so the first OnLayoutChanged
		// call finds existing elements.
		BuildScene();
		snet.layoutListeners.add(this);
	}

	public Vector<JSOPnTransitionPair> getVisElements(IPerformanceStatisticsEnrichedNet pwait) {

		Vector<JSOPnTransitionPair> lst = new Vector<>();

		// Pairs whose source or target has no transition in this sub-net are skipped, so the
		// result can be shorter than the input.
		for (String localIDs : pwait.getTransitionsInclNone()) {

			PetrinetNode source = pnetIdx.getNode(TransitionPair.getSourceId(localIDs));
			PetrinetNode target = pnetIdx.getNode(TransitionPair.getTargetId(localIDs));
			JSOPnTransition sourceNode = snet.getTransitionFor(source);
			JSOPnTransition targetNode = snet.getTransitionFor(target);

			if ((sourceNode != null) && (targetNode != null)) {

				JSOPnTransitionPair tp = new JSOPnTransitionPair();
				tp.localIDs = localIDs;
				tp.sourceNode = sourceNode;
				tp.targetNode = targetNode;
				lst.add(tp);
			}
		}

		return lst;
	}

	@Override
	public void BuildScene() {
		elements.clear();
		// Resetting to -1 makes the next frame treat the selection state as new, so viselements is
		// rebuilt from the new elements.
		lastSelectionState = -1;

		VisualisationDataPipeline tdp = getDataPipeline();
		edgeVisMethod.VisualizeData(this, tdp);

		// With no magnet lines the box stays inverted, min at positive and max at negative
		// infinity.
		boundingBox = UpdateAABB();

	}

	private JoglAABB UpdateAABB() {
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double minz = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxz = Double.NEGATIVE_INFINITY;
		for (JSODataVisMagnetLineBase jso : getMagnetLines()) {
			JoglAABB aabb = jso.getAABB();
			minx = Math.min(minx, aabb.getMin().getX());
			miny = Math.min(miny, aabb.getMin().getY());
			minz = Math.min(minz, aabb.getMin().getZ());
			maxx = Math.max(maxx, aabb.getMax().getX());
			maxy = Math.max(maxy, aabb.getMax().getY());
			maxz = Math.max(maxz, aabb.getMax().getZ());
		}
		JoglVectord3 vmin = new JoglVectord3(minx, miny, minz);
		JoglVectord3 vmax = new JoglVectord3(maxx, maxy, maxz);
		return new JoglAABB(vmin, vmax);
	}

	public Vector<JSODataVisMagnetLineBase> getMagnetLines() {
		Vector<JSODataVisMagnetLineBase> lines = new Vector<>();
		// Only lines directly inside groups are collected; a group's own type is not checked here.
		for (JSODataVisGroup vjso : elements) {
			for (JoglSceneObject jso : vjso.getElements()) {
				if (jso instanceof JSODataVisMagnetLineBase) {
					lines.add((JSODataVisMagnetLineBase) jso);
				}
			}
		}
		return lines;

	}

	public Vector<JSODataVisMagnetLineGroupBase> getMagnetLineGroups() {
		Vector<JSODataVisMagnetLineGroupBase> lines = new Vector<>();
		for (JSODataVisGroup vjso : elements) {
			if (vjso instanceof JSODataVisMagnetLineGroupBase) {
				lines.add((JSODataVisMagnetLineGroupBase) vjso);
			}
		}
		return lines;

	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		JoglCamera c = pipe.cam;
		double camY = c.GetPosition().getY();

		// Visibility and highlights must be settled before either pass reads viselements.
		DeterminVisibleElements(scene);

		DrawTop(pipe, camY < topBottomCutoff);
		DrawBottom(pipe, camY > topBottomCutoff);
	}

	public void setMagnetLinesUpdate() {
		bMagnetLinesMoved = true;
	}

	public boolean HasVisibleElements() {
		boolean bHasVisibleElements = false;
		for (JSODataVisGroup group : viselements) {
			if (!group.isEmpty()) {
				bHasVisibleElements = true;
				break;
			}
		}
		return bHasVisibleElements;
	}

	private long lastSelectionState = -1;
	private boolean bMagnetLinesMoved = true;
	private Vector<JoglSceneObject> selectionObjs = new Vector<>();

	public void DeterminVisibleElements(JoglScene scene) {

		// Assumes the select interaction is registered; the cast and the getSelection call depend
		// on it.
		JIPSENSelectModelElement sme = (JIPSENSelectModelElement) iman.findInteraction(JIPSENSelectModelElement.class);
		JoglSelection selection = sme.getSelection();

		boolean bNewSelectionState = false;

		long newSelectionState = selection.getSelectionState();
		if (newSelectionState != lastSelectionState) {
			bNewSelectionState = true;
		}
		lastSelectionState = newSelectionState;

		if (!selection.isEmpty()) {
			// Highlights are redone only when lines were rebuilt or the selection changed, not
			// every frame.
			if (bMagnetLinesMoved || bNewSelectionState) {
				ClearSelectionObjs();

				for (JoglSceneObject jso : selection.getElements()) {
					if (jso instanceof JSODataVisMagnetLineBase) {
						// A selected line may come from an earlier build, so it is swapped for the
						// current instance with the same key; lines with no current instance are
						// skipped.
						JSODataVisMagnetLineBase line = getCurrentInstance((JSODataVisMagnetLineBase) jso);
						if (line != null) {
							line.Highlight();
							selectionObjs.add(line);
						}
					}
				}
				// Cleared only while something is selected; with an empty selection the flag stays
				// set until a selection appears.
				bMagnetLinesMoved = false;
			}
		} else {
			ClearSelectionObjs();
		}

		// Below this point runs only on a selection change; other frames reuse the previous
		// viselements.
		if (!bNewSelectionState) {
			return;
		}

		viselements.clear();

		if (selection.isEmpty()) {
			viselements.addAll(elements);
		} else {

			// Refs come from transitions' local IDs and from the parent refs of selected magnet
			// lines.
			Vector<String> selectedRefs = new Vector<String>();
			for (JoglSceneObject jso : selection.getElements()) {
				if (jso instanceof JSOPnTransition) {
					String ref = ((JSOPnTransition) jso).orgTransition.getLocalID().toString();
					selectedRefs.add(ref);
				} else if (jso instanceof JSODataVisMagnetLine) {
					String ref = ((JSODataVisMagnetLine) jso).getParentRef();
					selectedRefs.add(ref);
				}
			}

			for (int i = 0; i < elements.size(); i++) {
				JSODataVisGroup group = elements.get(i);
				if (group instanceof JSODataVisMagnetLineGroupBase) {
					JSODataVisMagnetLineGroupBase mlgroup = (JSODataVisMagnetLineGroupBase) group;
					// A group stays visible if both its endpoints are selected or its parent is;
					// selecting only the source transition hides it, while non-magnet groups are
					// always kept.
					if ((selectedRefs.contains(mlgroup.getSourceRef()) && selectedRefs.contains(mlgroup.getTargetRef()))
							||
							selectedRefs.contains(mlgroup.parentRef)) {
						viselements.add(mlgroup);
					}
				} else {
					viselements.add(group);
				}
			}
		}
	}

	private void ClearSelectionObjs() {
		for (JoglSceneObject jso : selectionObjs) {
			if (jso instanceof JSODataVisMagnetLineBase) {
				JSODataVisMagnetLineBase line = getCurrentInstance((JSODataVisMagnetLineBase) jso);
				if (line != null) {
					line.Unhighlight();
				}
			}
		}
		selectionObjs.clear();
	}

	private JSODataVisMagnetLineBase getCurrentInstance(JSODataVisMagnetLineBase oldLine) {
		// The key is plain concatenation with no separator.
		if (mlines.containsKey(oldLine.getParentRef() + oldLine.getCohortRef())) {
			return mlines.get(oldLine.getParentRef() + oldLine.getCohortRef());
		}
		return null;
	}

	/**
	 * Empty groups are skipped; magnet-line groups draw their top part with the mask flag, while
	 * other groups draw normally in both passes.
	 */
	public void DrawTop(GraphicsPipeline pipe, boolean bMasked) {
		pipe.PushPipelineState(matC);
		for (int i = 0; i < viselements.size(); i++) {
			JSODataVisGroup group = viselements.get(i);
			if (!group.isEmpty()) {
				if (group instanceof JSODataVisMagnetLineGroupBase) {
					JSODataVisMagnetLineGroupBase mlgroup = (JSODataVisMagnetLineGroupBase) group;
					mlgroup.DrawTop(pipe, bMasked);
				} else {
					group.DrawObject(pipe);
				}
			}
		}
		pipe.PopPipelineState(matC);
	}

	public void DrawBottom(GraphicsPipeline pipe, boolean bMasked) {
		pipe.PushPipelineState(matC);
		for (int i = 0; i < viselements.size(); i++) {
			JSODataVisGroup group = viselements.get(i);
			if (!group.isEmpty()) {
				if (group instanceof JSODataVisMagnetLineGroupBase) {
					JSODataVisMagnetLineGroupBase mlgroup = (JSODataVisMagnetLineGroupBase) group;
					mlgroup.DrawBottom(pipe, bMasked);
				} else {
					group.DrawObject(pipe);
				}
			}
		}
		pipe.PopPipelineState(matC);
	}

	@Override
	public void Dispose() {
		// Only groups in mgroups are disposed; the map itself is not cleared here.
		for (JSODataVisMagnetLineGroupBase group : mgroups.values()) {
			group.Dispose();
		}
	}

	@Override
	public void OnLayoutChanged(JSOSubNet snet) {
		// Reset runs first so the method is re-initialized for the new layout before BuildScene
		// fills elements.
		ResetVisualization();
		BuildScene();
	}

}
