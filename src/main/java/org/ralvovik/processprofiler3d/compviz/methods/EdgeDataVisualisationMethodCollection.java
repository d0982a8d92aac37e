package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapProviderEdge;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

/**
 * The edge visualization methods on offer, by name; the magnet-line methods exist once a
 * performance view has registered its waiting-time net with Init.
 */
public class EdgeDataVisualisationMethodCollection {
	public static EdgeDataVisualizationMethod EDVM_None = new EdgeDataVisualizationMethod("None");

	/**
	 * Until Init runs, this holds only EDVM_None.
	 */
	private static Vector<EdgeDataVisualizationMethod> methods = new Vector<EdgeDataVisualizationMethod>();

	static {
		methods.add(EDVM_None);
	}

	public static void Init(IPerformanceStatisticsEnrichedNet wten, DataMapProviderEdge mp) {
		// Each Init replaces the earlier methods, keeping the same EDVM_None first. Methods handed
		// out before keep their old net and provider.
		methods.clear();
		methods.add(EDVM_None);
		methods.add(new EdgeDataVisualizationMethod("Magnet Lines", wten, mp, false));
		methods.add(new EdgeDataVisualizationMethod("Magnet Lines Along Arcs", wten, mp, true));
	}

	/**
	 * Unknown names give "None".
	 */
	public static EdgeDataVisualizationMethod get(String name) {
		for (EdgeDataVisualizationMethod m : methods) {
			// The first match wins. A null or unknown name matches nothing and falls through to
			// None.
			if (m.GetName().equals(name)) {
				return m;
			}
		}
		return EDVM_None;
	}

	public static Vector<String> GetNames() {
		Vector<String> lst = new Vector<String>();
		for (EdgeDataVisualizationMethod m : methods) {
			lst.add(m.GetName());
		}
		return lst;
	}
}
