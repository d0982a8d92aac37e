package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

/**
 * Table model with one row per place, like PlaceAlignmentTableModelRel but with the case counts
 * instead of the shares.
 */
public class PlaceAlignmentTableModel extends PlaceAlignmentTableModelRel {

	private Vector<PlaceAlignmentInfo> data = null;

	/**
	 * The list is kept for getValueAt. row must be below lst.size().
	 */
	public PlaceAlignmentTableModel(Vector<PlaceAlignmentInfo> lst) {
		super(lst);
		this.data = lst;
	}

	public Object getValueAt(int row, int col) {
		PlaceAlignmentInfo pai = this.data.get(row);
		if (col == 0) // "Place" : as String
			return pai.myPlace.getLabel();
		else if (col == 1) // "Activated #"
			return pai.numberOfActivatedCases;
		else if (col == 2) // "Activated P+ #"
			return pai.numberOfActivatedCasesPStaysPos;
		else if (col == 3) // "Activated P- #"
			return pai.numberOfActivatedCasesPGoesNeg;
		else if (col == 4) // "End P0 #"
			return pai.numberOfActivatedCasesEndPZero;
		else if (col == 5) // "End P+ #"
			return pai.numberOfActivatedCasesEndPPos;
		else if (col == 6) // "End P- #"
			return pai.numberOfActivatedCasesEndPNeg;
		// Columns 7 and above give null.
		return null;
	}
}
