package org.ralvovik.processprofiler3d.compviz.methods;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.DataMapProviderTransition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

/**
 * The transition visualization methods on offer, by name. The data-bound methods exist once a
 * performance view has registered its net with Init; until then only "None" is offered.
 */
public class TransitionDataVisualisationMethodCollection {
	public static TransitionDataVisualizationMethod TDVM_None = new TransitionDataVisualizationMethod_None();

	/**
	 * Until Init runs, this holds only TDVM_None.
	 */
	private static Vector<TransitionDataVisualizationMethod> methods = new Vector<TransitionDataVisualizationMethod>();

	static {
		methods.add(TDVM_None);
	}

	public static void Init(IPerformanceStatisticsEnrichedNet psen, DataMapProviderTransition mp) {
		// This replaces earlier methods, and the order here is the order offered by GetNames.
		// TDVM_None stays first and is the same instance.
		methods.clear();
		methods.add(TDVM_None);
		methods.add(new TransitionDataVisualizationMethod_BarChart1D(psen, mp));
		methods.add(new TransitionDataVisualizationMethod_BarChart2DColor(psen, mp));
		methods.add(new TransitionDataVisualizationMethod_BarChart2DHeight(psen, mp));
		methods.add(new TransitionDataVisualizationMethod_TriangleGlyphs(psen, mp));
	}

	/**
	 * Unknown names give "None".
	 */
	public static TransitionDataVisualizationMethod get(String name) {
		for (TransitionDataVisualizationMethod m : methods) {
			// The first match wins, and null or unknown names fall through to None.
			if (m.GetName().equals(name)) {
				return m;
			}
		}
		return TDVM_None;
	}

	public static Vector<String> GetNames() {
		Vector<String> lst = new Vector<String>();
		for (TransitionDataVisualizationMethod m : methods) {
			lst.add(m.GetName());
		}
		return lst;
	}
}
