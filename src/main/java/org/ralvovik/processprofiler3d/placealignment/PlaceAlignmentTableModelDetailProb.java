package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

/**
 * Table model with one row per arc of every place, showing the activated share of cases and the
 * average probability as PlaceAlignmentTableModelProb does per place.
 */
public class PlaceAlignmentTableModelDetailProb extends PlaceAlignmentTableModelDetailRel {

	/**
	 * These columns replace those of PlaceAlignmentTableModelDetailRel for this view.
	 */
	private String[] columnNames = { "Place", "Activated #", "AvgProb" };

	public PlaceAlignmentTableModelDetailProb(Vector<PlaceAlignmentInfo> lst) {
		super(lst);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		PlaceAlignmentInfoDetail pai = getPaid(row);
		if (col == 0) // "Place" : as String
			return pai.getLabel();
		else if (col == 1) // "Activated #" : as Float
			return pai.getSupport();
		else if (col == 2) // "AvgProb" : as Float
			return (float) pai.avgOrderProb;
		else
			return null;
	}

	public float getCellStatus(int row, int col) {
		if (col == 2) // "AvgProb" : twice the average probability
			return (float) getPaid(row).avgOrderProb * 2.0f;
		return 0.0f;
	}
}
