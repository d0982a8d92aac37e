/*
 * Presents per-place alignment details as a Swing table. Each PlaceAlignmentInfo contributes one
 * row per key of its detailPais map, and these rows are flattened in list order. getValueAt turns
 * a PlaceAlignmentInfoDetail's pair counts into the share of pairs that end in each state.
 * getCellStatus maps those same shares to a score per cell.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlaceAlignmentTableModelDetailRel extends AbstractTableModel implements IPlaceAlignmentTableModel {

	private String[] columnNames = { "Place", "Activated #", "End P0 #", "End P+ #", "End P- #" };

	private Vector<PlaceAlignmentInfo> data = null;

	public PlaceAlignmentTableModelDetailRel(Vector<PlaceAlignmentInfo> lst) {
		this.data = lst;
	}

	public int getNumCases() {
		if (this.data.isEmpty())
			return 0;
		return this.data.firstElement().numberOfCases;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		int count = 0;
		for (PlaceAlignmentInfo pai : this.data) {
			count += pai.detailPais.keySet().size();
		}
		return count;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Walks the maps in the same order as getRowCount and counts keys until it reaches row, so
	 * lookup time grows with the row number. Row indices stay valid only while each map yields its
	 * keys in the same order on every call. Past the last row it returns null.
	 */
	public PlaceAlignmentInfoDetail getPaid(int row) {
		int count = 0;
		for (PlaceAlignmentInfo paix : this.data) {
			for (String s : paix.detailPais.keySet()) {
				if (row == count)
					return paix.detailPais.get(s);
				count++;
			}
		}
		return null;
	}

	public Object getValueAt(int row, int col) {
		PlaceAlignmentInfoDetail pai = getPaid(row);
		if (col == 0) // "Place" : as String
			return pai.getLabel();
		else if (col == 1) // "Activated #"
			return pai.pairNum;
		else if (col == 2) // "End P0 #" : as Float
			return ((float) pai.pairZeroNum) / ((float) pai.pairNum);
		else if (col == 3) // "End P+ #" : as Float
			return ((float) pai.pairPosNum) / ((float) pai.pairNum);
		else if (col == 4) // "End P- #" : as Float
			return ((float) pai.pairNegNum) / ((float) pai.pairNum);
		else
			return null;
	}

	public float getCellStatus(int row, int col) {
		PlaceAlignmentInfoDetail pai = getPaid(row);
		if (col == 0) // "Place" ;
			return 0.0f;
		else if (col == 1) // "Activated #" ;
			return 0.0f;
		else if (col == 2) // "End P0 #" :
		{
			// Inverted so that fewer pairs ending at zero give a higher score: 3 of 4 pairs gives
			// perc 0.75 and a status of 0.5, while the P+ and P- columns score perc times 2
			// directly.
			float perc = ((float) pai.pairZeroNum)/((float) pai.pairNum);
			return (1.0f - perc) * 2.0f;
			}
		else if (col == 3) {// "End P+ #" :
			float perc = ((float) pai.pairPosNum)/((float) pai.pairNum);
			return  perc * 2.0f;
		} else if (col == 4) { // "End P- #" ;
			float perc = ((float) pai.pairNegNum)/((float) pai.pairNum);
			return  perc * 2.0f;
			}
		else
			return 0.0f;
	}

	/**
	 * Each column's class comes from row 0's value, so columns 2 to 4 report Float.
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
}
