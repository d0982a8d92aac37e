package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

/**
 * Table model with one row per arc of every place, like PlaceAlignmentTableModelDetailRel but
 * with the pair counts instead of the shares.
 */
public class PlaceAlignmentTableModelDetail extends PlaceAlignmentTableModelDetailRel {

	public PlaceAlignmentTableModelDetail(Vector<PlaceAlignmentInfo> lst) {
		super(lst);
	}

	/**
	 * "Activated #" holds pairNum. It can exceed the number of cases because one case may add
	 * several pairs.
	 */
	public Object getValueAt(int row, int col) {
		PlaceAlignmentInfoDetail pai = getPaid(row);
		if (col == 0) // "Place" : as String
			return pai.getLabel();
		else if (col == 1) // "Activated #"
			return pai.pairNum;
		else if (col == 2) // "End P0 #"
			return pai.pairZeroNum;
		else if (col == 3) // "End P+ #"
			return pai.pairPosNum;
		else if (col == 4) // "End P- #"
			return pai.pairNegNum;
		else
			return null;
	}
}
