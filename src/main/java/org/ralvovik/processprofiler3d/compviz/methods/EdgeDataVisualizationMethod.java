/*
 * Holds one edge visualization's name and, when built with a net, the map provider and the choice
 * between the two magnet-line visualizers. Every query and action first checks the net. Without
 * one, labels and normalizations are empty lists, the data map is null and both visualization
 * calls do nothing. Each visualization call builds a fresh visualizer around the given layer.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Collections;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapNormalization;
import org.ralvovik.processprofiler3d.compviz.DataMapProviderEdge;
import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENEdgeVisualizer_Base;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENEdgeVisualizer_MagnetLines;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSOPSENEdgeVisualizer_MagnetLinesNew;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;

/**
 * A way of drawing the values of transition pairs (one label) as magnet lines: arcs between the two
 * transitions, or lines that follow the net's arcs through the place between them. Without a net
 * the method draws nothing ("None").
 */
public class EdgeDataVisualizationMethod {
	private String name;
	private IPerformanceStatisticsEnrichedNet net;
	private DataMapProviderEdge mapProvider;
	private boolean bFollowArcs;

	/**
	 * Leaves the net, the provider and the arc flag unset, which gives the inert None behaviour.
	 */
	public EdgeDataVisualizationMethod(String name) {
		this.name = name;
	}

	public EdgeDataVisualizationMethod(String name, IPerformanceStatisticsEnrichedNet net, DataMapProviderEdge mp, boolean bFollowArcs) {
		this.name = name;
		this.net = net;
		this.mapProvider = mp;
		this.bFollowArcs = bFollowArcs;
	}

	public String GetName() {
		return name;
	}

	/**
	 * True only for methods built with a net.
	 */
	public boolean HasVariable1() {
		return net != null;
	}

	public Vector<String> GetLabelNames() {
		Vector<String> lst = new Vector<String>();
		if (net != null) {
			for (PSENLabel l : net.getLabels()) {
				lst.add(l.getLabelName());
			}
		}
		// Sorted by name so that the list order does not depend on the net's label order; the list
		// is empty when there is no net.
		Collections.sort(lst);
		return lst;
	}

	/**
	 * Four modes in a fixed order, or an empty list without a net.
	 */
	public Vector<String> GetNormalizationNames() {
		Vector<String> lst = new Vector<String>();
		if (net != null) {
			lst.add(DataMapNormalization.LocalSum.getModeName());
			lst.add(DataMapNormalization.LocalMax.getModeName());
			lst.add(DataMapNormalization.SubnetMax.getModeName());
			lst.add(DataMapNormalization.GlobalMax.getModeName());
		}
		return lst;
	}

	/**
	 * The values around the focus cohort when one is set, else the plain map; null for "None".
	 */
	public TransitionDataMapDouble GenerateDataMap(String labelName, DataMapNormalization mode, String focusClassifier) {
		if (net == null) {
			return null;
		}
		// A non-null focusClassifier picks the provider's focus overload; null picks the plain map
		// for the same label and mode.
		return focusClassifier != null ? mapProvider.getMap(labelName, focusClassifier, mode) : mapProvider.getMap(labelName, mode);
	}

	private JSOPSENEdgeVisualizer_Base getVisualizer(JSOPSENEdgeVisualizationLayer layer) {
		// The visualizer is not cached: InitVisualisations and VisualizeData each get their own
		// and share only the layer and pipeline passed in.
		return bFollowArcs ? new JSOPSENEdgeVisualizer_MagnetLinesNew(layer) : new JSOPSENEdgeVisualizer_MagnetLines(layer);
	}

	public void InitVisualisations(JSOPSENEdgeVisualizationLayer layer, JSOSubNet snet, VisualisationDataPipeline edp) {
		if (net != null) {
			getVisualizer(layer).InitVisualisations(snet, net, edp);
		}
	}

	public void VisualizeData(JSOPSENEdgeVisualizationLayer layer, VisualisationDataPipeline edp) {
		if (net != null) {
			getVisualizer(layer).VisualizeEdgeData(net, edp);
		}
	}
}
