package org.ralvovik.processprofiler3d.compviz;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

/**
 * Marks the transitions whose values differ between the visible cohorts: a Kruskal-Wallis test over
 * the cohorts' values of a label, significant when p < pLevel. Transitions with fewer than two
 * cohorts holding values are left out of the map.
 */
public class SignificanceProviderTransition {
	public double pLevel = 0.05;

	protected PetriNetDataSource pnet;
	protected IPerformanceStatisticsEnrichedNet psnet;
	private HashSet<String> visClassifiers;

	public SignificanceProviderTransition(PetriNetDataSource pnet, IPerformanceStatisticsEnrichedNet psnet) {
		this.pnet = pnet;
		this.psnet = psnet;
		// Until setVisibleClassifiers is called, every classifier value of the net counts as a
		// visible cohort.
		visClassifiers = psnet.getClassifierValues();
	}

	public void setVisibleClassifiers(HashSet<String> vc) {
		visClassifiers = vc;
	}

	/**
	 * Whether the id (a transition here) belongs to the shown net.
	 */
	protected boolean isInNet(String id, HashSet<String> netIds) {
		return netIds.contains(id);
	}

	public HashMap<String, Boolean> getMap(String labelName) {
		HashSet<String> netIds = new HashSet<String>();
		for (Transition t : pnet.getAllTransitions()) {
			// The net's ids are collected as local-id strings so they compare with the ids of
			// psnet.
			netIds.add(t.getLocalID().toString());
		}
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		for (String id : psnet.getTransitions()) {
			if (!isInNet(id, netIds)) {
				continue;
			}
			Vector<Vector<Double>> groups = new Vector<Vector<Double>>();
			for (String classifier : visClassifiers) {
				Vector<Double> values = psnet.getValues(id, labelName, classifier);
				// Cohorts without values for this id are dropped, so they neither form a group nor
				// count toward the two needed.
				if (!values.isEmpty()) {
					groups.add(values);
				}
			}
			// With one group or none there is no test; the id is then absent from the map, not
			// mapped to false.
			if (groups.size() > 1) {
				map.put(id, KruskalWallisP(groups) < pLevel);
			}
		}
		return map;
	}

	/**
	 * p-value of the Kruskal-Wallis H statistic (ties corrected), from the chi-square distribution
	 * with k-1 degrees of freedom (exact for two groups, else the Wilson-Hilferty approximation); 1 when
	 * all values are equal.
	 */
	public static double KruskalWallisP(Vector<Vector<Double>> groups) {
		Vector<double[]> all = new Vector<double[]>();
		for (int g = 0; g < groups.size(); g++) {
			for (double v : groups.get(g)) {
				// Each value carries its group index as a double, cast back to an int when the
				// rank sums are built.
				all.add(new double[] { v, g });
			}
		}
		Collections.sort(all, new Comparator<double[]>() {
			@Override
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		double n = all.size();
		double[] rankSums = new double[groups.size()];
		double ties = 0;
		for (int i = 0; i < all.size();) {
			int j = i;
			while (j < all.size() && all.get(j)[0] == all.get(i)[0]) {
				j++;
			}
			// tied values share the mean of their ranks i+1 .. j
			double t = j - i;
			ties += t * t * t - t;
			for (int k = i; k < j; k++) {
				// Zero-based positions 1 and 2 tied give i = 1, j = 3, so each adds (1 + 1 + 3) /
				// 2 = 2.5, the mean of ranks 2 and 3.
				rankSums[(int) all.get(k)[1]] += (i + 1 + j) / 2.0;
			}
			i = j;
		}
		// Tie correction; it is 0 exactly when all n values are equal, where H would divide by
		// zero.
		double c = 1 - ties / (n * n * n - n);
		if (c <= 0) {
			return 1;
		}
		double h = 0;
		for (int g = 0; g < groups.size(); g++) {
			h += rankSums[g] * rankSums[g] / groups.get(g).size();
		}
		// H = (12 / (n(n + 1)) * sum(R_g^2 / n_g) - 3(n + 1)) / c.
		h = (12 / (n * (n + 1)) * h - 3 * (n + 1)) / c;
		double df = groups.size() - 1;
		// with one degree of freedom H is the square of a standard normal value, so the tail is two-sided
		double z = df == 1 ? Math.sqrt(Math.max(h, 0)) : (Math.cbrt(h / df) - (1 - 2 / (9 * df))) / Math.sqrt(2 / (9 * df));
		// upper tail of the standard normal, erfc after Abramowitz and Stegun 7.1.26
		double x = Math.abs(z) / Math.sqrt(2);
		// The approximation holds for x >= 0 with an absolute error of at most 1.5e-7, hence the
		// abs above.
		double t = 1 / (1 + 0.3275911 * x);
		double erfc = t * (0.254829592 + t * (-0.284496736 + t * (1.421413741 + t * (-1.453152027 + t * 1.061405429)))) * Math.exp(-x * x);
		// For negative z the upper tail is 1 minus the upper tail of -z.
		double tail = z >= 0 ? erfc / 2 : 1 - erfc / 2;
		// For two groups z = sqrt(H) >= 0; H = 3.84 gives z of about 1.96, a tail of about 0.025
		// and p of about 0.05.
		return df == 1 ? 2 * tail : tail;
	}
}
