package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

/**
 * Table model with one row per arc of every place, showing support and confidence as
 * PlaceAlignmentTableModelQual does per place.
 */
public class PlaceAlignmentTableModelDetailQual extends PlaceAlignmentTableModelDetailRel {

	/**
	 * These columns replace those of PlaceAlignmentTableModelDetailRel for this view.
	 */
	private String[] columnNames = { "Place", "Support", "Confidence" };

	public PlaceAlignmentTableModelDetailQual(Vector<PlaceAlignmentInfo> lst) {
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
		else if (col == 1) // "Support" : as Float
			return pai.getSupport();
		else if (col == 2) // "Confidence" : as Float
			return pai.getConfidence();
		else
			return null;
	}

	public float getCellStatus(int row, int col) {
		if (col == 2) // "Confidence" : low confidence gives a high status
			return (1.0f - getPaid(row).getConfidence()) * 2.0f;
		return 0.0f;
	}
}
