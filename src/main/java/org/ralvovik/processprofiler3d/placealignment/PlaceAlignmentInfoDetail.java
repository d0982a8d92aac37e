package org.ralvovik.processprofiler3d.placealignment;

import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XEvent;

/**
 * Figures of one arc of a place (producer -> place or place -> consumer) over the token pairs
 * that used it: a matched pair ends the place at zero, a producer without consumer leaves it
 * positive, a consumer without producer leaves it negative.
 */
public class PlaceAlignmentInfoDetail {

	private String label;
	private PlaceAlignmentInfo pai;
	/**
	 * caseNum is raised by PlaceAlignmentInfo at most once per case, so it never exceeds the
	 * place's numberOfCases.
	 */
	public int caseNum = 0;
	public int pairNum = 0;
	public int pairZeroNum = 0;
	public int pairPosNum = 0;
	public int pairNegNum = 0;
	private int timedNum = 0;
	public double avgOrderProb = 0;

	public PlaceAlignmentInfoDetail(String label, PlaceAlignmentInfo pai) {
		this.label = label;
		this.pai = pai;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Each pair lands in exactly one of the zero, positive and negative counts, so the three sum
	 * to pairNum.
	 */
	void addPair(Pair<XEvent, XEvent> p) {
		pairNum++;
		// A pair with neither event is counted as negative, because the left side is checked
		// first.
		if (p.getLeft() == null)
			pairNegNum++;
		else if (p.getRight() == null)
			pairPosNum++;
		else {
			pairZeroNum++;
			double prob = OrderProb(p);
			// This running mean covers only matched pairs with both timestamps.
			if (prob >= 0)
				avgOrderProb += (prob - avgOrderProb) / ++timedNum;
		}
	}

	/** Share of the cases in which this arc carried a token. */
	public float getSupport() {
		return pai.numberOfCases == 0 ? 0f : ((float) caseNum) / ((float) pai.numberOfCases);
	}

	/** Share of the arc's pairs that were matched. */
	public float getConfidence() {
		return pairNum == 0 ? 0f : ((float) pairZeroNum) / ((float) pairNum);
	}

	/**
	 * 1 when the consumer happened before its producer, 0 when not, -1 when a timestamp is missing
	 * (markings) or the pair is not matched.
	 */
	static double OrderProb(Pair<XEvent, XEvent> p) {
		if (p.getLeft() == null || p.getRight() == null)
			return -1;
		Date prod = XTimeExtension.instance().extractTimestamp(p.getLeft());
		Date cons = XTimeExtension.instance().extractTimestamp(p.getRight());
		if (prod == null || cons == null)
			return -1;
		// Equal timestamps give 0.
		return cons.before(prod) ? 1 : 0;
	}
}
