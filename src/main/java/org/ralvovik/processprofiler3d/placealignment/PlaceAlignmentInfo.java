/*
 * Computes per place how the cases of a log, or of one cohort, use that place, and keeps the
 * results in public counters that the place-alignment table models read. Calculate runs a
 * PlaceAlignmentVisitor over each counted trace. It reads the visitor's activations, bWentNeg,
 * tokens and evtPairs to update the case counters. Each token pair is also filed under its
 * producer arc and its consumer arc in detailPais. getSupport and getConfidence turn the counters
 * into shares.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;

/**
 * How the cases of an aligned log use one place: per case the token count of the place (see
 * PlaceAlignmentVisitor), and per arc of the place the token pairs in detailPais.
 */
public class PlaceAlignmentInfo {

	/**
	 * The counters below only grow, so a second Calculate call adds to the figures of the first.
	 */
	public Place myPlace;
	public int numberOfCases = 0;
	public int numberOfActivatedCases = 0;
	public int numberOfActivatedCasesPStaysPos = 0;
	public int numberOfActivatedCasesPGoesNeg = 0;
	public int numberOfActivatedCasesEndPZero = 0;
	public int numberOfActivatedCasesEndPPos = 0;
	public int numberOfActivatedCasesEndPNeg = 0;
	/**
	 * Counts activated cases that never went negative and ended at zero tokens; it is the
	 * numerator of getConfidence.
	 */
	private int numberOfActivatedCasesCorrect = 0;
	/**
	 * Number of pairs with a usable order probability so far; it is the divisor of the running
	 * mean in avgOrderProb.
	 */
	private int timedPairNum = 0;
	public double avgOrderProb = 0;
	/**
	 * Keyed by arc text such as "A -> p1" or "p1 -> B". Because it is a LinkedHashMap, entries
	 * keep the order in which each arc first appeared.
	 */
	public Map<String, PlaceAlignmentInfoDetail> detailPais = new LinkedHashMap<String, PlaceAlignmentInfoDetail>();

	public PlaceAlignmentInfo(Place p) {
		myPlace = p;
	}

	public void Calculate(XLog log, Marking initMarking, Marking finalMarking, INetDataSource net, PetriNetIndexed pidx) {
		Calculate(log, initMarking, finalMarking, net, pidx, null);
	}

	/** Only the traces of the cohort count; a null cohort takes them all. */
	public void Calculate(XLog log, Marking initMarking, Marking finalMarking, INetDataSource net, PetriNetIndexed pidx,
			ClassificationCohort cohort) {
		// One visitor serves every trace, and its fields are read after each ProcessTrace call.
		PlaceAlignmentVisitor pav = new PlaceAlignmentVisitor(myPlace, net, pidx, initMarking, finalMarking);
		for (XTrace trc : log) {
			// Traces outside the cohort are skipped before numberOfCases grows, so the shares are
			// relative to the cohort only.
			if (cohort != null && !cohort.isPartOfCohort(trc))
				continue;
			numberOfCases++;
			pav.ProcessTrace(trc);
			if (pav.activations > 0) {
				numberOfActivatedCases++;
				if (pav.bWentNeg)
					numberOfActivatedCasesPGoesNeg++;
				else
					numberOfActivatedCasesPStaysPos++;
				if (pav.tokens == 0)
					numberOfActivatedCasesEndPZero++;
				else if (pav.tokens > 0)
					numberOfActivatedCasesEndPPos++;
				else
					numberOfActivatedCasesEndPNeg++;
				// Only this combination counts as correct: tokens never negative and zero at the
				// end.
				if (!pav.bWentNeg && pav.tokens == 0)
					numberOfActivatedCasesCorrect++;
			}
			// Collects the arcs this trace used, so each arc's caseNum grows once per case however
			// many of its pairs the trace holds.
			HashSet<PlaceAlignmentInfoDetail> used = new HashSet<PlaceAlignmentInfoDetail>();
			for (Pair<XEvent, XEvent> p : pav.evtPairs) {
				// A matched pair is filed under both its producer arc and its consumer arc.
				if (p.getLeft() != null)
					used.add(addPair(Name(p.getLeft()) + " -> " + myPlace.getLabel(), p));
				if (p.getRight() != null)
					used.add(addPair(myPlace.getLabel() + " -> " + Name(p.getRight()), p));
				double prob = PlaceAlignmentInfoDetail.OrderProb(p);
				// Running mean. With probabilities 1 then 0, the average goes 1, then 1 + (0 - 1)
				// / 2 = 0.5.
				if (prob >= 0)
					avgOrderProb += (prob - avgOrderProb) / ++timedPairNum;
			}
			for (PlaceAlignmentInfoDetail d : used)
				d.caseNum++;
		}
	}

	private PlaceAlignmentInfoDetail addPair(String arc, Pair<XEvent, XEvent> p) {
		PlaceAlignmentInfoDetail d = detailPais.get(arc);
		if (d == null) {
			d = new PlaceAlignmentInfoDetail(arc, this);
			detailPais.put(arc, d);
		}
		d.addPair(p);
		return d;
	}

	private static String Name(XEvent evt) {
		return XConceptExtension.instance().extractName(evt);
	}

	/** Share of the cases that used the place. */
	public float getSupport() {
		return numberOfCases == 0 ? 0f : ((float) numberOfActivatedCases) / ((float) numberOfCases);
	}

	/** Share of the activated cases whose tokens never went negative and ended as the final marking. */
	public float getConfidence() {
		return numberOfActivatedCases == 0 ? 0f
				: ((float) numberOfActivatedCasesCorrect) / ((float) numberOfActivatedCases);
	}
}
