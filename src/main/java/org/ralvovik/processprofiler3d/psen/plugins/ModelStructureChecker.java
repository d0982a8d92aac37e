package org.ralvovik.processprofiler3d.psen.plugins;

import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

/**
 * Checks what the replay analysis assumes of a net and of each of its subnets: one start and one
 * end place, the start place with at most one outgoing arc and the end place with at most one
 * incoming arc, and every subnet standing for a transition with one input and one output place.
 */
public class ModelStructureChecker {
	public Vector<String> problemList = new Vector<String>();

	/**
	 * The whole check runs here, so problemList is complete once the object exists.
	 */
	public ModelStructureChecker(INetDataSource net) {
		Check(net, "The net");
	}

	public boolean isStructureCompliant() {
		return problemList.isEmpty();
	}

	private void Check(INetDataSource net, String name) {
		int starts = 0;
		int ends = 0;
		for (Place p : net.getPlaces()) {
			// A place with no incoming arc counts as a start, and one with no outgoing arc as an
			// end; an isolated place counts as both.
			if (net.getInEdges(p).isEmpty())
				starts++;
			if (net.getOutEdges(p).isEmpty())
				ends++;
		}
		if (starts != 1)
			problemList.add(name + " has " + starts + " start places instead of one.");
		if (ends != 1)
			problemList.add(name + " has " + ends + " end places instead of one.");
		// Without any start place this arc check is skipped, and only the missing start is
		// reported; with several, the place getStartPlace returns is checked.
		if (starts > 0 && net.getOutEdges(net.getStartPlace()).size() > 1)
			problemList.add(name + " has more than one arc leaving its start place.");
		if (ends > 0 && net.getInEdges(net.getEndPlace()).size() > 1)
			problemList.add(name + " has more than one arc entering its end place.");

		for (SubNetDataSource esn : net.getSubnets()) {
			Transition t = net.getTransitionForSubnet(esn);
			if (t == null)
				problemList.add("Subnet " + esn.getLabel() + " has no transition standing for it.");
			else if (net.getInEdges(t).size() != 1 || net.getOutEdges(t).size() != 1)
				problemList.add("Transition " + t.getLabel() + " of subnet " + esn.getLabel() + " needs exactly one input and one output place.");
			// Subnets are checked even when no transition stands for them; nested subnets report
			// under their own label.
			Check(esn, "Subnet " + esn.getLabel());
		}
	}
}
