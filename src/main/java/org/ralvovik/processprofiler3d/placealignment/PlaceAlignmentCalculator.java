/*
 * Builds one PlaceAlignmentInfo per place, in the order net.getPlaces() yields them, and each one
 * computes its own figures from the log and the two markings. One PetriNetIndexed is built per
 * call and shared by all places. The second overload passes a ClassificationCohort on to each
 * calculation.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;

public class PlaceAlignmentCalculator {
	
	/**
	 * A net with no places gives an empty vector.
	 */
	public static Vector<PlaceAlignmentInfo> Analyse(INetDataSource net, XLog log, Marking initMarking, Marking finalMarking)
	{
		Vector<PlaceAlignmentInfo> paiLst = new Vector<PlaceAlignmentInfo>();
		
		// Built once so the index is not rebuilt for every place.
		PetriNetIndexed pidx = new PetriNetIndexed(net);
		for (Place p : net.getPlaces())
		{
			PlaceAlignmentInfo pai = new PlaceAlignmentInfo(p);
			pai.Calculate(log,  initMarking,  finalMarking, net, pidx);
			paiLst.add(pai);
		}
		return paiLst;
	}
	
	/**
	 * Same as the overload above, except each place is calculated for the given cohort.
	 */
	public static Vector<PlaceAlignmentInfo> Analyse(INetDataSource net, XLog log, Marking initMarking, Marking finalMarking, ClassificationCohort cohort)
	{
		Vector<PlaceAlignmentInfo> paiLst = new Vector<PlaceAlignmentInfo>();
		
		PetriNetIndexed pidx = new PetriNetIndexed(net);
		for (Place p : net.getPlaces())
		{
			PlaceAlignmentInfo pai = new PlaceAlignmentInfo(p);
			pai.Calculate(log,  initMarking,  finalMarking, net, pidx, cohort);
			paiLst.add(pai);
		}
		return paiLst;
	}
}
